package com.selnotro.atwork.modules.wallet.util;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;

import java.math.BigDecimal;

/**
 * How the wallet shows money: amounts are kept in cents and shown with two decimals and the unit.
 */
public class WalletHelper {

    public static String getMoneyUnit() {
        return AtworkApplication.getResourceString(R.string.wallet_money_unit);
    }

    /** 1234 cents gives "12.34". */
    public static String formatMoney(long cents) {
        return BigDecimal.valueOf(cents).movePointLeft(2).setScale(2).toPlainString();
    }

    /** The greeting of an envelope given without one. */
    public static String getDefaultCongratulations() {
        return AtworkApplication.getResourceString(R.string.red_envelope_default_congratulations);
    }
}

package com.selnotro.atwork.modules.wallet.config;

import com.selnotro.atwork.infrastructure.support.AppConfig;

/**
 * Provisional (wt-10) until wt-13's WalletConfig: whether this build offers the wallet.
 */
public class WalletConfig {

    public static boolean isEnable() {
        return AppConfig.walletEnabled;
    }
}

package com.selnotro.atwork.modules.wallet.config;

import com.selnotro.atwork.infrastructure.support.AppConfig;

/**
 * Whether this build offers the wallet.
 */
public class WalletConfig {

    public static boolean isEnable() {
        return AppConfig.walletEnabled;
    }
}

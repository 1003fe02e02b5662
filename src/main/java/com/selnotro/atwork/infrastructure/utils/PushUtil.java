/*
 * Chooses push services from the phone maker RomUtil detects; Mi push also needs a configured app
 * id.
 */
package com.selnotro.atwork.infrastructure.utils;

import com.selnotro.atwork.infrastructure.support.AppConfig;

/** Which maker's push service suits this phone. */
public class PushUtil {

    public static boolean shouldInitHms() {
        return RomUtil.isEMUI();
    }

    public static boolean shouldInitMiPush() {
        return RomUtil.isMIUI() && !StringUtils.isEmpty(AppConfig.miPushAppId);
    }
}

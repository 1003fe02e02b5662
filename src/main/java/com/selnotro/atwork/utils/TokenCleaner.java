package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.Logger;

/** Drops the login user's access token, so the next start asks to log in again. */
public class TokenCleaner {

    public static void clearToken(Context context, String reason) {
        Logger.e("TokenCleaner", reason);
        LoginUserInfo.getInstance().clear(context);
    }
}

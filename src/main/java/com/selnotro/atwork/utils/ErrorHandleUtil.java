package com.selnotro.atwork.utils;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * Tells the user why a request failed: the server's message where it sent one, else a generic
 * text (-1: no answer from the server).
 */
public class ErrorHandleUtil {

    public static final int NETWORK_ERROR = -1;

    /** Shows the error (an invalid token logs out); true when it was shown (always). */
    public static boolean handleError(int errorCode, String errorMsg) {
        if (handleTokenError(errorCode, errorMsg)) {
            return true;
        } else if (NETWORK_ERROR == errorCode) {
            ToastUtil.showToast(R.string.network_not_avaluable);
        } else if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showToast(errorMsg);
        } else {
            ToastUtil.showToast(R.string.request_failed);
        }
        return true;
    }

    /** The screen a failed request came from: some codes mean something there. */
    public enum Module {
        Login, ChangePwd, WalletSetInfo, WalletModifyPwd, WalletPay, App, Dropbox, BingPost, Group
    }

    /** Wrong username or password. */
    public static final int LOGIN_FAILED = 201001;

    /** The old password given to a password change is wrong. */
    public static final int OLD_PASSWORD_WRONG = 201011;

    public static void handleError(Module module, int errorCode, String errorMsg) {
        if (Module.Login == module && LOGIN_FAILED == errorCode) {
            ToastUtil.showToast(R.string.login_user_or_password_wrong);
        } else if (Module.ChangePwd == module && OLD_PASSWORD_WRONG == errorCode) {
            ToastUtil.showToast(R.string.old_password_wrong);
        } else if (Module.WalletModifyPwd == module && WALLET_PAY_PASSWORD_WRONG == errorCode) {
            ToastUtil.showToast(R.string.original_pay_password_wrong);
        } else {
            handleError(errorCode, errorMsg);
        }
    }

    public static void handleCommonError(int errorCode, String errorMsg) {
        handleError(errorCode, errorMsg);
    }
    /** Shows the error unless it is a network or token error handled elsewhere; true when shown. */
    public static boolean tryHandleError(int errorCode, String errorMsg) {
        if (NETWORK_ERROR == errorCode) {
            return false;
        }
        handleError(errorCode, errorMsg);
        return true;
    }

    /** Errors any request can get: no network, an invalid token. True when one was shown. */
    public static boolean handleBaseError(int errorCode, String errorMsg) {
        return handleTokenError(errorCode, errorMsg);
    }

    /**
     * An invalid or expired access token: the user is told to log in again and, as for a web
     * page's overdue token, the global TOKEN_EXPIRE logs out to the login screen (once: the token
     * is cleared).
     */
    public static boolean handleTokenError(int errorCode, String errorMsg) {
        if (TOKEN_INVALID != errorCode) {
            return false;
        }
        ToastUtil.showToast(R.string.token_invalid);
        if (LoginUserInfo.getInstance().isLogin(AtworkApplication.baseContext)) {
            LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(AtworkApplication.ACTION_TOKEN_EXPIRE));
            TokenCleaner.clearToken(AtworkApplication.baseContext, "token error in a request, errorMsg = " + errorMsg);
        }
        return true;
    }

    public static boolean handleUserError(int errorCode, String errorMsg) {
        return tryHandleError(errorCode, errorMsg);
    }

    public static boolean handleOrgError(int errorCode, String errorMsg) {
        return tryHandleError(errorCode, errorMsg);
    }

    public static boolean handleEmployeeError(int errorCode, String errorMsg) {
        return tryHandleError(errorCode, errorMsg);
    }

    /** The server's status for an access token that is unknown or expired. */
    public static final int TOKEN_INVALID = 201002;

    /** Wrong pay password (wallet). */
    public static final int WALLET_PAY_PASSWORD_WRONG = 207006;

    public static boolean handleAppError(int errorCode, String errorMsg) {
        return tryHandleError(errorCode, errorMsg);
    }

    public static boolean handleSettingError(int errorCode, String errorMsg) {
        return tryHandleError(errorCode, errorMsg);
    }
}

package com.selnotro.atwork.utils;

import android.text.TextUtils;

import com.selnotro.atwork.R;

/**
 * Tells the user why a request failed: the server's message where it sent one, else a generic
 * text (-1: no answer from the server).
 */
public class ErrorHandleUtil {

    public static final int NETWORK_ERROR = -1;

    public static void handleError(int errorCode, String errorMsg) {
        if (NETWORK_ERROR == errorCode) {
            ToastUtil.showToast(R.string.network_not_avaluable);
        } else if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showToast(errorMsg);
        } else {
            ToastUtil.showToast(R.string.request_failed);
        }
    }

    /** The area a request belongs to; every area is told alike. */
    public enum Module {
        App, Contact, Chat, Setting
    }

    public static void handleError(Module module, int errorCode, String errorMsg) {
        handleError(errorCode, errorMsg);
    }
}

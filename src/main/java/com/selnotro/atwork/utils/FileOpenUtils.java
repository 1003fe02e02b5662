package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class FileOpenUtils {

    /** Opens the system page of this app's permissions. */
    public static void openPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the SMS app with the number filled in. */
    public static void sendSms(android.app.Activity activity, String phone) {
        sendSms(activity, phone, null);
    }

    /** Opens the SMS app with the number and the text filled in. */
    public static void sendSms(android.app.Activity activity, String phone, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        if (null != content) {
            intent.putExtra("sms_body", content);
        }
        activity.startActivity(intent);
    }

    /** Calls the number. */
    public static void callPhone(android.app.Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
    }

    /** Opens a contact value: an e-mail address in the mail app, anything else in the dialer. */
    public static void openValue(android.app.Activity activity, String value) {
        if (null != value && value.contains("@")) {
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + value)));
        } else {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value)));
        }
    }
}

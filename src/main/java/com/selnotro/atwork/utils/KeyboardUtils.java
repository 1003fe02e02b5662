package com.selnotro.atwork.utils;

import com.selnotro.atwork.infrastructure.model.employee.DataSchema;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

import com.selnotro.atwork.R;
import com.selnotro.atwork.broadcast.PhoneCallStateReceiver;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;

public class KeyboardUtils {

    /** A phone call (ringing or talking) is going on. */
    public static boolean isHandlingSystemCall() {
        return PhoneCallStateReceiver.inCall;
    }

    /** The dialog asking to grant a permission in the system settings; callers set the message. */
    public static AtworkAlertDialog createPermissionDialog(Context context, String permission) {
        AtworkAlertDialog dialog = new AtworkAlertDialog(context, AtworkAlertDialog.Type.SIMPLE);
        dialog.setPositiveText(R.string.go_to_settings);
        return dialog;
    }

    public static void hideKeyboard(Activity activity, View view) {
        hideSoftInput(activity, view);
    }

    public static void hideKeyboard(Activity activity) {
        if (null != activity && null != activity.getCurrentFocus()) {
            hideSoftInput(activity, activity.getCurrentFocus());
        }
    }

    public static void hideSoftInput(Context context, View view) {
        if (null == context || null == view) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboardFor(WeakReference<Activity> activity) {
        hideKeyboard(activity.get());
    }

    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Shows or hides the soft keyboard for the activity's window. */
    public static void setSoftInputVisible(Activity activity, boolean visible) {
        if (null == activity) {
            return;
        }
        activity.getWindow().setSoftInputMode(visible ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /** Tells the user the permission was refused and offers the system settings. */
    public static void showPermissionDenied(Context context, String permission) {
        createPermissionDialog(context, permission).setMessage(context.getString(R.string.permission_denied, permission)).show();
    }

    /** The label of an employee field: its alias, else its property. */
    public static String getSchemaTitle(DataSchema schema) {
        return null == schema.mAlias || schema.mAlias.isEmpty() ? schema.mProperty : schema.mAlias;
    }
}

package com.selnotro.atwork.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.broadcast.PhoneCallStateReceiver;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;
import java.io.File;
import java.lang.ref.WeakReference;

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

    /** The names of the files in the login user's download folder (null when it can't be read). */
    public static String[] listDownloadedFiles(Context context) {
        String userName = LoginUserInfo.getInstance().getLoginUserUserName(context);
        return new File(FileConfigHelper.getInstance().getUserDownloadPath(userName)).list();
    }

    /** Tells the user which permission was refused. */
    public static void showPermissionDenied(Context context, String permission) {
        ToastUtil.showToast(context.getString(R.string.permission_denied_tip, permission));
    }

    /** Hides the soft keyboard of the screen's focused view. */
    public static void hide(Activity activity) {
        View focused = activity.getCurrentFocus();
        hideKeyboard(activity, null == focused ? activity.getWindow().getDecorView() : focused);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm && null != view) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Focuses the view and opens the soft keyboard for it. */
    public static void showKeyboard(Activity activity, View view) {
        if (null == activity || null == view) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Closes the soft keyboard of the activity's focused view. */
    public static void hideKeyboard(Activity activity) {
        if (null == activity || null == activity.getCurrentFocus()) {
            return;
        }
        hideSoftInput(activity, activity.getCurrentFocus());
    }

    /** Closes the soft keyboard of the view's window (e.g. a dialog's). */
    public static void hideSoftInput(Activity activity, View view) {
        if (null == activity || null == view) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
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

    /** Shows or hides the soft keyboard for the activity's window. */
    public static void setSoftInputVisible(Activity activity, boolean visible) {
        if (null == activity) {
            return;
        }
        activity.getWindow().setSoftInputMode(visible ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /** The label of an employee field: its alias, else its property. */
    public static String getSchemaTitle(DataSchema schema) {
        return null == schema.mAlias || schema.mAlias.isEmpty() ? schema.mProperty : schema.mAlias;
    }

    /** A session's title: its name, else its identifier. */
    public static String getSessionTitle(Session session) {
        return TextUtils.isEmpty(session.name) ? session.identifier : session.name;
    }

    /** The last message line of a session, on one line. */
    public static CharSequence formatLastMessage(Session session, String lastMessageText) {
        return null == lastMessageText ? "" : lastMessageText.replace('\n', ' ');
    }

    /** A dialog telling the user which permission was refused (showPermissionDenied's words). */
    public static AtworkAlertDialog createPermissionDeniedDialog(Context context, String permission) {
        return new AtworkAlertDialog(context, AtworkAlertDialog.Type.SIMPLE)
                .hideTitle().hideCancelButton().setMessage(context.getString(R.string.permission_denied_tip, permission));
    }

    // me tab

    /** The about row shows no notice when the build hides its version. */
    public static boolean shouldHideAbout(Context context) {
        return AppConfig.hideVersion;
    }

    /** The text drawn as a bitmap in the input's text size, so an @-mention moves and deletes as one piece. */
    public static Bitmap createAtBitmap(Activity activity, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(16 * activity.getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(Color.BLACK);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /** The mention "@all" as the server knows it, in place of the shown "@" + at_all_group. */
    public static String convertAtAll(String text) {
        return text.replace("@" + AtworkApplication.getResourceString(R.string.at_all_group), "@all");
    }
}

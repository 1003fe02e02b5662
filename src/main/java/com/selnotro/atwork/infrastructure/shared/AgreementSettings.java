package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-device settings and flags kept in shared preferences.
 */
public class AgreementSettings {

    private static final String SP_NAME = "agreement_settings";
    private static final String KEY_NEED_SIGN_AGREEMENT = "need_sign_agreement";
    private static final String KEY_OUT_FIELD_START = "out_field_start_";
    private static final String KEY_OUT_FIELD_END = "out_field_end_";
    private static final String KEY_OUT_FIELD_INTERVAL = "out_field_interval_";

    private static final AgreementSettings sInstance = new AgreementSettings();

    public static AgreementSettings getInstance() {
        return sInstance;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void setNeedSignAgreement(Context context, boolean need) {
        sp(context).edit().putBoolean(KEY_NEED_SIGN_AGREEMENT, need).apply();
    }

    /** An agreement page was shown and never signed: the saved login must not be reused. */
    public boolean needClearLogin(Context context) {
        return sp(context).getBoolean(KEY_NEED_SIGN_AGREEMENT, false);
    }

    /** Minute of the day the org's field check-in starts, -1 when not set. */
    public int getOutFieldStart(Context context, String orgCode) {
        return sp(context).getInt(KEY_OUT_FIELD_START + orgCode, -1);
    }

    public int getOutFieldEnd(Context context, String orgCode) {
        return sp(context).getInt(KEY_OUT_FIELD_END + orgCode, -1);
    }

    public void setOutFieldStart(Context context, String orgCode, int minute) {
        sp(context).edit().putInt(KEY_OUT_FIELD_START + orgCode, minute).apply();
    }

    public void setOutFieldEnd(Context context, String orgCode, int minute) {
        sp(context).edit().putInt(KEY_OUT_FIELD_END + orgCode, minute).apply();
    }

    public void removeOutFieldStart(Context context, String orgCode) {
        sp(context).edit().remove(KEY_OUT_FIELD_START + orgCode).apply();
    }

    public void removeOutFieldEnd(Context context, String orgCode) {
        sp(context).edit().remove(KEY_OUT_FIELD_END + orgCode).apply();
    }

    public void setOutFieldInterval(Context context, String orgCode, int interval) {
        sp(context).edit().putInt(KEY_OUT_FIELD_INTERVAL + orgCode, interval).apply();
    }

    private static final String KEY_FAB_ITEM_COUNT = "fab_item_count";

    public String getAccessToken(Context context) {
        return LoginUserInfo.getInstance().getLoginUserAccessToken(context);
    }

    public String getLoginUserId(Context context) {
        return LoginUserInfo.getInstance().getLoginUserId(context);
    }

    /** How many entries the main screen's floating button pop-up lists. */
    public int getFabItemCount(Context context) {
        return sp(context).getInt(KEY_FAB_ITEM_COUNT, 0);
    }

    public void setFabItemCount(Context context, int count) {
        sp(context).edit().putInt(KEY_FAB_ITEM_COUNT, count).apply();
    }

    /** Whether sent messages may be recalled on this device; on unless switched off. */
    public boolean isUndoMessageEnabled(Context context) {
        return sp(context).getBoolean("undo_message_enabled", true);
    }

    /** Whether discussions are gathered under the discussion helper session. */
    public boolean isDiscussionHelperEnabled(Context context) {
        return sp(context).getBoolean("discussion_helper_enabled", true);
    }

    public void setDiscussionHelperEnabled(Context context, boolean enabled) {
        sp(context).edit().putBoolean("discussion_helper_enabled", enabled).apply();
    }
}

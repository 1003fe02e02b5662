package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.gson.Gson;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.infrastructure.model.wallet.WalletUser;
import com.selnotro.atwork.manager.CurrentOrganizationManager;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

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

    /** The application's: a late answer to a screen that has gone (no context) still reads them. */
    private SharedPreferences sp(Context context) {
        return BaseApplication.baseContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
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

    /** Voice messages play through the earpiece instead of the speaker. */
    public boolean isEarpieceMode(Context context) {
        return sp(context).getBoolean("earpiece_mode", false);
    }

    private static final String KEY_WALLET_INFO = "wallet_info";

    /** Keeps the wallet as the server last gave it (balance, bound mobile). */
    public void saveWalletInfo(Context context, WalletInfo info) {
        sp(context).edit().putString(KEY_WALLET_INFO, new Gson().toJson(info)).apply();
    }

    /** The kept wallet; an empty one (balance 0) before the server was asked. */
    public WalletInfo readWalletInfo(Context context) {
        WalletInfo info = ResponseParser.parse(
                sp(context).getString(KEY_WALLET_INFO, null), WalletInfo.class);
        return null == info ? new WalletInfo() : info;
    }

    /** The kept wallet account, or null before the server was asked. */
    public WalletUser loadWalletUser(Context context) {
        return ResponseParser.parse(
                sp(context).getString(KEY_WALLET_INFO, null), WalletUser.class);
    }

    private static final String KEY_GESTURE_CODE = "gesture_code_";
    private static final String KEY_CODE_LOCK_ENABLED = "code_lock_enabled_";
    private static final String KEY_CODE_LOCK_STATE = "code_lock_state_";
    private static final String KEY_FIRST_LOGIN_STEP = "first_login_step_";
    private static final String KEY_AGREEMENT_SIGNED = "agreement_signed_";
    private static final String KEY_USER_EMAIL_SYNC_TIME = "user_email_sync_time_";

    private static String userKey(Context context, String key) {
        return key + LoginUserInfo.getInstance().getLoginUserId(context);
    }

    /** The login user's gesture code ("" when none is set). */
    public void saveGestureCode(Context context, String code) {
        sp(context).edit().putString(userKey(context, KEY_GESTURE_CODE), code).apply();
    }

    public String getGestureCode(Context context) {
        return sp(context).getString(userKey(context, KEY_GESTURE_CODE), "");
    }

    public void setCodeLockEnabled(Context context, boolean enabled) {
        sp(context).edit().putBoolean(userKey(context, KEY_CODE_LOCK_ENABLED), enabled).apply();
    }

    public boolean isCodeLockEnabled(Context context) {
        return sp(context).getBoolean(userKey(context, KEY_CODE_LOCK_ENABLED), false);
    }

    /** -1: the lock asks on the next check. */
    public void setCodeLockState(Context context, int state) {
        sp(context).edit().putInt(userKey(context, KEY_CODE_LOCK_STATE), state).apply();
    }

    public int getCodeLockState(Context context) {
        return sp(context).getInt(userKey(context, KEY_CODE_LOCK_STATE), -1);
    }

    /** The pending first-login step: 0 change password, 1 set a gesture, -1 none. */
    public int getFirstLoginStep(Context context) {
        return sp(context).getInt(userKey(context, KEY_FIRST_LOGIN_STEP), -1);
    }

    public void setFirstLoginStep(Context context, int step) {
        sp(context).edit().putInt(userKey(context, KEY_FIRST_LOGIN_STEP), step).apply();
    }

    public void setAgreementSigned(Context context, boolean signed) {
        sp(context).edit().putBoolean(userKey(context, KEY_AGREEMENT_SIGNED), signed).apply();
    }

    public boolean isAgreementSigned(Context context) {
        return sp(context).getBoolean(userKey(context, KEY_AGREEMENT_SIGNED), false);
    }

    /** Mails newer than this time (ms) are synced; orgCode null for the user's own mail. */
    public long getUserEmailSyncTime(Context context) {
        return getUserEmailSyncTime(context, null);
    }

    public long getUserEmailSyncTime(Context context, String orgCode) {
        return sp(context).getLong(userKey(context, KEY_USER_EMAIL_SYNC_TIME) + (null == orgCode ? "" : "_" + orgCode), 0);
    }

    public void setUserEmailSyncTime(Context context, long time, String orgCode) {
        sp(context).edit().putLong(userKey(context, KEY_USER_EMAIL_SYNC_TIME) + (null == orgCode ? "" : "_" + orgCode), time).apply();
    }

    /** The organization the user works in now (CurrentOrganizationManager's), or "" before one is set. */
    public String getCurrentOrg(Context context) {
        String orgCode = CurrentOrganizationManager.getInstance().getCurrentOrgCode(context);
        return null == orgCode ? "" : orgCode;
    }

    public void setCurrentOrg(Context context, String orgCode) {
        CurrentOrganizationManager.getInstance().setCurrentOrganization(context, orgCode, true);
    }

    // push, language and text size settings of this device

    public boolean isNoticeEnabled(Context context) {
        return sp(context).getBoolean("push_notice_enabled", true);
    }

    public void setNoticeEnabled(Context context, boolean enabled) {
        sp(context).edit().putBoolean("push_notice_enabled", enabled).apply();
    }

    public boolean isVoiceEnabled(Context context) {
        return sp(context).getBoolean("push_voice_enabled", true);
    }

    public void setVoiceEnabled(Context context, boolean enabled) {
        sp(context).edit().putBoolean("push_voice_enabled", enabled).apply();
    }

    public boolean isShakeEnabled(Context context) {
        return sp(context).getBoolean("push_shake_enabled", true);
    }

    public void setShakeEnabled(Context context, boolean enabled) {
        sp(context).edit().putBoolean("push_shake_enabled", enabled).apply();
    }

    /** The notice shows the message's content, not only that a message came. */
    public boolean isDetailsEnabled(Context context) {
        return sp(context).getBoolean("push_details_enabled", true);
    }

    public void setDetailsEnabled(Context context, boolean enabled) {
        sp(context).edit().putBoolean("push_details_enabled", enabled).apply();
    }

    /** The text size step 0..5 (12 to 22 sp); 1 (14 sp) is the normal size. */
    public int getTextSizeIndex(Context context) {
        return sp(context).getInt("text_size_index", 1);
    }

    public void setTextSizeIndex(Context context, int index) {
        sp(context).edit().putInt("text_size_index", index).apply();
    }

    /** The language code LanguageAdapter lists: -1 the phone's language, 0 simplified Chinese, 1 traditional Chinese, 2 English. */
    public int getLanguage(Context context) {
        return sp(context).getInt("language", -1);
    }

    public void setLanguage(Context context, int language) {
        sp(context).edit().putInt("language", language).apply();
    }

    /** The file permission last saved for a group's files, null when none was. */
    public String getDropboxSettingValue(Context context, String sourceId) {
        return sp(context).getString("dropbox_setting_" + sourceId, null);
    }

    public void setDropboxSettingValue(Context context, String sourceId, String value) {
        sp(context).edit().putString("dropbox_setting_" + sourceId, value).apply();
    }

    /** The friend applies not looked at yet (ids of the applying users). */
    public List<String> getNewFriendApplies(Context context) {
        return new ArrayList<>(sp(context).getStringSet("new_friend_applies", new HashSet<>()));
    }

    /** The contacts tab's view mode: 0 classic, 1 simple (A-Z). */
    public int getContactViewMode(Context context) {
        return sp(context).getInt("contact_view_mode", 0);
    }

    public void setContactViewMode(Context context, int mode) {
        sp(context).edit().putInt("contact_view_mode", mode).apply();
    }

    /** How many times the contacts tab's view mode guide was shown. */
    public int getContactGuideShownCount(Context context) {
        return sp(context).getInt("contact_guide_shown_count", 0);
    }

    public void setContactGuideShownCount(Context context, int count) {
        sp(context).edit().putInt("contact_guide_shown_count", count).apply();
    }
}

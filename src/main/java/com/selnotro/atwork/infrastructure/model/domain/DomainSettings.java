package com.selnotro.atwork.infrastructure.model.domain;

import com.google.gson.annotations.SerializedName;

/**
 * The domain's settings for contacts and profiles.
 */
public class DomainSettings {

    @SerializedName("online_status_enabled")
    public boolean mOnlineStatusEnabled = true;

    @SerializedName("friend_enabled")
    public boolean mFriendEnabled = true;

    @SerializedName("exit_org_allowed")
    public boolean mExitOrgAllowed = true;

    @SerializedName("contact_sync_enabled")
    public boolean mContactSyncEnabled = true;

    /** 1: the contacts of an organization may be synced to the phone. */
    @SerializedName("contact_sync_mode")
    public int mContactSyncMode = 1;

    @SerializedName("contact_sync_level")
    public int mContactSyncLevel = 0;

    @SerializedName("device_enabled")
    public boolean mDeviceEnabled = true;

    @SerializedName("gender_visible")
    public boolean mGenderVisible = true;

    @SerializedName("invite_enabled")
    public boolean mInviteEnabled = true;

    @SerializedName("org_apply_enabled")
    public boolean mOrgApplyEnabled = true;

    @SerializedName("org_invite_enabled")
    public boolean mOrgInviteEnabled = true;

    @SerializedName("employee_search_enabled")
    public boolean mEmployeeSearchEnabled = true;

    @SerializedName("clear_avatar_color_filter")
    public boolean mClearAvatarColorFilter = false;

    @SerializedName("cannot_talk_tip")
    public String mCannotTalkTip = "You can't start a chat with this contact";

    @SerializedName("download_url")
    public String mDownloadUrl = "";

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    /** The page a friend opens to get the app (shown as the invite QR code). */
    @SerializedName("qr_code_url")
    public String mQrCodeUrl;

    public String getQrCodeUrl() {
        return mQrCodeUrl;
    }

    /** Bings delivered before this time (ms) are shown only while they still need action; -1 for no limit. */
    @SerializedName("bing_limit_time")
    public long mBingLimitTime = -1;

    /** Bings are pulled from the server from this time (ms) on; -1 for from the start. */
    @SerializedName("bing_start_time")
    public long mBingStartTime = -1;
    /** The e-mail features (send a file by e-mail) are on. */
    @SerializedName("email_enabled")
    public boolean mEmailEnabled = true;

    /** "show": files opened from e-mail carry a watermark. */
    @SerializedName("email_watermark")
    public String mEmailWatermark = "";
    /** The domain offers e-mail. */
    @SerializedName("mail_enabled")
    public boolean mMailEnabled = false;

    // chat info

    /** "customer": owners may watermark their discussions. */
    @SerializedName("domain_mode")
    public String mDomainMode;

    /** The earliest time history messages may be fetched from (ms), 0: no limit. */
    @SerializedName("roaming_time")
    public long mRoamingTime;

    /** Members' online status is shown in discussions. */
    @SerializedName("discussion_sync_enabled")
    public boolean mDiscussionSyncEnabled;

    /** Groups with users of other organizations may share files. */
    @SerializedName("external_enabled")
    public boolean mExternalEnabled = true;

    @SerializedName("wechat_sync_enabled")
    public boolean mWeChatSyncEnabled;

    /** Files shown in the file screens get the login user's watermark. */
    @SerializedName("watermark_enabled")
    public boolean mWatermarkEnabled = false;

    /** Files are offered for opening in the app's own preview. */
    @SerializedName("open_local_enabled")
    public boolean mOpenLocalEnabled = true;

    /** Chat files may be forwarded. */
    @SerializedName("forward_enabled")
    public boolean mForwardEnabled = true;

    /** Chat files may be previewed online (pages made by the server). */
    @SerializedName("preview_enabled")
    public boolean mPreviewEnabled = true;

    /** A chat file whose download failed or was cancelled may be fetched again. */
    @SerializedName("resend_enabled")
    public boolean mResendEnabled = true;

    /** Chat files may be opened in or shared with other apps. */
    @SerializedName("share_enabled")
    public boolean mShareEnabled = true;

    /** Files sent in chats and bings expire (after mFileExpireTime). */
    @SerializedName("file_expire_enabled")
    public boolean mFileExpireEnabled = false;

    /** How long a sent file is kept: a number and a unit, d (days), h (hours) or m (minutes), e.g. "7d". */
    @SerializedName("file_expire_time")
    public String mFileExpireTime;

    /** Chat images and videos may be saved to the phone. */
    @SerializedName("save_to_mobile_enabled")
    public boolean mSaveToMobileEnabled = true;
}

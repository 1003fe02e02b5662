package com.selnotro.atwork.infrastructure.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.velbevan.db.service.dao.BaseMessageDao;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * The app's build settings, read once at start from assets/config.properties.
 */
public class AppConfig {

    public static final String CONFIG_FILE = "config.properties";

    /** The server's base URL, ending with a slash. */
    public static String apiUrl;

    public static String DOMAIN_ID;

    /** Log in through the stored identity (single sign-on) instead of the account screen. */
    public static boolean loginWithIdentity;

    public static void init(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("missing assets/" + CONFIG_FILE, e);
        }
        apiUrl = properties.getProperty("api_url");
        ARTICLE_URL_PREFIX = properties.getProperty("article_url_prefix", apiUrl + "articles/");
        DOMAIN_ID = properties.getProperty("domain_id");
        loginWithIdentity = Boolean.parseBoolean(properties.getProperty("login_with_identity", "false"));
        tooFrequentConfig.mInterval = Long.parseLong(properties.getProperty("too_frequent_interval", "300"));
        voipMaxMemberCount = Integer.parseInt(properties.getProperty("voip_max_member_count", "9"));
        initLoginSettings(properties);
        searchConfig.init(properties);
        initFileSettings(properties);
        initServiceKeys(properties);
        walletEnabled = Boolean.parseBoolean(properties.getProperty("wallet_enabled", "false"));
    }

    /** The most envelopes one red envelope may be split into. */
    public static int maxRedEnvelopeCount = 100;

    /** The most one red envelope may hold, in yuan. */
    public static int maxRedEnvelopeAmount = 200;

    // Login screen settings; config.properties may set them, the defaults hold otherwise.

    /** The register link opens the custom register page instead of the standard one. */
    public static boolean customRegister = false;

    /** IES single sign-on auto-login on the account login screen. */
    public static boolean enableIesLogin = false;

    /** The SMS login page; "" to use the server's page. */
    public static String smsLoginUrl = "";

    /** The forgot-password page; "" hides the link. */
    public static String forgetPwdUrl = "";

    public static final AvatarConfig avatarConfig = new AvatarConfig();

    public static final UrlConfig urlConfig = new UrlConfig();

    private static String sDeviceId;

    public static boolean isSmsLoginEnabled() {
        return null != smsLoginUrl && !smsLoginUrl.isEmpty();
    }

    public static boolean isForgetPwdEnabled() {
        return null != forgetPwdUrl && !forgetPwdUrl.isEmpty();
    }

    /** This install's id (made once and kept). */
    public static synchronized String getDeviceId() {
        if (null == sDeviceId) {
            SharedPreferences sp = BaseApplication.baseContext.getSharedPreferences("device", Context.MODE_PRIVATE);
            sDeviceId = sp.getString("device_id", null);
            if (null == sDeviceId) {
                sDeviceId = UUID.randomUUID().toString();
                sp.edit().putString("device_id", sDeviceId).apply();
            }
        }
        return sDeviceId;
    }

    static void initLoginSettings(Properties properties) {
        customRegister = Boolean.parseBoolean(properties.getProperty("custom_register", "false"));
        enableIesLogin = Boolean.parseBoolean(properties.getProperty("enable_ies_login", "false"));
        smsLoginUrl = properties.getProperty("sms_login_url", "");
        forgetPwdUrl = properties.getProperty("forget_pwd_url", "");
        avatarConfig.size = Integer.parseInt(properties.getProperty("login_avatar_size", "80"));
    }

    /** The login avatar's size, in dp. */
    public static class AvatarConfig {
        public int size = 80;
    }

    public static class UrlConfig {
        /** %s: user name */
        public String getLoginHelpUrl() {
            return UrlConstantManager.getInstance().getLoginHelpUrl();
        }
    }

    /** Usage analytics on or off, with the analytics key and the channel this build reports. */
    public static boolean analyticsEnabled = true;
    public static String analyticsAppKey = "";
    public static String analyticsChannel = "atwork";

    /** Push service app id and key (config.properties mipush_app_id, mipush_app_key). */
    public static String miPushAppId = "";
    public static String miPushAppKey = "";

    /** WeChat app id, registered when WeChat starts, and the default of the WeChat entry. */
    public static String WX_APP_ID = "";
    public static String DEFAULT_APP_ID = WX_APP_ID;

    /** The analytics key, the push app id and key and the WeChat app id (config.properties). */
    static void initServiceKeys(Properties properties) {
        analyticsAppKey = properties.getProperty("analytics_app_key", "");
        miPushAppId = properties.getProperty("mipush_app_id", "");
        miPushAppKey = properties.getProperty("mipush_app_key", "");
        WX_APP_ID = properties.getProperty("wx_app_id", "");
        DEFAULT_APP_ID = WX_APP_ID;
    }

    /** Media downloads are stored as they come (not encrypted). */
    public static final boolean DOWNLOAD_OPTION = false;

    /** QQ open platform app id; this build has none of its own. */
    public static String QQ_APP_ID = "";

    // Files and dropbox settings; config.properties may set them, the defaults hold otherwise.

    /** The me tab shows the user's dropbox. */
    public static boolean dropboxEnabled = true;

    /** A file shown elsewhere may be saved into the user's dropbox. */
    public static boolean dropboxSaveEnabled = true;

    /** Image screens follow the device's rotation. */
    public static boolean screenRotationEnabled = false;

    /** Files may not leave the app (no "open with", no save to phone unless fileConfig allows it). */
    public static boolean restrictFileExport = false;

    public static final FileConfig fileConfig = new FileConfig();

    public static final WatermarkConfig watermarkConfig = new WatermarkConfig();

    static void initFileSettings(Properties properties) {
        dropboxEnabled = Boolean.parseBoolean(properties.getProperty("dropbox_enabled", "true"));
        dropboxSaveEnabled = Boolean.parseBoolean(properties.getProperty("dropbox_save_enabled", "true"));
        screenRotationEnabled = Boolean.parseBoolean(properties.getProperty("screen_rotation_enabled", "false"));
        restrictFileExport = Boolean.parseBoolean(properties.getProperty("restrict_file_export", "false"));
        fileConfig.saveToPhoneEnabled = Boolean.parseBoolean(properties.getProperty("save_to_phone_enabled", "false"));
        watermarkConfig.watermarkEnabled = Boolean.parseBoolean(properties.getProperty("watermark_enabled", "false"));
    }

    public static class FileConfig {
        /** Saving to the phone is allowed even when file export is restricted. */
        public boolean saveToPhoneEnabled = false;

        public boolean isSaveToPhoneEnabled() {
            return saveToPhoneEnabled;
        }
    }

    public static class WatermarkConfig {
        /** Every dropbox image carries the watermark. */
        public boolean watermarkEnabled = false;

        public boolean isWatermarkEnabled() {
            return watermarkEnabled;
        }
    }

    /** How long the VPN gateway blocks logins after too many wrong ones. */
    public static TooFrequentConfig tooFrequentConfig = new TooFrequentConfig();

    /** The most members a VoIP meeting may have, the starter included. */
    public static int voipMaxMemberCount = 9;

    public static class TooFrequentConfig {

        long mInterval;

        /** Seconds; 0 or less when not known. */
        public long getInterval() {
            return mInterval;
        }

        public void setInterval(long interval) {
            mInterval = interval;
        }
    }

    /** How the search screens behave (config.properties search_* keys). */
    public static final SearchConfig searchConfig = new SearchConfig();

    /** The search settings as SearchFragment reads them (its organization: getOrgCode). */
    public static final SearchConfig config = searchConfig;

    public static class SearchConfig {

        boolean mAllowEmptySearch = false;

        boolean mSearchLabelVisible = true;

        public boolean allowEmptySearch() {
            return mAllowEmptySearch;
        }

        public boolean isSearchLabelVisible() {
            return mSearchLabelVisible;
        }

        public boolean mNewSearch = false;

        public boolean mSearchWhileTyping = true;

        public boolean mShowSearchButton = false;

        public boolean mLocalEmployeeSearch = true;

        public boolean mSearchAllOrg = true;

        void init(Properties properties) {
            mNewSearch = Boolean.parseBoolean(properties.getProperty("search_new", String.valueOf(mNewSearch)));
            mSearchWhileTyping = Boolean.parseBoolean(properties.getProperty("search_while_typing", String.valueOf(mSearchWhileTyping)));
            mShowSearchButton = Boolean.parseBoolean(properties.getProperty("search_show_button", String.valueOf(mShowSearchButton)));
            mLocalEmployeeSearch = Boolean.parseBoolean(properties.getProperty("search_local_employees", String.valueOf(mLocalEmployeeSearch)));
            mSearchAllOrg = Boolean.parseBoolean(properties.getProperty("search_all_org", String.valueOf(mSearchAllOrg)));
        }

        /** NewSearchFragment when set, else SearchFragment. */
        public boolean isNewSearchEnabled() {
            return mNewSearch;
        }

        public boolean isSearchWhileTyping() {
            return mSearchWhileTyping;
        }

        public boolean isShowSearchButton() {
            return mShowSearchButton;
        }

        /** Users are first looked up among the stored employees. */
        public boolean isLocalEmployeeSearch() {
            return mLocalEmployeeSearch;
        }

        /** The server is asked for employees in all the login user's organizations, not only the current one. */
        public boolean isSearchAllOrg() {
            return mSearchAllOrg;
        }

        /** The organization whose employees are searched: the login user's current one. */
        public String getOrgCode() {
            return AgreementSettings.getInstance().getCurrentOrg(AtworkApplication.baseContext);
        }
    }

    /** A tap on the search overlay's blank area closes it. */
    public static boolean CLICK_BLANK_TO_CLOSE_SEARCH = false;
    // settings screen

    /** The change-password page; "" for the app's own screen. */
    public static String changePasswordUrl = "";

    public static boolean isWebChangePassword() {
        return null != changePasswordUrl && !changePasswordUrl.isEmpty();
    }

    /** Counts the stored messages (the clear-messages dialog shows the count). */
    public static final MessageCounter messageCounter = new MessageCounter();

    public static class MessageCounter {
        public long getMessageCount() {
            return BaseMessageDao.getInstance().countAllMessages();
        }
    }

    // me tab

    /** The about row shows no app name / version notice. */
    public static boolean hideVersion = false;


    public static final ContactConfig contactConfig = new ContactConfig();

    public static final VpnConfig vpnConfig = new VpnConfig();

    public static class ContactConfig {
        public boolean enabled = false;

        /** The me tab lists the phone contacts. */
        public boolean isEnabled() {
            return enabled;
        }

        boolean mShowPositions = true;

        public boolean isShowPositions() {
            return mShowPositions;
        }

        boolean mShowOrgs = true;

        boolean mShowOrgsInSelect = true;

        /** The contacts tab lists the user's organizations. */
        public boolean showOrgs() {
            return mShowOrgs;
        }

        /** The contact picker lists the user's organizations. */
        public boolean showOrgsInSelect() {
            return mShowOrgsInSelect;
        }
    }

    public static class VpnConfig {
        public long minInterval = 60000;

        /** The shortest wait between two VPN starts, in ms. */
        public long getMinInterval() {
            return minInterval;
        }
    }

    /** The me tab lists the wallet and chats offer red envelopes (config.properties wallet_enabled). */
    public static boolean walletEnabled = false;

    /** Whether the colleague circle shows for every organization. */
    public static final ColleagueCircleConfig COLLEAGUE_CIRCLE_CONFIG = new ColleagueCircleConfig();

    /** What a contact's profile shows. */
    public static final ContactConfig CONTACT_CONFIG = new ContactConfig();

    public static class ColleagueCircleConfig {
        boolean mEnabled = false;

        public boolean isEnabled() {
            return mEnabled;
        }
    }

    /** A tap outside the contact search list closes the search. */
    public static boolean allowRootClickClose = true;

    /** What search result rows show. */
    public static final Settings settings = new Settings();

    public static class Settings {
        boolean mShowJobTitle = true;

        public boolean isShowJobTitle() {
            return mShowJobTitle;
        }

        /** Opening a chat file's screen downloads the file right away. */
        boolean mAutoDownload = false;

        public boolean isAutoDownload() {
            return mAutoDownload;
        }

        /** Chat images may be saved to the phone even when AppConfig.disableSaveToMobile is set. */
        boolean mSaveImageAllowed = false;

        public boolean isSaveImageAllowed() {
            return mSaveImageAllowed;
        }
    }


    /** Bings (urgent messages) on or off in this build. */
    public static boolean BING_ENABLED = true;
    // chat info

    /** History messages fetched per request, and the most one request may return. */
    public static int roamingPageSize = 20;
    public static int roamingMaxCount = 20;

    public static final RoamingSettings roamingSettings = new RoamingSettings();

    /** Whether the domain's roaming time limits how far back history is fetched. */
    public static class RoamingSettings {
        public boolean mEnabled = true;

        public boolean isRoamingEnabled() {
            return mEnabled;
        }
    }

    /** The chat info screen offers a group's files. */
    public static boolean showDiscussionFile = true;
    public static boolean showDropboxFile = true;

    /** How many members may be picked from a discussion at once (@ members). */
    public static int DISCUSSION_MEMBER_SELECT_MAX = 50;

    /** The contacts tab has a "my service apps" row. */
    public static boolean serviceAppEnabled = false;
    /** Where an article without its own link is read: this prefix and the article's id. */
    public static String ARTICLE_URL_PREFIX = "";

    /** Largest image, in bytes, that may be sent as the original ("full image"). */
    public static long fullImageSizeLimit = 10L * 1024 * 1024;

    /** The app keeps the screen in landscape; screens that show pages free the rotation. */
    public static boolean isLandscapeForced = false;

    /** Largest size (bytes) an image is recompressed to before it is sent. */
    public static final int IMAGE_COMPRESS_SIZE = 200 * 1024;

    /** Longest micro video recording, in ms; recording stops by itself then. */
    public static int microVideoRecordDuration = 10 * 1000;

    /** The app's folder in the device's shared storage (images saved to the gallery go there). */
    public static String appFolderName = "atwork";

    /** Images larger than this, in bytes, are scaled down to what the screen can show when viewed. */
    public static long largeImageSize = 2L * 1024 * 1024;

    /** Images and videos may not be saved to the phone (unless settings.isSaveImageAllowed). */
    public static boolean disableSaveToMobile = false;
}

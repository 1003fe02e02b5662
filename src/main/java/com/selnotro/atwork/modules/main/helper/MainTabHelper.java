package com.selnotro.atwork.modules.main.helper;

/**
 * The main screen's tab keys (TabNoticeCache counts badges under them) and the tab shown now.
 */
public class MainTabHelper {

    public static final String TAB_SESSION = "session";
    public static final String TAB_CONTACT = "contact";
    public static final String TAB_APP = "app";
    public static final String TAB_ME = "me";

    /** In tab order. */
    public static final String[] TAB_KEYS = {TAB_SESSION, TAB_CONTACT, TAB_APP, TAB_ME};

    private static String sCurrentTabKey = TAB_SESSION;

    public static String getCurrentTabKey() {
        return sCurrentTabKey;
    }

    public static void setCurrentTabKey(String tabKey) {
        sCurrentTabKey = tabKey;
    }
}

package com.selnotro.atwork.modules.main.model;

/**
 * One entry of the main screen's floating button pop-up: title, icon and what it does.
 */
public class MainFabBottomPopItem {

    public String mTitle;

    public int iconResId;

    public MainFabBottomAction action;

    public MainFabBottomPopItem(String title, int iconResId, MainFabBottomAction action) {
        this.mTitle = title;
        this.iconResId = iconResId;
        this.action = action;
    }

    public enum MainFabBottomAction {
        /** Open the apps tab. */
        APPS,
        /** Invite friends with the QR code. */
        INVITE_FRIENDS,
        /** Send feedback. */
        FEEDBACK,
        /** Scan a QR code or barcode. */
        SCAN,
        /** The VoIP meeting history (start a meeting). */
        VOIP_MEETING,
        /** The bing list (send, read and search bings). */
        BING
    }
}

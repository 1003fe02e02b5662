package com.selnotro.atwork.modules.aboutme.model;

/**
 * The kinds of rows of the me tab's function list.
 */
public enum ListItemType {
    WALLET, CIRCLE, MAIL, MAIL_SETTING, CALENDAR, CONTACT, DROPBOX, SHORTCUT, VPN_OPEN, VPN_SETTING, SETTING, ABOUT
}

package com.selnotro.atwork.modules.aboutme.model;

/**
 * One row of the me tab's function list: its kind, title, icon (a drawable, or -1 and an icon
 * URL), the words on its right, and whether a divider shows above it.
 */
public class MeFunctionData {

    public ListItemType itemType;

    public boolean showTopDivider = false;

    protected String mTitle;

    protected int mIconResId = -1;

    protected String mIconUrl;

    protected String mRightText;

    public String getTitle() {
        return mTitle;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getRightText() {
        return mRightText;
    }
}

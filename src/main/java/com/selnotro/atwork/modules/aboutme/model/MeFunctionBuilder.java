package com.selnotro.atwork.modules.aboutme.model;

import android.content.Intent;

/**
 * A function row built in steps; a row may carry the intent its tap starts.
 */
public class MeFunctionBuilder extends MeFunctionData {

    public Intent action;

    public static MeFunctionBuilder create() {
        return new MeFunctionBuilder();
    }

    public MeFunctionBuilder setType(ListItemType type) {
        itemType = type;
        return this;
    }

    public MeFunctionBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public MeFunctionBuilder setIcon(int iconResId) {
        mIconResId = iconResId;
        return this;
    }

    public MeFunctionBuilder setAction(Intent action) {
        this.action = action;
        return this;
    }
}

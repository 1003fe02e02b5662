package com.selnotro.atwork.modules.main.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The main screen's bottom tab bar; screens that need the whole height hide it.
 */
public class MainTabBar extends LinearLayout {

    public MainTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }
}

package com.selnotro.theme.model;

/**
 * A skin the app can switch to; the tab fragments are told when it changes (onThemeUpdate).
 */
public class Theme {

    /** The skin's name. */
    public String name;
}

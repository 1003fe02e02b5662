package com.selnotro.atwork.infrastructure.plugin.deling;

import android.content.Context;

import com.selnotro.atwork.infrastructure.plugin.Plugin;

/** Contract of the optional door-lock data plugin, set up at the application's start. */
public interface IDelingDataPlugin extends Plugin {

    void init(Context context);
}

package com.selnotro.atwork.modules.file.listener;

import android.support.v4.app.Fragment;

/**
 * The screen that shows the file picker's fragments one over another.
 */
public interface FileFragmentHost {

    void showFragment(Fragment fragment, String tag);
}

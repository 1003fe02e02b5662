package com.selnotro.atwork.modules.aboutme.profile.employee;

import android.support.v4.app.Fragment;

/**
 * A screen that pages the user's employees (one page per organization): the pages reach their
 * screen through it.
 */
public interface EmployeeFragment {

    Fragment getFragment();
}

package com.selnotro.atwork.modules.search.listener;

/**
 * Told when the user touches a result page (e.g. to hide the keyboard).
 */
public interface SearchScrollListener {
    void onScroll();
}

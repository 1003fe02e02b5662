package com.selnotro.atwork.modules.search.model;

/**
 * The kinds of things a search screen looks through; SEARCH_ALL is the "all" page.
 */
public enum SearchContent {
    SEARCH_ALL,
    SEARCH_USER,
    SEARCH_DISCUSSION,
    SEARCH_DEVICE,
    SEARCH_APP,
    SEARCH_MESSAGES,
    SEARCH_BING
}

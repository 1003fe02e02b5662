package com.selnotro.atwork.modules.search.model;

/**
 * What tapping a search result does: DEFAULT opens it, VOIP picks the user for a call.
 */
public enum SearchAction {
    DEFAULT,
    VOIP
}

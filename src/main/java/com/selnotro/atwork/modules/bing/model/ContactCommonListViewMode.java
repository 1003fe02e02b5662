package com.selnotro.atwork.modules.bing.model;

/**
 * How the bing member list is shown: the receivers to look at, or members to pick (@).
 */
public enum ContactCommonListViewMode {
    SHOW,
    SELECT
}

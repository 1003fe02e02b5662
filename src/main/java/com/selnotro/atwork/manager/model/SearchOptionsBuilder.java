package com.selnotro.atwork.manager.model;

/**
 * Options of an organization tree load or an employee search.
 */
public class SearchOptionsBuilder {

    private boolean mSelectable = false;
    private boolean mEmployeeOnly = false;
    private boolean mIncludeOffline = true;
    private boolean mSearchAllOrg = false;
    private String mOrgCode;

    public static SearchOptionsBuilder create() {
        return new SearchOptionsBuilder();
    }

    public static SearchOptionsBuilder newBuilder() {
        return new SearchOptionsBuilder();
    }

    /** A new builder each time (the options of one search). */
    public static SearchOptionsBuilder getInstance() {
        return new SearchOptionsBuilder();
    }

    /** Whether the tree is shown to pick from. */
    public SearchOptionsBuilder setSelectable(boolean selectable) {
        mSelectable = selectable;
        return this;
    }

    /** Whether the results are shown to pick from (select mode). */
    public SearchOptionsBuilder setSelectMode(boolean selectMode) {
        mSelectable = selectMode;
        return this;
    }

    /** The select-mode flag, as setSelectMode. */
    public SearchOptionsBuilder setFlag(boolean flag) {
        return setSelectMode(flag);
    }

    /** Whether only employees (no units) are wanted. */
    public SearchOptionsBuilder setEmployeeOnly(Boolean employeeOnly) {
        mEmployeeOnly = Boolean.TRUE.equals(employeeOnly);
        return this;
    }

    /**
     * Whether the employees kept on this device for offline use are included besides the server's
     * matches; without them a search gives the server's answer alone.
     */
    public SearchOptionsBuilder setIncludeOffline(boolean includeOffline) {
        mIncludeOffline = includeOffline;
        return this;
    }

    /** Whether every organization of the login user is searched, not only the current one. */
    public SearchOptionsBuilder setSearchAllOrg(boolean searchAllOrg) {
        mSearchAllOrg = searchAllOrg;
        return this;
    }

    /** The organization searched (instead of the current one). */
    public SearchOptionsBuilder setOrgCode(String orgCode) {
        mOrgCode = orgCode;
        return this;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    public boolean isEmployeeOnly() {
        return mEmployeeOnly;
    }

    public boolean isIncludeOffline() {
        return mIncludeOffline;
    }

    public boolean isSearchAllOrg() {
        return mSearchAllOrg;
    }

    public String getOrgCode() {
        return mOrgCode;
    }

    /** When set, the visibility check answers this without looking further. */
    public Boolean forcedResult;

    /** Restricted organizations' contacts count as visible. */
    public boolean allowRestricted = false;
}

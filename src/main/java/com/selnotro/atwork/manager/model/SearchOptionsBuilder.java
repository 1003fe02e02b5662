package com.selnotro.atwork.manager.model;

/**
 * Options of an organization tree load or an employee search.
 */
public class SearchOptionsBuilder {

    private boolean mSelectable = false;
    private boolean mEmployeeOnly = false;
    private boolean mIncludeOffline = true;

    public static SearchOptionsBuilder create() {
        return new SearchOptionsBuilder();
    }

    /** Whether the tree is shown to pick from. */
    public SearchOptionsBuilder setSelectable(boolean selectable) {
        mSelectable = selectable;
        return this;
    }

    /** Whether only employees (no units) are wanted. */
    public SearchOptionsBuilder setEmployeeOnly(boolean employeeOnly) {
        mEmployeeOnly = employeeOnly;
        return this;
    }

    /** Whether the server is asked when the local search finds nothing. */
    public SearchOptionsBuilder setIncludeOffline(boolean includeOffline) {
        mIncludeOffline = includeOffline;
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

    /** When set, the visibility check answers this without looking further. */
    public Boolean forcedResult;

    /** Restricted organizations' contacts count as visible. */
    public boolean allowRestricted = false;
}

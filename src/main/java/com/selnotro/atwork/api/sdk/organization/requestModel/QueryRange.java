package com.selnotro.atwork.api.sdk.organization.requestModel;

/**
 * How many units and employees of a tree node to ask for; "load more" asks again with higher
 * limits.
 */
public class QueryRange {

    public static final int DEFAULT_LIMIT = 100;

    private int mOrgSkip = 0;
    private int mOrgLimit = DEFAULT_LIMIT;
    private int mEmployeeSkip = 0;
    private int mEmployeeLimit = DEFAULT_LIMIT;

    public int getOrgSkip() {
        return mOrgSkip;
    }

    public int getOrgLimit() {
        return mOrgLimit;
    }

    public void setOrgLimit(int orgLimit) {
        mOrgLimit = orgLimit;
    }

    public int getEmployeeSkip() {
        return mEmployeeSkip;
    }

    public int getEmployeeLimit() {
        return mEmployeeLimit;
    }

    public void setEmployeeLimit(int employeeLimit) {
        mEmployeeLimit = employeeLimit;
    }
}

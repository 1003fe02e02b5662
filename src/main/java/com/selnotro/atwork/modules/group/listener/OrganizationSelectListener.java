/*
 * A listener called with the tapped unit and its query range.
 */
package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.api.sdk.organization.requestModel.QueryRange;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;

/**
 * A unit row's select marker was tapped.
 */
public interface OrganizationSelectListener {

    /**
     * The range tells the receiver which part to load.
     */
    void onSelect(EmployeesTreeResponseJson.Organization organization, QueryRange range);
}

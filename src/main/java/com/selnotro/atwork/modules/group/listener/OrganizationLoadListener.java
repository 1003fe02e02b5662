package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.api.sdk.organization.requestModel.QueryRange;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.infrastructure.model.ContactModel;

/**
 * Loads parts of an organization tree for its rows: a unit picked as a whole, more rows.
 */
public interface OrganizationLoadListener {

    /** Picks (or unpicks) every employee of the unit. */
    void expandOrganization(EmployeesTreeResponseJson.Organization organization, QueryRange range);

    /** Loads the node's rows again with the larger range. */
    void loadChildren(ContactModel contactModel, QueryRange range);
}

/*
 * Gson model of the organization tree reply. Organization and Employee both extend ContactModel,
 * so a tree view can walk units and people the same way through subContactModel, num and type.
 * Organization.isSelected works out a unit's selection from its own flag or, failing that, from
 * everything loaded beneath it, recursively. Employee.toEmployee copies a row into the app's
 * infrastructure Employee model.
 */
package com.selnotro.atwork.api.sdk.organization.responseModel;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.ContactModel;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to an organization tree request: the asked node with its child units and employees
 * (as many as the range allows).
 */
public class EmployeesTreeResponseJson extends BasicResponseJSON {

    /**
     * The asked node or nodes; null when the reply has no "result".
     */
    @SerializedName("result")
    public List<Organization> result;

    /** A unit of the tree. */
    public static class Organization extends ContactModel {

        @SerializedName("org_code")
        public String orgCode;

        @SerializedName("parent_id")
        public String parentId;

        /** Employees directly in the unit. */
        @SerializedName("employee_count")
        public int employeeCount;

        /** Employees in the unit and all units below it. */
        @SerializedName("all_employee_count")
        public int allEmployeeCount;

        /** Whether the unit's head count is shown. */
        @SerializedName("counting")
        public boolean counting = true;

        /** More child units or employees than the range gave. */
        @SerializedName("has_more")
        public boolean hasMore;

        @SerializedName("children")
        public List<Organization> children = new ArrayList<>();

        @SerializedName("employees")
        public List<Employee> employees = new ArrayList<>();

        /**
         * Chosen as a whole, or every loaded employee (the login user aside when hideSelf) and
         * every loaded child unit is.
         */
        public boolean isSelected(Context context, boolean hideSelf) {
            // A unit chosen as a whole counts as selected whatever its rows say.
            if (selected) {
                return true;
            }
            boolean noEmployees = null == employees || employees.isEmpty();
            // A unit with nothing loaded under it counts as selected only when chosen directly.
            if (noEmployees && (null == children || children.isEmpty())) {
                return false;
            }
            for (Employee employee : noEmployees ? new ArrayList<Employee>() : employees) {
                // With hideSelf, the login user's own row is left out, so a unit whose other
                // employees are all selected still counts as selected.
                if (hideSelf && User.isCurrentUser(context, employee.userId)) {
                    continue;
                }
                if (!employee.selected) {
                    return false;
                }
            }
            // The check recurses, so every loaded descendant must be selected. Example: children
            // all selected, but one employee in a grandchild unit not selected, gives false.
            for (Organization child : children) {
                if (!child.isSelected(context, hideSelf)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public List<ContactModel> subContactModel() {
            // Child units come before employees in the returned list.
            List<ContactModel> models = new ArrayList<>();
            if (null != children) {
                models.addAll(children);
            }
            if (null != employees) {
                models.addAll(employees);
            }
            return models;
        }

        @Override
        public int num() {
            // The count of the whole subtree, not only the unit's direct employees.
            return allEmployeeCount;
        }

        @Override
        public ContactType type() {
            return ContactType.Organization;
        }
    }

    /** An employee row of the tree. */
    public static class Employee extends ContactModel {

        @SerializedName("user_id")
        public String userId;

        @SerializedName("domain_id")
        public String domainId;

        @SerializedName("org_code")
        public String orgCode;

        @SerializedName("username")
        public String username;

        @SerializedName("avatar")
        public String avatar;

        @SerializedName("mobile")
        public String mobile;

        @SerializedName("email")
        public String email;

        @SerializedName("senior")
        public boolean senior;

        /** The user's account status (User.STATUS_ACTIVATED once activated). */
        @SerializedName("status")
        public String status;

        @SerializedName("positions")
        public List<Position> positions;

        /** The unit the row was loaded under. */
        public transient ContactModel parentModel;

        public String getJobTitle() {
            // The first position's title, or "" when there is no position or no title.
            return null == positions || positions.isEmpty() || null == positions.get(0).jobTitle ? "" : positions.get(0).jobTitle;
        }

        public com.selnotro.atwork.infrastructure.model.Employee toEmployee() {
            com.selnotro.atwork.infrastructure.model.Employee employee = new com.selnotro.atwork.infrastructure.model.Employee();
            employee.id = id;
            employee.userId = userId;
            employee.domainId = domainId;
            employee.orgCode = orgCode;
            employee.username = username;
            employee.name = name;
            employee.avatar = avatar;
            employee.mobile = mobile;
            employee.email = email;
            employee.senior = senior;
            employee.status = status;
            // The same positions list object is handed over, not a copy. parentModel is not
            // carried across.
            employee.positions = positions;
            // The row's selection state goes across as mSelect.
            employee.mSelect = selected;
            return employee;
        }

        @Override
        public List<ContactModel> subContactModel() {
            // An employee is a leaf: it has no sub-models and a count of 0.
            return new ArrayList<>();
        }

        @Override
        public int num() {
            return 0;
        }

        @Override
        public ContactType type() {
            return ContactType.Employee;
        }
    }
}

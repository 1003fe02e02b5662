package com.selnotro.atwork.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.Employee.EmployeeApi;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.manager.model.SearchOptionsBuilder;
import com.selnotro.atwork.store.EmployeeStore;
import com.velbevan.db.service.dao.EmployeeDao;
import com.velbevan.db.service.dao.OrganizationDao;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Employee records: the employees table first, the server when it has none or a fresh copy is
 * asked for.
 */
public class EmployeeManager {

    private static final EmployeeManager sInstance = new EmployeeManager();

    public static EmployeeManager getInstance() {
        return sInstance;
    }

    /** The user's record in the organization, from the table, else the server; on the calling thread. */
    public Employee queryEmpInSync(Context context, String userId, String orgCode) {
        Employee employee = EmployeeDao.getInstance().queryEmployee(userId, orgCode);
        if (null != employee) {
            return employee;
        }
        HttpResult result = UserApi.getInstance().queryUserEmployees(context, userId);
        if (!result.isRequestSuccess()) {
            return null;
        }
        List<Employee> employees = UserApi.toEmployees(result);
        EmployeeDao.getInstance().insertEmployees(employees);
        for (Employee item : employees) {
            if (orgCode.equals(item.orgCode)) {
                return item;
            }
        }
        return null;
    }

    @SuppressLint("StaticFieldLeak")
    public void queryEmployee(Context context, String userId, String orgCode, EmployeeApi.EmployeeCallback callback) {
        new AsyncTask<Void, Void, Employee>() {
            @Override
            protected Employee doInBackground(Void... voids) {
                return queryEmpInSync(context, userId, orgCode);
            }

            @Override
            protected void onPostExecute(Employee employee) {
                if (null != employee) {
                    callback.onSuccess(employee);
                } else {
                    callback.onFailure(-1, null);
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /**
     * The user's records in all organizations the login user can see, fresh from the server (and
     * then stored with their schemas), or the stored ones when the server can't be reached.
     */
    @SuppressLint("StaticFieldLeak")
    public void queryUserEmployees(Context context, String userId, EmployeeListCallback callback) {
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... voids) {
                List<Employee> employees;
                HttpResult result = UserApi.getInstance().queryUserEmployees(context, userId);
                boolean fresh = result.isRequestSuccess();
                List<String> orgCodes = OrganizationDao.getInstance().queryLocalOrgCodes(context);
                if (fresh) {
                    employees = UserApi.toEmployees(result);
                } else {
                    employees = EmployeeDao.getInstance().queryEmployees(userId, orgCodes);
                }
                List<Organization> organizations = new ArrayList<>();
                for (Organization organization : OrganizationDao.getInstance().queryOrganizations(orgCodes)) {
                    for (Employee employee : employees) {
                        if (organization.mOrgCode.equals(employee.orgCode)) {
                            employee.setOrgInfo(organization.mName, organization.mSortOrder);
                            organizations.add(organization);
                            break;
                        }
                    }
                }
                Collections.sort(employees);
                return new Object[]{organizations, employees, fresh};
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object[] objects) {
                List<Employee> employees = (List<Employee>) objects[1];
                if ((Boolean) objects[2]) {
                    EmployeeStore.getInstance().saveEmployeesWithSchemas(employees);
                } else if (employees.isEmpty()) {
                    callback.onLoadFailed();
                    return;
                }
                callback.onLoaded((List<Organization>) objects[0], employees);
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /** The organization's matches (default options), or the stored ones when the server can't be reached. */
    public void searchEmployees(Context context, String orgCode, String requestId, String keyword, SimpleSearchCallback callback) {
        searchEmployees(context, Collections.singletonList(orgCode), requestId, keyword, callback);
    }

    /** The server's matches in the organization, with the stored ones when the options include offline employees. */
    public void searchEmployees(Context context, String orgCode, String requestId, String keyword, SearchOptionsBuilder options, SearchResultCallback callback) {
        searchEmployees(context, Collections.singletonList(orgCode), requestId, keyword, true, options.isIncludeOffline(), callback);
    }

    /** As above, in the organizations the options name: their org code, else all the user's or the current one. */
    public void searchEmployees(Context context, String requestId, String keyword, SearchOptionsBuilder options, SearchResultCallback callback) {
        searchEmployees(context, orgCodes(context, options), requestId, keyword, true, options.isIncludeOffline(), callback);
    }

    /**
     * The matches in all the user's organizations when the search settings say so (search_all_org,
     * as the per-tab search asks), else in the current one; the stored ones when the server can't be reached.
     */
    public void searchEmployees(Context context, String requestId, String keyword, SimpleSearchCallback callback) {
        searchEmployees(context, orgCodes(context, SearchOptionsBuilder.create().setSearchAllOrg(AppConfig.searchConfig.isSearchAllOrg())), requestId, keyword, callback);
    }

    /** The basic search (no options): the current organization's matches, or the stored ones when the server can't be reached. */
    public void searchEmployeesBasic(Context context, String requestId, String keyword, SimpleSearchCallback callback) {
        searchEmployees(context, orgCodes(context, SearchOptionsBuilder.create()), requestId, keyword, callback);
    }

    /** The server's matches alone, in the organizations the options name. */
    public void searchRemoteEmployees(Context context, String requestId, String keyword, SearchOptionsBuilder options, SearchResultCallback callback) {
        searchEmployees(context, orgCodes(context, options), requestId, keyword, true, false, callback);
    }

    /** The matches among the employees stored on this device, in the user's organizations. */
    public void searchLocalEmployees(Context context, String requestId, String keyword, SimpleSearchCallback callback) {
        searchEmployees(context, OrganizationDao.getInstance().queryLocalOrgCodes(context), requestId, keyword, false, true, callback::onSuccess);
    }

    private List<String> orgCodes(Context context, SearchOptionsBuilder options) {
        if (!TextUtils.isEmpty(options.getOrgCode())) {
            return Collections.singletonList(options.getOrgCode());
        }
        if (options.isSearchAllOrg()) {
            return OrganizationDao.getInstance().queryLocalOrgCodes(context);
        }
        String current = AgreementSettings.getInstance().getCurrentOrg(context);
        return TextUtils.isEmpty(current) ? Collections.emptyList() : Collections.singletonList(current);
    }

    /** With the default options (offline employees included). */
    private void searchEmployees(Context context, List<String> orgCodes, String requestId, String keyword, SimpleSearchCallback callback) {
        searchEmployees(context, orgCodes, requestId, keyword, true, true, new SearchResultCallback() {
            @Override
            public void onSuccess(String requestId, List<Employee> employees) {
                callback.onSuccess(requestId, employees);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // a simple search has no failure: the stored matches stand in for the server's
                searchEmployees(context, orgCodes, requestId, keyword, false, true, callback::onSuccess);
            }
        });
    }

    /**
     * Asks the server in each organization (and stores what it finds) when remote is set, then adds
     * the stored matches it did not send when stored is set.
     */
    @SuppressLint("StaticFieldLeak")
    private void searchEmployees(Context context, List<String> orgCodes, String requestId, String keyword, boolean remote, boolean stored, SearchResultCallback callback) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                List<Employee> employees = new ArrayList<>();
                Set<String> ids = new HashSet<>();
                for (String orgCode : orgCodes) {
                    if (remote) {
                        HttpResult result = OrganizationApi.getInstance().searchEmployees(context, orgCode, keyword);
                        if (!result.isRequestSuccess()) {
                            return result;
                        }
                        List<Employee> found = UserApi.toEmployees(result);
                        EmployeeDao.getInstance().insertEmployees(found);
                        for (Employee employee : found) {
                            ids.add(employee.id);
                        }
                        employees.addAll(found);
                    }
                    if (stored) {
                        for (Employee employee : EmployeeDao.getInstance().searchEmployees(orgCode, keyword)) {
                            if (ids.add(employee.id)) {
                                employees.add(employee);
                            }
                        }
                    }
                }
                return employees;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object o) {
                if (o instanceof HttpResult) {
                    callback.onFailure(OrganizationApi.errorCode((HttpResult) o), OrganizationApi.errorMessage((HttpResult) o));
                } else {
                    callback.onSuccess(requestId, (List<Employee>) o);
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /** The body that sets the schema's property of the employee to the value. */
    public String buildUpdateInfo(Employee employee, DataSchema schema, String value) {
        JsonObject body = new JsonObject();
        body.addProperty("user_id", employee.userId);
        body.addProperty(schema.mProperty, value);
        return body.toString();
    }

    /** The text of an invitation to the organization, sent in the inviter's name. */
    public String getOrgInviteDescription(Context context, String ownerId, String orgName, String inviterId, String inviterName) {
        return context.getString(R.string.org_invite_description, inviterName, orgName);
    }

    public interface EmployeeListCallback {
        void onLoaded(List<Organization> organizations, List<Employee> employees);

        void onLoadFailed();
    }

    public interface SimpleSearchCallback {
        void onSuccess(String requestId, List<Employee> employees);
    }

    /**
     * A search's answer. The manager reports a failure through onFailure; a caller overrides the
     * one of onFailure, onError and onFail it names.
     */
    public interface SearchResultCallback {
        void onSuccess(String requestId, List<Employee> employees);

        default void onFailure(int errorCode, String errorMsg) {
            onError(errorCode, errorMsg);
        }

        default void onError(int errorCode, String errorMsg) {
            onFail(errorCode, errorMsg);
        }

        default void onFail(int errorCode, String errorMsg) {
        }
    }
}

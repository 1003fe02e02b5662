/*
 * Fetches the login user's organizations from the server off the main thread. On success it stores
 * them with the user's membership rows, registers them with OrgRegistryManager and saves each
 * one's field check-in window. Results go to varargs listeners: params[0] is always a list, and a
 * second element, the failed HttpResult, appears only on failure, which is how checkOrgsUpdate
 * tells the cases apart. The other methods load stored organizations, those shared with another
 * user, tree nodes and unit employees, or quit an organization. Each runs its request on a pool
 * thread and answers on the main thread.
 */
package com.selnotro.atwork.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.api.sdk.organization.requestModel.QueryRange;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.OrgRegistryManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.manager.model.SearchOptionsBuilder;
import com.selnotro.atwork.store.EmployeeStore;
import com.selnotro.atwork.store.OrganizationStore;
import com.selnotro.atwork.utils.OutFieldPunchHelper;
import com.velbevan.db.service.dao.OrgRelationshipDao;
import com.velbevan.db.service.dao.OrganizationDao;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The login user's organizations.
 */
public class OrganizationManager {

    private static final OrganizationManager sInstance = new OrganizationManager();

    public static OrganizationManager getInstance() {
        return sInstance;
    }

    /** Gives the login user's organizations (an empty list when they can't be had) as params[0]; when they can't be had, the request's result as params[1]. */
    public void queryLoginOrgs(Context context, OnQueryListener listener) {
        // The address is built on the calling thread from the format string, the login user id and
        // the access token, in that order.
        String url = String.format(UrlConstantManager.getInstance().getUserOrganizationsUrl(),
                LoginUserInfo.getInstance().getLoginUserId(context),
                LoginUserInfo.getInstance().getLoginUserAccessToken(context));

        new AsyncTask<Void, Void, List<Organization>>() {
            // Set only on the failure path inside doInBackground and read in onPostExecute, which
            // AsyncTask runs afterwards, so it decides the listener's arity.
            private HttpResult mFailure;

            @Override
            protected List<Organization> doInBackground(Void... voids) {
                HttpResult httpResult = HttpRequester.getInstance().get(url);
                // When the request itself fails nothing is parsed, so response stays null and
                // falls into the failure branch below.
                OrganizationListResponse response = httpResult.isSuccess() ? ResponseParser.parse(httpResult.result, OrganizationListResponse.class) : null;
                // Failure covers three cases: nothing parsed, a non-zero status, or no "result"
                // list. Each gives an empty list plus the request's result carrying whatever
                // response was parsed.
                if (null == response || 0 != response.status || null == response.mOrganizations) {
                    mFailure = httpResult.setResultResponse(response);
                    return new ArrayList<>();
                }
                // The organizations are stored first, then put in the registry, then their
                // check-in windows are saved; a failure reaches none of these, so the stored data
                // survives an outage.
                saveLoginOrgs(context, response.mOrganizations);
                OrgRegistryManager.getInstance().setOrganizations(response.mOrganizations);
                saveOutFieldWindows(context, response.mOrganizations);
                return response.mOrganizations;
            }

            @Override
            protected void onPostExecute(List<Organization> organizations) {
                // There are two arguments only on failure; a successful fetch of zero
                // organizations still gives one.
                if (null != mFailure) {
                    listener.onResult(organizations, mFailure);
                } else {
                    listener.onResult(organizations);
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    public interface OnQueryListener {
        void onResult(Object... params);
    }

    static class OrganizationListResponse extends BasicResponseJSON {
        /**
         * Maps the response's "result" array; the status checked above comes from
         * BasicResponseJSON.
         */
        @SerializedName("result")
        List<Organization> mOrganizations;
    }

    /** Keeps each organization's field check-in window where OutFieldPunchHelper reads it (none: removed). */
    private static void saveOutFieldWindows(Context context, List<Organization> organizations) {
        for (Organization organization : organizations) {
            OrganizationSettings settings = organization.mSettings;
            // A -1 in either bound means no window: a set start with an end of -1 resets just like
            // missing settings, and a window is kept only when both bounds are set.
            if (null == settings || -1 == settings.mOutFieldStart || -1 == settings.mOutFieldEnd) {
                OutFieldPunchHelper.resetPunchSettings(context, organization.mOrgCode);
            } else {
                AgreementSettings.getInstance().setOutFieldStart(context, organization.mOrgCode, settings.mOutFieldStart);
                AgreementSettings.getInstance().setOutFieldEnd(context, organization.mOrgCode, settings.mOutFieldEnd);
            }
        }
    }

    /** Stores the login user's organizations: the organizations and the user's membership of each. */
    void saveLoginOrgs(Context context, List<Organization> organizations) {
        String loginUserId = LoginUserInfo.getInstance().getLoginUserId(context);
        // The organization rows are saved outside the transaction below, so they stay even if the
        // membership update rolls back.
        OrganizationDao.getInstance().saveOrganizations(organizations);
        SQLiteDatabase db = OrgRelationshipDao.getInstance().getDatabase();
        db.beginTransaction();
        try {
            // E.g. stored codes A, B and C with fetched A and C delete the login user's membership
            // of B, after which A and C are saved again as member rows.
            for (String orgCode : OrganizationDao.getInstance().queryLocalOrgCodes(context)) {
                if (!Organization.toOrgCodes(organizations).contains(orgCode)) {
                    OrgRelationshipDao.getInstance().deleteRelationship(orgCode, loginUserId);
                }
            }
            List<OrgRelationship> relationships = new ArrayList<>();
            for (Organization organization : organizations) {
                OrgRelationship relationship = new OrgRelationship();
                relationship.mOrgCode = organization.mOrgCode;
                relationship.mOrgName = organization.mName;
                relationship.mUserId = loginUserId;
                relationship.mType = OrgRelationship.TYPE_MEMBER;
                relationships.add(relationship);
            }
            OrgRelationshipDao.getInstance().saveRelationships(relationships);
            // Without this mark, an exception skips to endTransaction, which then rolls back both
            // the deletions and the new rows.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored organizations of the login user, in order, as params[0]. */
    @SuppressLint("StaticFieldLeak")
    public void queryLocalOrgs(Context context, OnQueryListener listener) {
        new AsyncTask<Void, Void, List<Organization>>() {
            @Override
            protected List<Organization> doInBackground(Void... voids) {
                // Loaded on a pool thread; the listener gets the list as its only argument and
                // never a failure.
                return OrganizationStore.getInstance().loadOrganizationsWithNames(context);
            }

            @Override
            protected void onPostExecute(List<Organization> organizations) {
                listener.onResult(organizations);
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /** Fetches the login user's organizations and tells whether they differ from the given ones. */
    public void checkOrgsUpdate(Context context, List<Organization> current, OnOrgCheckListener listener) {
        queryLoginOrgs(context, params -> {
            // A second argument means the fetch failed, so no comparison is made and the listener
            // hears onFail instead.
            if (params.length > 1) {
                HttpResult failure = (HttpResult) params[1];
                listener.onFail(OrganizationApi.errorCode(failure), OrganizationApi.errorMessage(failure));
                return;
            }
            @SuppressWarnings("unchecked")
            List<Organization> fetched = (List<Organization>) params[0];
            OrgCheckResult result = new OrgCheckResult();
            // Sorts the fetched list in place by Organization's natural order before comparing, so
            // the given list must be in that same order for an unchanged set to compare equal.
            Collections.sort(fetched);
            result.organizations = fetched;
            result.changed = !sameOrgs(current, fetched);
            listener.onResult(result);
        });
    }

    private static boolean sameOrgs(List<Organization> one, List<Organization> other) {
        // A null given list counts as changed, as does any difference in size.
        if (null == one || one.size() != other.size()) {
            return false;
        }
        for (int i = 0; i < one.size(); i++) {
            Organization a = one.get(i);
            Organization b = other.get(i);
            // Compared position by position on code, name and owner. String.valueOf turns a null
            // name or owner into "null", so null on both sides matches; [A, B] against [B, A]
            // counts as changed.
            if (!a.mOrgCode.equals(b.mOrgCode) || !String.valueOf(a.mName).equals(String.valueOf(b.mName))
                    || !String.valueOf(a.mOwner).equals(String.valueOf(b.mOwner))) {
                return false;
            }
        }
        return true;
    }

    /** The organizations the user shares with the login user (the stored ones the user has a record in, per the server). */
    @SuppressLint("StaticFieldLeak")
    public void queryUserOrganizations(String userId, OnOrganizationsListener listener) {
        Context context = BaseApplication.baseContext;
        new AsyncTask<Void, Void, List<Organization>>() {
            @Override
            protected List<Organization> doInBackground(Void... voids) {
                // Read before the request, so the result can only contain organizations already
                // stored on the device.
                List<Organization> loginOrgs = OrganizationStore.getInstance().loadOrganizationsWithNames(context);
                HttpResult result = UserApi.getInstance().queryUserEmployees(context, userId);
                List<Organization> shared = new ArrayList<>();
                if (!result.isRequestSuccess()) {
                    // A failed request gives an empty list, the same as sharing none, and stores
                    // no employees.
                    return shared;
                }
                List<Employee> employees = UserApi.toEmployees(result);
                EmployeeStore.getInstance().saveEmployeesWithSchemas(employees);
                for (Organization organization : loginOrgs) {
                    for (Employee employee : employees) {
                        // Each stored organization is added once, at its first matching employee
                        // record, and the result keeps the stored order.
                        if (organization.mOrgCode.equals(employee.orgCode)) {
                            shared.add(organization);
                            break;
                        }
                    }
                }
                return shared;
            }

            @Override
            protected void onPostExecute(List<Organization> organizations) {
                listener.onResult(organizations);
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /** Loads a node of the organization's tree (root: the organization's own id at level 0). */
    @SuppressLint("StaticFieldLeak")
    public void loadOrgTree(Context context, String orgCode, String nodeId, int level, QueryRange range, SearchOptionsBuilder options, OrganizationApi.OrganizationTreeCallback callback) {
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                // Of the options, only the selectable and employee-only flags reach the request.
                return OrganizationApi.getInstance().queryOrgTree(context, orgCode, nodeId, level, range, options.isSelectable(), options.isEmployeeOnly());
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                // A successful request whose tree is missing or empty is reported as a failure
                // too.
                if (result.isRequestSuccess() && null != ((EmployeesTreeResponseJson) result.resultResponse).result
                        && !((EmployeesTreeResponseJson) result.resultResponse).result.isEmpty()) {
                    callback.onSuccess(((EmployeesTreeResponseJson) result.resultResponse).result);
                } else {
                    callback.onFailure(OrganizationApi.errorCode(result), OrganizationApi.errorMessage(result));
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /** All employees in the unit and the units below it, stored as they arrive. */
    @SuppressLint("StaticFieldLeak")
    public void loadOrgEmployees(Context context, String orgCode, String nodeId, QueryRange range, SearchOptionsBuilder options, OrganizationApi.EmployeeListCallback callback) {
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                return OrganizationApi.getInstance().queryNodeEmployees(context, orgCode, nodeId, range);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (result.isRequestSuccess()) {
                    List<Employee> employees = UserApi.toEmployees(result);
                    // The store gets a copy while the callback receives the parsed list itself.
                    EmployeeStore.getInstance().saveEmployeesWithSchemas(new ArrayList<>(employees));
                    callback.onSuccess(employees);
                } else {
                    callback.onFailure(OrganizationApi.errorCode(result), OrganizationApi.errorMessage(result));
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /** The login user leaves the organization; on success it is dropped from the stored ones. */
    @SuppressLint("StaticFieldLeak")
    public void quitOrganization(Context context, String orgCode, SimpleCallback callback) {
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                HttpResult result = OrganizationApi.getInstance().quitOrganization(context, orgCode);
                if (result.isRequestSuccess()) {
                    // The membership row is removed on the pool thread before onPostExecute
                    // broadcasts, so receivers of the refresh read the updated store.
                    OrgRelationshipDao.getInstance().deleteRelationship(orgCode, LoginUserInfo.getInstance().getLoginUserId(context));
                }
                return result;
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                if (result.isRequestSuccess()) {
                    // Sent only on success, and before the callback runs.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("REFRESH_ORGANIZATION"));
                    callback.onSuccess();
                } else {
                    callback.onFailure(OrganizationApi.errorCode(result), OrganizationApi.errorMessage(result));
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    public interface OnOrganizationsListener {
        void onResult(List<Organization> organizations);
    }

    public interface OnOrgCheckListener {
        void onResult(OrgCheckResult result);

        void onFail(int errorCode, String errorMsg);
    }

    public interface SimpleCallback {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public static class OrgCheckResult {
        /**
         * True when the fetched organizations differ from the list passed to checkOrgsUpdate.
         */
        public boolean changed;
        /**
         * The fetched list, already sorted by the comparison step.
         */
        public List<Organization> organizations;
    }

    /** The login user's organizations (as queryLoginOrgs gives them). */
    public void getOrganizationList(Context context, OrganizationListCallback callback) {
        // Takes only params[0], so a failed fetch reaches the callback as an empty list and the
        // error is dropped.
        queryLoginOrgs(context, params -> callback.onResult((List<Organization>) params[0]));
    }

    /** The organizations the user can switch between, as params[0] (as queryLoginOrgs gives them). */
    public void loadSwitchOrganizations(Context context, OnQueryListener listener) {
        // The listener is handed over unchanged and so also receives the failure's second
        // argument.
        queryLoginOrgs(context, listener);
    }

    /** The current organization (CurrentOrganizationManager), else the first of the login user's; none when the user has none. */
    public void getCurrentOrganization(Context context, OrganizationCallback callback) {
        // Read before the fetch; a code missing from the fetched list falls back to the first
        // organization.
        String current = CurrentOrganizationManager.getInstance().getCurrentOrgCode(context);
        getOrganizationList(context, organizations -> {
            for (Organization organization : organizations) {
                if (organization.mOrgCode.equals(current)) {
                    callback.onResult(organization);
                    return;
                }
            }
            // With no organizations, including after a failed fetch, the callback is never called.
            if (!organizations.isEmpty()) {
                callback.onResult(organizations.get(0));
            }
        });
    }

    public interface OrganizationCallback {
        void onResult(Organization organization);
    }

    public interface OrganizationListCallback {
        void onResult(List<Organization> organizations);
    }
}

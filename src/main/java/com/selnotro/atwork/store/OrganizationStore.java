/*
 * Singleton that reads and writes organization data through OrganizationDao and
 * OrgRelationshipDao. loadLocalOrganizations fetches the local org codes, loads those
 * organizations and sorts them. loadOrganizationsWithNames builds on it and overlays names from
 * the relationship table. loadOrganizationsAsync runs that chain in a background task and reports
 * on the main thread. The save methods queue writes whose results are dropped. countOrganizations
 * reports a per-user count through its callback.
 */
package com.selnotro.atwork.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.velbevan.db.service.BaseDao;
import com.velbevan.db.service.dao.OrgRelationshipDao;
import com.velbevan.db.service.dao.OrganizationDao;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OrganizationStore extends BaseDao {

    private static final String TAG = "d";

    private static OrganizationStore INSTANCE = new OrganizationStore();

    private OrganizationStore() {
    }

    public static OrganizationStore getInstance() {
        return INSTANCE;
    }

    public void loadLocalOrganizationsAsync(final Context context, final OrganizationIdsCallback callback) {
        AsyncTask<Void, Void, List<String>> task = new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                return OrganizationDao.getInstance().queryLocalOrgCodes(context);
            }

            @Override
            protected void onPostExecute(List<String> list) {
                // No null check, so a callback is required.
                callback.onSuccess(list);
            }
        };
        task.executeOnExecutor(executor);
    }

    /**
     * Runs both database reads on the calling thread; loadOrganizationsAsync reaches it through
     * loadOrganizationsWithNames inside doInBackground.
     */
    public List<Organization> loadLocalOrganizations(Context context) {
        List<String> orgIds = OrganizationDao.getInstance().queryLocalOrgCodes(context);

        List<Organization> organizationList = OrganizationDao.getInstance().queryOrganizations(orgIds);

        // Sorts in place by Organization's natural ordering, which Collections.sort requires it to
        // define.
        Collections.sort(organizationList);

        return organizationList;
    }

    @SuppressLint("StaticFieldLeak")
    public void loadOrganizationsAsync(final Context context, final OrganizationDao.LocalOrganizationCallback localOrganizationCallback) {
        AsyncTask<Void, Void, List<Organization>> asyncTask = new AsyncTask<Void, Void, List<Organization>>() {
            @Override
            protected List<Organization> doInBackground(Void... params) {
                return loadOrganizationsWithNames(context);
            }

            @Override
            protected void onPostExecute(List<Organization> organizationList) {
                deliverResult(organizationList);
            }

            private void deliverResult(List<Organization> organizationList) {
                // A null callback is allowed; the load still runs and its result is dropped.
                if (localOrganizationCallback == null) {
                    return;
                }
                localOrganizationCallback.onLocalOrganizationCallback(organizationList);
            }
        };

        asyncTask.executeOnExecutor(executor);
    }

    @NonNull
    public List<Organization> loadOrganizationsWithNames(Context context) {
        // The list returned is this same list, with some elements renamed below.
        List<Organization> organizationList = loadLocalOrganizations(context);

        List<String> orgCodeList = new ArrayList<>();
        for (Organization organization : organizationList) {
            orgCodeList.add(organization.mOrgCode);
        }

        // One batched name lookup for all codes instead of one query per organization.
        HashMap<String, String> orgNameMap = OrgRelationshipDao.getInstance().queryOrgNames(orgCodeList);

        for (Organization organization : organizationList) {
            String name = orgNameMap.get(organization.mOrgCode);
            // An empty or missing name keeps the existing mOrgName. Example: map {A: "Sales"} with
            // organizations A and B renames A only.
            if (!StringUtils.isEmpty(name)) {
                organization.mOrgName = name;
            }
        }
        return organizationList;
    }


    public void saveOrganizations(final List<Organization> organizations) {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The Boolean is discarded; no callback reports whether the save worked.
                return OrganizationDao.getInstance().saveOrganizations(organizations);
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    public void saveOrgRelationships(final List<OrgRelationship> orgRelationships) {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return OrgRelationshipDao.getInstance().saveRelationships(orgRelationships);
            }
        };
        asyncTask.executeOnExecutor(executor);
    }

    public void saveOrgRelationshipsByType(final String orgCode, final int type, final List<OrgRelationship> relationships) {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

        @Override
        protected Boolean doInBackground(Void... params) {
            return OrgRelationshipDao.getInstance().saveRelationshipsByType(orgCode, type, relationships);
        }
    };
        asyncTask.executeOnExecutor(executor);
    }

    public void countOrganizations(final String userId, final CountCallback callback) {
        AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // The Integer returned here is auto-unboxed into the int parameter of result in
                // onPostExecute.
                return OrgRelationshipDao.getInstance().countByUser(userId);
            }

            @Override
            protected void onPostExecute(Integer count) {
                // Called without a null check, so a callback is required.
                callback.result(count);
            }

        };
        asyncTask.executeOnExecutor(executor);
    }


    public interface OrganizationIdsCallback {
        void onSuccess(List<String> orgIds);
    }

    public interface CountCallback {
        void result(int count);
    }
}

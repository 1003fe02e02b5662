package com.selnotro.atwork.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user's organizations.
 */
public class OrganizationManager {

    private static final OrganizationManager sInstance = new OrganizationManager();

    public static OrganizationManager getInstance() {
        return sInstance;
    }

    /** Gives the login user's organizations (an empty list when they can't be had) as params[0]. */
    public void queryLoginOrgs(Context context, OnQueryListener listener) {
        String url = String.format(UrlConstantManager.getInstance().getUserOrganizationsUrl(),
                LoginUserInfo.getInstance().getLoginUserId(context),
                LoginUserInfo.getInstance().getLoginUserAccessToken(context));

        new AsyncTask<Void, Void, List<Organization>>() {
            @Override
            protected List<Organization> doInBackground(Void... voids) {
                HttpResult httpResult = HttpRequester.getInstance().get(url);
                OrganizationListResponse response = httpResult.isSuccess() ? ResponseParser.parse(httpResult.result, OrganizationListResponse.class) : null;
                if (null == response || 0 != response.status || null == response.mOrganizations) {
                    return new ArrayList<>();
                }
                return response.mOrganizations;
            }

            @Override
            protected void onPostExecute(List<Organization> organizations) {
                listener.onResult(organizations);
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    public interface OnQueryListener {
        void onResult(Object... params);
    }

    static class OrganizationListResponse extends BasicResponseJSON {
        @SerializedName("result")
        List<Organization> mOrganizations;
    }
}

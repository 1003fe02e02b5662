/*
 * Sends a change to an organization's employee record to the server and reports the outcome
 * through a callback. updateEmployee fills the employee URL pattern with the org code, employee id
 * and the login user's access token, runs the PUT on the shared thread pool, and hands the result
 * back on the main thread. A failure becomes a code and message through OrganizationApi's helpers.
 */
package com.selnotro.atwork.api.sdk.Employee;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.organization.OrganizationApi;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.threadpool.ThreadPoolHolder;

/**
 * The server's employee endpoints.
 */
public class EmployeeApi {

    private static final EmployeeApi sInstance = new EmployeeApi();

    public static EmployeeApi getInstance() {
        return sInstance;
    }

    /** Changes fields of the employee record (body: property to value). */
    @SuppressLint("StaticFieldLeak")
    public void updateEmployee(Context context, String orgCode, String employeeId, String body, EmployeeUpdateCallback callback) {
        // The token is read here, on the caller's thread, so the request carries the login in
        // force when the call is made.
        String url = String.format(UrlConstantManager.getInstance().getOrgEmployeeUrl(), orgCode, employeeId,
                LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                HttpResult result = HttpRequester.getInstance().put(url, body);
                // The parsed body is attached to the same result, so onPostExecute gets the raw
                // reply and the server's answer in one object.
                return result.setResultResponse(ResponseParser.parse(result.result, BasicResponseJSON.class));
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                // onPostExecute runs on the main thread, so either callback method may touch views
                // directly.
                if (result.isRequestSuccess()) {
                    callback.onSuccess();
                } else {
                    // Any failure, from the transport or from the server's status, ends here; only
                    // the code and message reach the caller.
                    callback.onFailure(OrganizationApi.errorCode(result), OrganizationApi.errorMessage(result));
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    public interface EmployeeUpdateCallback {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public interface EmployeeCallback {
        void onSuccess(@NonNull Employee employee);

        void onFailure(int errorCode, String errorMsg);
    }
}

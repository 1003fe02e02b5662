/*
 * Wraps the server's organization endpoints. Each call fills a URL template from
 * UrlConstantManager with its arguments and the login user's access token, sends it through
 * HttpRequester, and stores the body, parsed by parsed(), in the HttpResult's resultResponse.
 * Every call except checkOrgApplying returns only once the request is answered, so callers choose
 * the thread. checkOrgApplying runs its request on the shared thread pool and reports to its
 * listener on the main thread. errorCode and errorMessage turn any failed result into the code and
 * text that the listeners receive.
 */
package com.selnotro.atwork.api.sdk.organization;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.organization.requestModel.QueryRange;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson;
import com.selnotro.atwork.api.sdk.util.ResponseParser;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.threadpool.ThreadPoolHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's organization endpoints. The plain calls run on the calling thread and give the
 * HttpResult with its parsed status in resultResponse.
 */
public class OrganizationApi {

    /**
     * One shared instance, created eagerly; the class holds no state, so all callers can share it.
     */
    private static final OrganizationApi sInstance = new OrganizationApi();

    public static OrganizationApi getInstance() {
        return sInstance;
    }

    /**
     * The token is read again on every call, so a new login is used by the very next request.
     */
    private static String token(Context context) {
        return LoginUserInfo.getInstance().getLoginUserAccessToken(context);
    }

    /**
     * Parses the raw body into the given response type and stores it on the result, which is then
     * returned as it is.
     */
    private static HttpResult parsed(HttpResult result, Class<? extends BasicResponseJSON> type) {
        return result.setResultResponse(ResponseParser.parse(result.result, type));
    }

    /** The node (root: the organization's own id, level 0) with its units and employees within the range. */
    public HttpResult queryOrgTree(Context context, String orgCode, String nodeId, int level, QueryRange range, boolean selectable, boolean employeeOnly) {
        // The arguments must follow the template's placeholder order. A null nodeId becomes ""
        // because String.format would write the text "null" into the URL.
        String url = String.format(UrlConstantManager.getInstance().getOrgTreeUrl(), orgCode, token(context), null == nodeId ? "" : nodeId, level,
                range.getOrgSkip(), range.getOrgLimit(), range.getEmployeeSkip(), range.getEmployeeLimit(), selectable, employeeOnly);
        // Parsed as EmployeesTreeResponseJson, so callers can cast resultResponse to that type.
        return parsed(HttpRequester.getInstance().get(url), EmployeesTreeResponseJson.class);
    }

    /** Every employee in the unit and the units below it, within the range. */
    public HttpResult queryNodeEmployees(Context context, String orgCode, String nodeId, QueryRange range) {
        // Only the employee skip and limit of the range are sent; its unit skip and limit play no
        // part here.
        String url = String.format(UrlConstantManager.getInstance().getOrgNodeEmployeesUrl(), orgCode, nodeId, token(context),
                range.getEmployeeSkip(), range.getEmployeeLimit());
        return parsed(HttpRequester.getInstance().get(url), BasicResponseJSON.class);
    }

    public HttpResult searchEmployees(Context context, String orgCode, String keyword) {
        String url;
        try {
            // The keyword is URL-encoded so that spaces or '&' cannot break the query, e.g. "a
            // b&c" becomes "a+b%26c". UTF-8 is always available, so the checked exception is
            // rethrown as an unchecked one.
            url = String.format(UrlConstantManager.getInstance().getOrgEmployeeSearchUrl(), orgCode, URLEncoder.encode(keyword, "UTF-8"), token(context));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return parsed(HttpRequester.getInstance().get(url), BasicResponseJSON.class);
    }

    /** The login user leaves the organization. */
    public HttpResult quitOrganization(Context context, String orgCode) {
        // The member URL names the login user's own id and is sent as DELETE.
        String url = String.format(UrlConstantManager.getInstance().getOrgMemberUrl(), orgCode,
                LoginUserInfo.getInstance().getLoginUserId(context), token(context));
        return parsed(HttpRequester.getInstance().delete(url), BasicResponseJSON.class);
    }

    /** Invites the users (body: {"user_ids":[...]}) to the organization. */
    public HttpResult invite(Context context, String orgCode, String body) {
        // The body goes out exactly as given, so the caller must build the JSON.
        String url = String.format(UrlConstantManager.getInstance().getOrgInvitationsUrl(), orgCode, token(context));
        return parsed(HttpRequester.getInstance().post(url, body), BasicResponseJSON.class);
    }

    /** Asks for the applications waiting in the organizations the login user manages. */
    @SuppressLint("StaticFieldLeak")
    public void checkOrgApplying(Context context, OnOrgApplyingCheckListener listener) {
        // The URL is built on the calling thread, so the background task captures only the URL and
        // the listener and never holds the Context.
        String url = String.format(UrlConstantManager.getInstance().getOrgApplyingUrl(), LoginUserInfo.getInstance().getLoginUserId(context), token(context));
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                return parsed(HttpRequester.getInstance().get(url), OrgApplyingCheckResponseJson.class);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                // onPostExecute runs on the main thread. A missing result list is turned into an
                // empty list, so onSuccess never receives null.
                if (result.isRequestSuccess()) {
                    List<OrgApplyingCheckResponseJson.OrgApplyingInfo> infos = ((OrgApplyingCheckResponseJson) result.resultResponse).result;
                    listener.onSuccess(null == infos ? new ArrayList<>() : infos);
                } else {
                    listener.onFail(errorCode(result), errorMessage(result));
                }
            }
        }.executeOnExecutor(ThreadPoolHolder.getExecutor());
    }

    /** The server's status for a failed request, -1 when none answered. */
    public static int errorCode(HttpResult result) {
        // -1 means there is no parsed reply, for example after a connection error or an unparsable
        // body.
        return null == result.resultResponse ? -1 : result.resultResponse.status;
    }

    public static String errorMessage(HttpResult result) {
        // Without a parsed reply, the transport's error text is used in place of the server's
        // message.
        return null == result.resultResponse ? result.error : result.resultResponse.message;
    }

    public interface OrganizationTreeCallback {
        void onSuccess(List<EmployeesTreeResponseJson.Organization> organizations);

        void onFailure(int errorCode, String errorMsg);
    }

    public interface EmployeeListCallback {
        void onSuccess(List<Employee> employees);

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * Exactly one of its methods is called per checkOrgApplying call, on the main thread.
     */
    public interface OnOrgApplyingCheckListener {
        void onSuccess(List<OrgApplyingCheckResponseJson.OrgApplyingInfo> infos);

        void onFail(int errorCode, String errorMsg);
    }
}

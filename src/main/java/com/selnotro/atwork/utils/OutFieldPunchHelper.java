/*
 * Schedules and sends out-field punches for the logged-in user's organizations.
 * requestPunchForOrgs and requestReceiverPunch both query login orgs asynchronously and read each
 * org's stored start and end from AgreementSettings. Orgs with both values set go to
 * AlarmScheduler, either as a start–end range or as one receiver alarm at the start.
 * reportOutFieldPunch gets a ticket, waits on a pool thread for an AMap location, retries with a
 * new ticket when none arrives, and posts the punch as JSON. A -1 result clears the interval and
 * reschedules the receiver, and the static retryCount is shared by every call.
 */
package com.selnotro.atwork.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velbevan.threadpool.ThreadPoolHolder;
import com.velbevan.workplus.amap.AMapLocationHelper;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.app.AppAsyncNetService;
import com.selnotro.atwork.api.sdk.cordova.CordovaAsyncNetService;
import com.selnotro.atwork.infrastructure.model.cordova.location.GetLocationRequest;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.shared.AgreementSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.AtworkDebugLogger;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.modules.app.model.OutFieldPunchRequest;
import com.selnotro.atwork.services.receivers.OutFieldPunchReceiver;
import com.selnotro.atwork.services.support.AlarmScheduler;
import com.google.gson.Gson;

import java.util.List;

public class OutFieldPunchHelper {

    /**
     * The whole stored start–end range for one org is handed to AlarmScheduler; the same start
     * value is what schedulePunchReceiver takes as minuteTime.
     */
    public static void scheduleOutFieldPunch(Context context, String organizationId, int start, int end) {
        AlarmScheduler.scheduleOutFieldAlarms(context, organizationId, start, end);
    }

    /**
     * The intent targets OutFieldPunchReceiver and carries the org id under the extra key
     * out_field_org_id; a single alarm is set at minuteTime.
     */
    public static void schedulePunchReceiver(Context context, String organizationId, int minuteTime) {
        Intent intent = new Intent(context, OutFieldPunchReceiver.class);
        intent.putExtra("out_field_org_id", organizationId);
        AlarmScheduler.scheduleReceiverAlarm(context, intent, minuteTime);
    }

    /**
     * Without an access token nothing is queried or scheduled.
     */
    public static void requestPunchForOrgs(Context context) {
        if (TextUtils.isEmpty(LoginUserInfo.getInstance().getLoginUserAccessToken(context))) {
            return;
        }

        // The org list arrives in params[0] through an unchecked cast; a null or empty list ends
        // the callback with nothing scheduled.
        OrganizationManager.getInstance().queryLoginOrgs(context, (params) -> {
            List<Organization> organizations = (List<Organization>) params[0];

            if (CollectionUtils.isEmpty(organizations)) {
                return;
            }

            for (Organization organization : organizations) {
                if (null == organization) {
                    continue;
                }

                // Settings are keyed by mOrgCode, which is also the value passed on as the org id.
                int start = AgreementSettings.getInstance().getOutFieldStart(context, organization.mOrgCode);
                int end = AgreementSettings.getInstance().getOutFieldEnd(context, organization.mOrgCode);


                // -1 marks a missing bound, and an org missing either one gets no alarms; for
                // example start 540 with end -1 is skipped.
                if(start == -1 || end == -1) {
                    continue;
                }

                scheduleOutFieldPunch(context, organization.mOrgCode, start, end);
            }

        });
    }

    /**
     * Unlike requestPunchForOrgs, this path does not check the access token before querying orgs.
     */
    public static void requestReceiverPunch(Context context) {
        OrganizationManager.getInstance().queryLoginOrgs(context, (params) -> {
            List<Organization> organizations = (List<Organization>) params[0];

            if (CollectionUtils.isEmpty(organizations)) {
                return;
            }

            for (Organization organization : organizations) {
                if (null == organization) {
                    continue;
                }

                int start = AgreementSettings.getInstance().getOutFieldStart(context, organization.mOrgCode);
                int end = AgreementSettings.getInstance().getOutFieldEnd(context, organization.mOrgCode);


                if(start == -1 || end == -1) {
                    continue;
                }

                // Only start is used as the alarm minute; end is read just for the -1 check above.
                schedulePunchReceiver(context, organization.mOrgCode, start);
            }

        });
    }

    /**
     * With both bounds removed, later passes of the two request methods skip this org until new
     * values are stored.
     */
    public static void resetPunchSettings(Context context, String orgId) {
        AgreementSettings.getInstance().removeOutFieldEnd(context, orgId);
        AgreementSettings.getInstance().removeOutFieldStart(context, orgId);
    }

    public static void reportOutFieldPunch(Context context, String orgCode, IntervalType type, AppAsyncNetService.OnOutFieldIntervalListener callback) {
        // Public entry point; every punch begins with retries at 0.
        reportOutFieldPunch(context, orgCode, type, callback, 0);
    }

    private static void reportOutFieldPunch(Context context, String orgCode, IntervalType type, AppAsyncNetService.OnOutFieldIntervalListener callback, int retries) {
        CordovaAsyncNetService agreementApi = new CordovaAsyncNetService(context);
        // The ticket request comes first; the location wait and post then run on
        // ThreadPoolHolder's executor, so the sleeping loop stays on a pool thread.
        agreementApi.requestTicket(new CordovaAsyncNetService.OnTicketListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onSuccess(String ticket) {

                // An empty ticket reports -1 to the callback without locating or posting.
                if (TextUtils.isEmpty(ticket)) {
                    if (null != callback) {
                        callback.onOutFieldInterval(-1);
                    }

                    return;
                }

                new AsyncTask<Void, Void, Void>() {


                    @Override
                    protected Void doInBackground(Void... voids) {

                        AMapLocationHelper instance = AMapLocationHelper.getInstance();
                        // A DEFAULT location request is started, and the loop below polls
                        // hasLocation instead of waiting for a callback.
                        instance.startLocation(context, GetLocationRequest.LocationType.DEFAULT);

                        int count = 0;

                        // wait up to about 15 seconds for a location
                        while(!instance.hasLocation() ) {
                            // An interrupt is caught and printed, and the wait carries on.
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            count++;

                            // count is checked after each 500 ms sleep, so the loop stops after at
                            // most 31 sleeps, roughly 15.5 seconds.
                            if(count > 30) {
                                break;
                            }
                        }


                        if(!instance.hasLocation() ) {


                            // retries is counted per punch and passed to each attempt. With a limit
                            // of 2, one punch makes at most three attempts, each fetching a new
                            // ticket. After that the post goes out with whatever location fields
                            // the helper holds.
                            if (retries < 2) {
                                AtworkDebugLogger.e(OutFieldPunchHelper.class.getName(), "request location fail retrying...");

                                retryCount++;
                                // The recursive call starts a fresh ticket request, and this task
                                // returns without posting, so the callback hears only from the
                                // last attempt.
                                reportOutFieldPunch(context, orgCode, type, callback, retries + 1);
                                return null;
                            }

                        }


                        // From here the request is built even when hasLocation is still false on
                        // the final attempt.
                        AppAsyncNetService appApi = new AppAsyncNetService(context);
                        String urlParams = ApiConfig.getInstance().getOutFieldPunchUrl();
                        OutFieldPunchRequest requestData = new OutFieldPunchRequest();
                        requestData.mDomainId = AppConfig.DOMAIN_ID;
                        requestData.mTicket = ticket;
                        requestData.mOrgId = orgCode;
                        requestData.mUserId = LoginUserInfo.getInstance().getLoginUserId(context);

                        // Coordinates, address and aoiName are read straight from the helper's
                        // fields at this moment.
                        requestData.mLatitude = instance.latitude;
                        requestData.mLongitude = instance.longitude;
                        requestData.mAddress = instance.address;

                        requestData.mName = instance.aoiName;
                        // The type is sent as its lowercase string value.
                        requestData.mType = type.toStringValue();
                        String details = new Gson().toJson(requestData);
                        appApi.postOutFieldPunch(urlParams, details, resultCode -> {

                            if (resultCode == -1) {
                                // On -1 the org's interval is stored as -1 and a receiver alarm is
                                // set at its stored start; this intent carries no out_field_org_id
                                // extra.
                                AgreementSettings.getInstance().setOutFieldInterval(context, orgCode, -1);
                                AlarmScheduler.scheduleReceiverAlarm(context, new Intent(context, OutFieldPunchReceiver.class),
                                        AgreementSettings.getInstance().getOutFieldStart(context, orgCode));
                            }

                            // The callback runs after the settings update, so a listener reading
                            // them sees the -1 already stored.
                            if (null != callback) {
                                callback.onOutFieldInterval(resultCode);
                            }

                            // retryCount only tallies the retries made until a post returns; each
                            // punch counts its own retries.
                            retryCount = 0;
                        });
                        return null;
                    }
                }.executeOnExecutor(ThreadPoolHolder.getExecutor());

            }

            // The body is empty, so a failed ticket request neither calls the callback nor
            // retries.
            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });

    }

    /**
     * Public static counter shared by every punch in progress; it rises on each location retry and
     * drops to 0 when any post returns.
     */
    public static int retryCount;

    /**
     * Each constant's toStringValue returns its own name in lowercase, which is what goes into
     * mType.
     */
    public enum IntervalType {
        start {
            @Override
            public String toStringValue() {
                return "start";
            }
        },

        normal {
            @Override
            public String toStringValue() {
                return "normal";
            }
        },

        end {
            @Override
            public String toStringValue() {
                return "end";
            }
        };

        public abstract String toStringValue();




    }



}

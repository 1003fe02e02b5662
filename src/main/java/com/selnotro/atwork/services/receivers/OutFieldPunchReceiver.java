package com.selnotro.atwork.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.utils.OutFieldPunchHelper;

/**
 * Woken by AlarmScheduler: reports a field check-in for the org, or, when the alarm names no org,
 * schedules the check-ins of all the login user's orgs again.
 */
public class OutFieldPunchReceiver extends BroadcastReceiver {

    public static final String DATA_ORG_ID = "out_field_org_id";
    public static final String DATA_TYPE = "out_field_type";

    @Override
    public void onReceive(Context context, Intent intent) {
        String orgId = intent.getStringExtra(DATA_ORG_ID);
        if (null == orgId) {
            OutFieldPunchHelper.requestReceiverPunch(context);
            return;
        }
        String type = intent.getStringExtra(DATA_TYPE);
        OutFieldPunchHelper.reportOutFieldPunch(context, orgId,
                null == type ? OutFieldPunchHelper.IntervalType.normal : OutFieldPunchHelper.IntervalType.valueOf(type), null);
    }
}

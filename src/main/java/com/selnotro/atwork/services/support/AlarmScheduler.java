/*
 * Schedules alarms that wake the device and deliver a broadcast to OutFieldPunchReceiver, carrying
 * an org id and an interval type. scheduleOutFieldAlarms builds one intent for the start and one
 * for the end, then passes each to scheduleReceiverAlarm. scheduleReceiverAlarm turns a minute of
 * the day into the next wall-clock instant of that minute and registers it with AlarmManager.
 */
package com.selnotro.atwork.services.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.services.receivers.OutFieldPunchReceiver;
import com.selnotro.atwork.utils.OutFieldPunchHelper;

import java.util.Calendar;

/**
 * Wakes OutFieldPunchReceiver at a minute of the day (the next time that minute comes).
 */
public class AlarmScheduler {

    /**
     * start and end are minutes after midnight, e.g. 510 for 08:30. The two request codes hash
     * different strings, org id plus "start" versus plus "end".
     */
    public static void scheduleOutFieldAlarms(Context context, String organizationId, int start, int end) {
        scheduleReceiverAlarm(context, punchIntent(context, organizationId, OutFieldPunchHelper.IntervalType.start), start);
        scheduleReceiverAlarm(context, punchIntent(context, organizationId, OutFieldPunchHelper.IntervalType.end), end);
    }

    private static Intent punchIntent(Context context, String organizationId, OutFieldPunchHelper.IntervalType type) {
        return new Intent(context, OutFieldPunchReceiver.class)
                .putExtra(OutFieldPunchReceiver.DATA_ORG_ID, organizationId)
                .putExtra(OutFieldPunchReceiver.DATA_TYPE, type.name());
    }

    public static void scheduleReceiverAlarm(Context context, Intent intent, int minuteTime) {
        Calendar at = Calendar.getInstance();
        // For 510, the hour is 510 / 60 = 8 and the minute is 510 % 60 = 30, set on today's date.
        at.set(Calendar.HOUR_OF_DAY, minuteTime / 60);
        at.set(Calendar.MINUTE, minuteTime % 60);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Using <= means a time equal to now also moves to tomorrow. The step adds a calendar day
        // rather than 24 hours, so the wall-clock time is kept.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        // one alarm per org and type: a new schedule replaces the old one
        int requestCode = (intent.getStringExtra(OutFieldPunchReceiver.DATA_ORG_ID) + intent.getStringExtra(OutFieldPunchReceiver.DATA_TYPE)).hashCode();
        // FLAG_UPDATE_CURRENT puts the new extras into an existing matching PendingIntent.
        // FLAG_IMMUTABLE stops the receiver side from altering the intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Setting the same PendingIntent again replaces the alarm already registered for it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), pendingIntent);
    }
}

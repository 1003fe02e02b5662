/*
 * Groups the calendar plugin contract with the listener and callback types it uses. IUCCalendar is
 * set up with init and torn down with release, and between them it queries, checks, adds and
 * deletes events. Several listener interfaces declare no methods, so they serve only as type
 * markers here.
 */
package com.selnotro.atwork.infrastructure.plugin;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.calendar.CalendarEvent;

public class UCCalendarPlugin {
    public interface IUCCalendar extends Plugin {

        public void init(Context context);

        public void release(Context context);

        /**
         * The outcome arrives later as an int code through CalendarStatusCallback, not as a return
         * value.
         */
        public void queryEvents(String dateStr, CalendarStatusCallback statusCallback);

        public void checkEvent(String eventId);

        public void addEvent(Context context, int year, String from, String to, CalendarAddListener calendarAddListener);

        public void registerListener(CalendarEventListener calendarEventListener);

        public void refresh();

        /**
         * Deletion takes the event id together with an extra string value and reports through its
         * listener.
         */
        public void deleteEvents(String eventId, String exValue, CalendarDeleteListener calendarDeleteListener);
    }

    public interface CalendarEventListener {
    }

    public interface CalendarAddListener {
    }

    public interface CalendarDeleteListener {
    }

    public interface CalendarStatusCallback {
        void onStatus(int i);
    }

    /**
     * Delivers either a CalendarEvent on success or an int code through onError.
     */
    public interface CalendarResultCallback {
        void onEvent(CalendarEvent calendarEvent);

        void onError(int i);
    }
}

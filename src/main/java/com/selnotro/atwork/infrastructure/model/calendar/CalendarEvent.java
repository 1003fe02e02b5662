package com.selnotro.atwork.infrastructure.model.calendar;

/** One event of the calendar plugin. */
public class CalendarEvent {

    public String mEventId;

    public String mTitle;

    /** Start and end, milliseconds since the epoch. */
    public long mStart;

    public long mEnd;
}

package com.selnotro.atwork.infrastructure.model.meeting;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.modules.meeting.util.MeetingHelper;

/** A page's request to join a meeting by its number. */
public class JoinMeetingParams {

    @SerializedName("meeting_no")
    public String mMeetingNo;

    @SerializedName("password")
    public String mPassword;

    /** Opens the meeting app in this meeting. */
    public void join(Activity activity) {
        MeetingHelper.open(activity, MeetingHelper.buildResult(this));
    }
}

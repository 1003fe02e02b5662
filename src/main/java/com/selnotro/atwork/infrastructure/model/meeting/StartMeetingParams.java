package com.selnotro.atwork.infrastructure.model.meeting;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.modules.meeting.util.MeetingHelper;

import java.util.List;

/** A page's request to start a meeting: its topic and whom to invite. */
public class StartMeetingParams {

    @SerializedName("topic")
    public String mTopic;

    @SerializedName("participants")
    public List<String> mParticipants;

    /** Opens the meeting app with this meeting. */
    public void start(Activity activity) {
        MeetingHelper.open(activity, MeetingHelper.buildResult(this));
    }
}

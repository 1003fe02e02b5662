/*
 * Builds "umeeting" links that start or join a meeting as the logged-in user, and opens them with
 * whatever app handles that scheme. Both build methods begin with base, which puts the action in
 * the authority and the login user's id as the first query parameter. open only logs when no app
 * can take the link.
 */
package com.selnotro.atwork.modules.meeting.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.meeting.JoinMeetingParams;
import com.selnotro.atwork.infrastructure.model.meeting.StartMeetingParams;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.Logger;

/**
 * Meetings run in the meeting app; this builds the link that opens it for the login user.
 */
public class MeetingHelper {

    public static final String SCHEME = "umeeting";

    public static String buildResult(StartMeetingParams params) {
        Uri.Builder builder = base("start", params.mTopic);
        if (null != params.mParticipants) {
            for (String participant : params.mParticipants) {
                builder.appendQueryParameter("participant", participant);
            }
        }
        return builder.build().toString();
    }

    public static String buildResult(JoinMeetingParams params) {
        // A join link carries no topic, so base gets null; the password follows the meeting number
        // only when it is set.
        Uri.Builder builder = base("join", null).appendQueryParameter("meeting_no", params.mMeetingNo);
        if (null != params.mPassword) {
            builder.appendQueryParameter("password", params.mPassword);
        }
        return builder.build().toString();
    }

    private static Uri.Builder base(String action, String topic) {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority(action)
                .appendQueryParameter("user_id", LoginUserInfo.getInstance().getLoginUserId(
                        AtworkApplication.baseContext));
        if (null != topic) {
            builder.appendQueryParameter("topic", topic);
        }
        return builder;
    }

    /** Starts the meeting app on the link; without one installed, nothing opens. */
    public static void open(Activity activity, String link) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Logger.e("meeting", "no meeting app for " + link);
        }
    }
}

/*
 * Loads the avatar for a meeting session; every session gets the same built-in meeting icon, and
 * the session argument is not read.
 */
package com.selnotro.atwork.modules.meeting.helper;

import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;

/**
 * The avatar of a VoIP meeting's session.
 */
public class MeetingAvatarHelper {

    public static void loadAvatar(Session session, ImageView imageView) {
        imageView.setImageResource(R.mipmap.icon_meeting_avatar);
    }
}

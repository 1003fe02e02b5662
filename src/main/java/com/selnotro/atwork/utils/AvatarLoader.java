package com.selnotro.atwork.utils;

import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;

/**
 * Shows a user's avatar. The avatar images live in the media center, which the stand-in server
 * does not serve, so every user shows the default avatar; the user id is kept as the view's
 * content description.
 */
public class AvatarLoader {

    public static void loadAvatar(ImageView imageView, String userId, String domainId, boolean isCircle, boolean isMine) {
        imageView.setImageResource(R.mipmap.default_avatar);
        imageView.setContentDescription(userId);
    }

    /** A discussion, service app or user session's avatar, by the session's kind. */
    public static void displaySessionAvatar(ImageView imageView, Session session, boolean isCircle, boolean isMine) {
        if (SessionType.User == session.type) {
            loadAvatar(imageView, session.identifier, session.mDomainId, isCircle, isMine);
            return;
        }
        imageView.setImageResource(SessionType.Discussion == session.type ? R.mipmap.default_group_avatar : R.mipmap.default_app_avatar);
        imageView.setContentDescription(session.identifier);
    }

    /** An avatar given by its URL. */
    public static void displayUrlAvatar(String url, ImageView imageView, boolean isCircle, boolean isMine) {
        imageView.setImageResource(R.mipmap.default_avatar);
        imageView.setContentDescription(url);
    }

    /** A discussion's avatar. */
    public static void loadAvatar(ImageView imageView, String discussionId, boolean isCircle, boolean isMine) {
        imageView.setImageResource(R.mipmap.default_group_avatar);
        imageView.setContentDescription(discussionId);
    }
}

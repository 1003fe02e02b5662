/*
 * Parses a "BING" message into a voice or text bing and keeps its receivers, links and
 * attachments. getBingPostMessageFromJson picks the subclass from bing_type, fills its body
 * fields, then reads the shared chat envelope and the bing's own fields. Each list comes through
 * the list helper, so a missing key leaves that list empty. isSelfInGroup then checks the
 * receivers against the login user.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A bing post: the urgent message itself, sent to users or to a discussion, with its receivers,
 * links and attachments.
 */
public class BingPostMessage extends ChatPostMessage {

    public String mBingId;

    public String mOrgCode;

    public String mMyNameInDiscussion;

    public String mOriginalMessageId;

    public List<BingMember> mMemberList = new ArrayList<>();

    public List<BingHyperlink> mLinkList = new ArrayList<>();

    public List<BingAttachment> mAttachList = new ArrayList<>();

    /** The sessions list's line for a bing sent in a chat. */
    @Override
    public String getSessionShowTitle() {
        return "[Bing]";
    }

    /** A discussion bing goes to the discussion: its id is the receiver. */
    public String getDiscussionId() {
        return to;
    }

    /**
     * True when any receiver is the login user; an empty or null member list gives false.
     */
    public boolean isSelfInGroup(Context context) {
        if (!CollectionUtils.isEmpty(mMemberList)) {
            for (BingMember member : mMemberList) {
                if (User.isCurrentUser(context, member.mUserId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A "BING" message: the body names the bing (bing_id, bing_type BING_TEXT or BING_VOICE),
     * its text or voice, its members, links and attachments.
     */
    public static BingPostMessage getBingPostMessageFromJson(Map<String, Object> m) {
        Map<String, Object> body = (Map<String, Object>) m.get("body");
        BingPostMessage post;
        // Only BING_VOICE yields a voice bing. A missing or other bing_type, or even a missing
        // body, gives a text bing, so a message without a body becomes an empty text bing.
        if ("BING_VOICE".equals(getString(body, "bing_type"))) {
            BingVoiceMessage voice = new BingVoiceMessage();
            voice.mMediaId = getString(body, "media_id");
            // The duration is narrowed to int for display in seconds.
            voice.mDuration = (int) getLong(body, "duration");
            post = voice;
        } else {
            BingTextMessage text = new BingTextMessage();
            text.mContent = getString(body, "content");
            post = text;
        }
        // The envelope and chat fields are read onto the instance already chosen, so the subclass
        // fields set above remain; this call returns early without touching them when the body is
        // missing.
        post.initChatTypeMessageValue(m);
        post.mBingId = getString(body, "bing_id");
        post.mOrgCode = getString(body, "org_code");
        post.mFavorite = getBoolean(body, "favorite");
        // The helper returns an empty list for a missing key, so each loop then runs zero times.
        for (Map<String, Object> item : list(body, "members")) {
            BingMember member = new BingMember();
            member.mUserId = getString(item, "user_id");
            member.mDomainId = getString(item, "domain_id");
            member.mName = getString(item, "name");
            post.mMemberList.add(member);
        }
        for (Map<String, Object> item : list(body, "hyperlinks")) {
            BingHyperlink link = new BingHyperlink();
            link.mUrl = getString(item, "url");
            link.mTitle = getString(item, "title");
            link.mSummary = getString(item, "summary");
            link.mCoverUrl = getString(item, "cover_url");
            post.mLinkList.add(link);
        }
        for (Map<String, Object> item : list(body, "attachments")) {
            // Parsed attachments carry no local path and keep the default SENDED status.
            BingAttachment attachment = new BingAttachment();
            attachment.mMediaId = getString(item, "media_id");
            attachment.mName = getString(item, "name");
            attachment.mFileSize = getLong(item, "size");
            attachment.mFileType = getString(item, "file_type");
            post.mAttachList.add(attachment);
        }
        return post;
    }

    /**
     * Yields the value under key when it is a list and an empty list otherwise; its items are
     * assumed to be maps.
     */
    private static List<Map<String, Object>> list(Map<String, Object> body, String key) {
        Object value = null == body ? null : body.get(key);
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }

    /** The login user starred the bing. */
    public boolean mFavorite;
}

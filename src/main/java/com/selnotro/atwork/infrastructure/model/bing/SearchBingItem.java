/*
 * Wraps a found message as a search-result row. One of the two from methods must be called first,
 * because every getter reads mMessage and would fail on null. The sender id, domain and time come
 * from the message. The title is the message text as BingMessageFormatter renders it, and it is
 * reused as the pinyin key.
 */
package com.selnotro.atwork.infrastructure.model.bing;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.modules.bing.util.BingMessageFormatter;

/**
 * A bing or a bing reply found by a search; a reply's bing is the one it was sent in.
 */
public class SearchBingItem implements ShowListItem {

    public String mBingId;

    public ChatPostMessage mMessage;

    public void fromBingMessage(BingPostMessage message) {
        mBingId = message.mBingId;
        mMessage = message;
    }

    /**
     * For a reply, the message's recipient (to) is taken as the bing id, since the reply was sent
     * in that bing.
     */
    public void fromChatMessage(ChatPostMessage message) {
        mBingId = message.to;
        mMessage = message;
    }

    public String getBingId() {
        return mBingId;
    }

    public String getId() {
        return mMessage.from;
    }

    public String getDomainId() {
        return mMessage.mFromDomain;
    }

    public long getTime() {
        return mMessage.deliveryTime;
    }

    /** The discussion a discussion bing was sent in, else null. */
    public String getDiscussionId() {
        // Only a bing message addressed to a Discussion participant yields an id; replies and
        // one-to-one bings give null.
        if (mMessage instanceof BingPostMessage && com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.Discussion == mMessage.mToType) {
            return mMessage.to;
        }
        return null;
    }

    @Override
    public String getTitle() {
        return BingMessageFormatter.getContent(mMessage);
    }

    @Override
    public String getTitlePinyin() {
        return getTitle();
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public boolean isSelect() {
        return false;
    }

    @Override
    public void select(boolean select) {
    }

    @Override
    public void select() {
    }
}

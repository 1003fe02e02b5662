package com.selnotro.atwork.infrastructure.model.bing;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;

/**
 * A bing or a bing reply found by a search; a reply's bing is the one it was sent in.
 */
public class SearchBingItem {

    public String mBingId;

    public ChatPostMessage mMessage;

    public void fromBingMessage(BingPostMessage message) {
        mBingId = message.mBingId;
        mMessage = message;
    }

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
}

package com.selnotro.atwork.infrastructure.newmessage.post.bing;

/**
 * A bing whose body is a voice recording kept on the media server.
 */
public class BingVoiceMessage extends BingPostMessage {

    public String mMediaId;

    public int mDuration;

    /** The duration as shown beside a voice bing, e.g. 12". */
    public String getShowDuration() {
        return mDuration + "\"";
    }
}

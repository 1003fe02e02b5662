package com.selnotro.atwork.infrastructure.newmessage.post.event;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A bing reply was recalled: the ids of the recalled replies in the bing mBingId.
 */
public class BingUndoEventMessage extends PostTypeMessage {

    public String mBingId;

    public List<String> mEnvIds = new ArrayList<>();
}

package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import java.io.Serializable;

/**
 * A file or image attached to a bing: its media id on the server, and while uploading the local
 * path and the upload's message id.
 */
public class BingAttachment implements BingItem, Serializable {

    public String mMediaId;

    public String mName;

    public long mSize;

    public String mPath;

    public String mMsgId;
}

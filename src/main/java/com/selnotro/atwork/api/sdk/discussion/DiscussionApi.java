package com.selnotro.atwork.api.sdk.discussion;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import java.util.List;

/**
 * The server's discussion (group chat) endpoints; this part holds the callbacks the stores use.
 */
public class DiscussionApi {

    private static final DiscussionApi sInstance = new DiscussionApi();

    public static DiscussionApi getInstance() {
        return sInstance;
    }

    public interface DiscussionListCallback {
        void onDiscussionSuccess(List<Discussion> discussions);
    }

    /** One discussion, or the error of the query. */
    public interface DiscussionCallback2 {
        void onSuccess(@android.support.annotation.NonNull Discussion discussion);

        void onFail(int errorCode, String errorMsg);
    }
}

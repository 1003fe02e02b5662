package com.selnotro.atwork.api.sdk.discussion;

import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

/**
 * Callbacks of the asynchronous discussion requests.
 */
public class DiscussionAsyncNetService {

    /** One discussion, or why it could not be had. */
    public interface DiscussionCallback2 {
        void onSuccess(@NonNull Discussion discussion);

        void onError(int errorCode, String errorMsg);
    }
}

/*
 * Callback shapes for dropbox requests: one receives a list of dropbox items, the other a list of
 * page URLs, and only the second one's failure also carries a message.
 */
package com.selnotro.atwork.api.sdk.dropbox;

import com.selnotro.atwork.infrastructure.model.Dropbox;

import java.util.List;

/**
 * Results of the dropbox requests.
 */
public class DropboxCallbacks {

    public interface DropboxListCallback {
        void onSuccess(List<Dropbox> dropboxList);

        void onFailure(int errorCode);
    }

    public interface TranslateListCallback {
        void onSuccess(List<String> pageUrls);

        void onFailure(int errorCode, String errorMsg);
    }
}

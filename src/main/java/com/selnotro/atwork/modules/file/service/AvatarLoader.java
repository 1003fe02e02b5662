package com.selnotro.atwork.modules.file.service;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * Looks up the login user's own devices ("My devices") for the search screen. This build keeps no
 * device list, so a search finds none and answers null.
 */
public class AvatarLoader {

    public static final AvatarLoader instance = new AvatarLoader();

    public void search(String requestId, String keyword, DeviceSearchCallback callback) {
        callback.onResult(requestId, null);
    }

    public interface DeviceSearchCallback {
        void onResult(String requestId, ShowListItem device);
    }
}

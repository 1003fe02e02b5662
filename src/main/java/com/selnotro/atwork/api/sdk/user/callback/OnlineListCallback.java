package com.selnotro.atwork.api.sdk.user.callback;

import java.util.List;

/**
 * Gets the ids found online.
 */
public interface OnlineListCallback {
    void onOnlineList(List<String> onlineIds);
}

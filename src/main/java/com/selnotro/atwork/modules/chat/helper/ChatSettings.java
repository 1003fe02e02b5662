package com.selnotro.atwork.modules.chat.helper;

import com.selnotro.atwork.infrastructure.support.AppConfig;

/**
 * What the chats of this build allow with their files.
 */
public class ChatSettings {

    public static final ChatSettings sInstance = new ChatSettings();

    /** A file of the session may be saved into the user's dropbox: the build has the dropbox and allows saving into it. */
    public boolean isSaveToDropboxAllowed(String sessionId) {
        return AppConfig.dropboxEnabled && AppConfig.dropboxSaveEnabled;
    }
}

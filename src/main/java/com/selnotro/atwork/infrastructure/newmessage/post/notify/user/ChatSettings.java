/*
 * Builds a ChatSettings from an already parsed JSON map by reading the nested "chat_settings"
 * object and its assistant flag through ChatPostMessage.getBoolean, while the Gson annotations
 * name the same keys.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.notify.user;

import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ChatSettings {
    @SerializedName("chat_assistant_enabled")
    public boolean chatAssistantEnabled = false;

    @Nullable
    protected static ChatSettings fromJson(Map<String, Object> m) {
        // Returns null when the key is absent, so a missing object reaches callers as null, not as
        // a default instance with the flag false.
        if (m.containsKey("chat_settings")) {
            ChatSettings chatSettings = new ChatSettings();
            Map<String, Object> chatSettingsMap = (Map<String, Object>) m.get("chat_settings");
            chatSettings.chatAssistantEnabled = ChatPostMessage.getBoolean(chatSettingsMap, "chat_assistant_enabled");

            return chatSettings;
        }

        return null;
    }
}

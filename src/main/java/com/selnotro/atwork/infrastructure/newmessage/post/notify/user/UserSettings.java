/*
 * Turns the "user_settings" object of a parsed map into a UserSettings, delegating the chat part
 * to ChatSettings.fromJson and reading modify_time through ChatPostMessage.getLong.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.notify.user;

import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class UserSettings {
    @SerializedName("chat_settings")
    public ChatSettings chatSettings;
    @SerializedName("modify_time")
    public long modifyTime;

    @Nullable
    public static UserSettings fromJson(Map<String, Object> m) {
        // The instance is created up front, so a map without "user_settings" still yields a
        // non-null object with chatSettings null and modifyTime 0.
        UserSettings userSettings = new UserSettings();

        if (m.containsKey("user_settings")) {
            Map<String, Object> userSettingMap = (Map<String, Object>) m.get("user_settings");
            // May be null when the nested map has no "chat_settings".
            userSettings.chatSettings = ChatSettings.fromJson(userSettingMap);
            userSettings.modifyTime = ChatPostMessage.getLong(userSettingMap, "modify_time");
        }

        return userSettings;
    }
}

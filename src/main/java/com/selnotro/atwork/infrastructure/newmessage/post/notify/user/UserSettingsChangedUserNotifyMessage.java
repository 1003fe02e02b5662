/*
 * Builds the notify message for changed user settings: common post fields are filled first, then
 * the settings are parsed from the message body.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.notify.user;

import java.util.Map;

public class UserSettingsChangedUserNotifyMessage extends UserNotifyMessage {
    public UserSettings userSettings;

    public static UserSettingsChangedUserNotifyMessage getUserSettingChangedUserNotifyMessageFromJson(Map<String, Object> m) {
        UserSettingsChangedUserNotifyMessage object = new UserSettingsChangedUserNotifyMessage();
        object.pareInfo(m);

        return object;
    }

    protected void pareInfo(Map<String, Object> m) {
        initPostTypeMessageValue(m);
        // The map must carry a "body" map, since UserSettings.fromJson reads keys from it without
        // a null check.
        userSettings = UserSettings.fromJson((Map<String, Object>) m.get("body"));
    }
}

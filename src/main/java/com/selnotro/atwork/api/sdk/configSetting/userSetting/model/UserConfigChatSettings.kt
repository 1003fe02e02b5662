/*
 * Chat preferences mapped by Gson, with the assistant flag true unless set otherwise.
 */
package com.selnotro.atwork.api.sdk.configSetting.userSetting.model

import com.google.gson.annotations.SerializedName

data class UserConfigChatSettings(
    @SerializedName("chat_assistant_enabled")
    var chatAssistantEnabled: Boolean = true

)

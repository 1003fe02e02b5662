/*
 * Settings body that Gson reads and writes, where chat_settings may stay null.
 */
package com.selnotro.atwork.api.sdk.configSetting.userSetting.model

import com.google.gson.annotations.SerializedName

data class UserConfigSettings(
    @SerializedName("chat_settings")
    var chatSetting: UserConfigChatSettings? = null

)

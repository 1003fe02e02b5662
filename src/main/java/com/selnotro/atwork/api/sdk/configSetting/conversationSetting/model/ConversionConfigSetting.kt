/*
 * Gson model of one conversation's settings, identified by its participant and carrying three
 * optional flags.
 */
package com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so an instance can exist with any field absent.
 */
open class ConversionConfigSetting(
        @SerializedName("participant")
        var participant: ConversionConfigSettingParticipant? = null,

        @SerializedName("sticky_enabled")
        var stickyEnabled: Boolean? = null, //用于置顶对话

        @SerializedName("notify_enabled")
        var notifyEnabled: Boolean? = null, //用于消息免打扰

        @SerializedName("weixin_sync_enabled")
        var weixinSyncEnabled: Boolean? = null //是否同步到微信
)

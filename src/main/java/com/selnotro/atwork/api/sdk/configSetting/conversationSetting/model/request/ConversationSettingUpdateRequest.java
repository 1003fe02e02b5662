package com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model.request;

import com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model.ConversionConfigSetting;

/**
 * The conversation settings to change; only those set are sent.
 */
public class ConversationSettingUpdateRequest extends ConversionConfigSetting {
}

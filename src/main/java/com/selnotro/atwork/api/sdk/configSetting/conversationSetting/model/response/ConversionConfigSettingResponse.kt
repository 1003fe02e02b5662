/*
 * Response envelope for a single conversation's settings: the BasicResponseJSON fields plus a
 * nullable result holding one ConversionConfigSetting.
 */
package com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model.response

import com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model.ConversionConfigSetting
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON
import com.google.gson.annotations.SerializedName

data class ConversionConfigSettingResponse(@SerializedName("result") val result: ConversionConfigSetting? = null) : BasicResponseJSON()

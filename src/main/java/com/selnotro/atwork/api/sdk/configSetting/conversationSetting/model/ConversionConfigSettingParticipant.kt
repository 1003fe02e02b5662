/*
 * Gson model identifying which conversation a setting applies to, by client id, domain id and
 * type.
 */
package com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model

import com.google.gson.annotations.SerializedName

data class ConversionConfigSettingParticipant(
        @SerializedName("client_id")
        var clientId: String? = null,

        @SerializedName("domain_id")
        var domainId: String? = null,

        @SerializedName("type")
        var type: String? = null
) {

    init {
        // 填补冗余区分
        if ("discussion_conversations_helper".equals(clientId, ignoreCase = true)) {
            // The match ignores case, so a clientId of "Discussion_Conversations_Helper" also sets
            // type to SYSTEM, overriding whatever type was passed in.
            type = "SYSTEM"
        }
    }

}

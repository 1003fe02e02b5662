/*
 * Reads and writes the logged-in user's conversation settings over HTTP. Both calls build the same
 * URL from the conversations-setting template, filled with the user id and access token from
 * LoginUserInfo. The update posts a settings list as JSON, while the fetch issues a GET. On
 * success the raw result is parsed into a response object and stored on the returned HttpResult;
 * on failure the HttpResult is returned unparsed.
 */
package com.selnotro.atwork.api.sdk.configSetting.conversationSetting

import android.content.Context
import com.selnotro.atwork.api.sdk.UrlConstantManager
import com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model.ConversionConfigSetting
import com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model.response.ConversionConfigSettingsResponse
import com.selnotro.atwork.api.sdk.util.ResponseParser
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON
import com.selnotro.atwork.api.sdk.net.HttpRequester
import com.selnotro.atwork.api.sdk.net.HttpResult
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo
import com.selnotro.atwork.infrastructure.utils.JsonUtils

object ConversationSettingApi {

    /**
     * 批量更新对话
     */
    fun updateConversionConfigSettings(context: Context, conversionConfigSettingItems: List<ConversionConfigSetting>): HttpResult {
        val token = LoginUserInfo.getInstance().getLoginUserAccessToken(context)
        val userId = LoginUserInfo.getInstance().getLoginUserId(context)

        // String.format fills the template's placeholders in order, so the user id goes first and
        // the token second.
        val requestUrl = String.format(UrlConstantManager.getInstance().getConversationsSetting(), userId, token)

        // The whole list is serialized as one JSON body, so several conversations are updated in a
        // single request.
        val httpResult = HttpRequester.getInstance().post(requestUrl, JsonUtils.toJson(conversionConfigSettingItems))

        if(httpResult.isSuccess) {
            // Only the generic BasicResponseJSON fields are parsed, so an update returns no
            // settings to the caller.
            httpResult.resultResponse = ResponseParser.parse(httpResult.result, BasicResponseJSON::class.java)
        }

        return httpResult
    }

    /**
     * 获取对话配置
     */
    fun fetchConversionConfigSettings(context: Context): HttpResult {
        val token = LoginUserInfo.getInstance().getLoginUserAccessToken(context)
        val userId = LoginUserInfo.getInstance().getLoginUserId(context)

        val requestUrl = String.format(UrlConstantManager.getInstance().getConversationsSetting(), userId, token)

        val httpResult = HttpRequester.getInstance().get(requestUrl)

        if(httpResult.isSuccess) {

            // The parsed response's result wraps the conversations list sent back by the server.
            httpResult.resultResponse = ResponseParser.parse(httpResult.result, ConversionConfigSettingsResponse::class.java)
        }

        return httpResult
    }

}

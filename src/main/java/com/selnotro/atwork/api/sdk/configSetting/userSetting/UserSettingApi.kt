/*
 * Fetches and saves the logged-in user's configuration settings over HTTP. Both calls read the
 * access token and user id from LoginUserInfo and fill them into the same userSettings URL
 * template. They return the HttpResult from HttpRequester, attaching a typed parsed response only
 * when the request succeeded. Reads use GET and parse UserConfigSettingsResponse, while saves POST
 * the settings as JSON and parse only the basic response.
 */
package com.selnotro.atwork.api.sdk.configSetting.userSetting

import android.content.Context
import com.selnotro.atwork.api.sdk.UrlConstantManager
import com.selnotro.atwork.api.sdk.configSetting.userSetting.model.UserConfigSettings
import com.selnotro.atwork.api.sdk.configSetting.userSetting.model.UserConfigSettingsResponse
import com.selnotro.atwork.api.sdk.util.ResponseParser
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON
import com.selnotro.atwork.api.sdk.net.HttpRequester
import com.selnotro.atwork.api.sdk.net.HttpResult
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo
import com.selnotro.atwork.infrastructure.utils.JsonUtils

object UserSettingApi {

    fun getUserSettings(context: Context): HttpResult {
        val accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context)
        val userId = LoginUserInfo.getInstance().getLoginUserId(context)
        // The user id is the first format argument and the token the second, so the template's
        // placeholders must take them in that order.
        val url = UrlConstantManager.getInstance().userSettings().format(userId, accessToken)

        // apply hands back the same HttpResult, so a failed request returns without a parsed
        // response attached.
        return HttpRequester.getInstance().get(url).apply {
            if (isSuccess) {
                setResultResponse(ResponseParser.parse(result, UserConfigSettingsResponse::class.java))
            }
        }
    }

    fun saveUserSettings(context: Context, userSettings: UserConfigSettings): HttpResult {
        val accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context)
        val userId = LoginUserInfo.getInstance().getLoginUserId(context)
        val url = UrlConstantManager.getInstance().userSettings().format(userId, accessToken)


        return HttpRequester.getInstance().post(url, JsonUtils.toJson(userSettings)).apply {
            if (isSuccess) {
                setResultResponse(ResponseParser.parse(result, BasicResponseJSON::class.java))
            }
        }
    }
}

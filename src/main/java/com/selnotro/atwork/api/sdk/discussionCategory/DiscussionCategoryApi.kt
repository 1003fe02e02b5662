/*
 * Lists, adds and modifies discussion categories for the logged-in user over HTTP. Each method
 * fills only the access token into a URL template and sends the request through HttpRequester. On
 * success it attaches the parsed typed response to the returned HttpResult; on failure the result
 * comes back without one. Adding and modifying post the same Gson-serialized list to the same
 * modify URL, and adding differs only by appending an ops=ADD parameter.
 */
package com.selnotro.atwork.api.sdk.discussionCategory

import android.content.Context
import com.selnotro.atwork.api.sdk.UrlConstantManager
import com.selnotro.atwork.api.sdk.discussionCategory.model.DiscussionCategory
import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.GetDiscussionCategoryResponse
import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.ModifyDiscussionCategoryResponse
import com.selnotro.atwork.api.sdk.net.HttpRequester
import com.selnotro.atwork.api.sdk.net.HttpResult
import com.selnotro.atwork.api.sdk.util.ResponseParser
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo
import com.google.gson.Gson

class DiscussionCategoryApi {

    fun getDiscussionCategories(context: Context): HttpResult {
        val token: String = LoginUserInfo.getInstance().getLoginUserAccessToken(context)
        val url: String = String.format(
            UrlConstantManager.getInstance().getDiscussionCategoryUrl(),
            token)

        val httpResult: HttpResult = HttpRequester.getInstance().get(url)
        if (httpResult.isSuccess) {
            // The body is parsed only after a successful request, so callers must check isSuccess
            // before reading the parsed response.
            httpResult.setResultResponse(ResponseParser.parse<GetDiscussionCategoryResponse>(
                httpResult.result, GetDiscussionCategoryResponse::class.java))
        }
        return httpResult
    }

    fun addDiscussionCategories(context: Context, dataList: ArrayList<DiscussionCategory>): HttpResult {
        val token = LoginUserInfo.getInstance().getLoginUserAccessToken(context)

        var url: String = String.format(
            UrlConstantManager.getInstance().getModifyDiscussionCategoryUrl(),
            token)

        // The leading ampersand expects the formatted URL to already carry a query string, such as
        // the token parameter.
        url = url.plus("&ops=ADD")

        // A new Gson is built per call and serializes the whole list as one JSON array.
        val gson = Gson()
        val httpResult: HttpResult = HttpRequester.getInstance().post(
            url,
            gson.toJson(dataList))
        if (httpResult.isSuccess) {
            httpResult.setResultResponse(ResponseParser.parse<ModifyDiscussionCategoryResponse>(
                httpResult.result,
                ModifyDiscussionCategoryResponse::class.java))
        }
        return httpResult
    }

    fun modifyDiscussionCategories(context: Context, dataList: ArrayList<DiscussionCategory>): HttpResult {
        val token = LoginUserInfo.getInstance().getLoginUserAccessToken(context)

        val url: String = String.format(
            UrlConstantManager.getInstance().getModifyDiscussionCategoryUrl(),
            token)

        // This posts to the same URL as addDiscussionCategories but without the ops=ADD parameter.
        val gson = Gson()
        val httpResult: HttpResult = HttpRequester.getInstance().post(
            url,
            gson.toJson(dataList))
        if (httpResult.isSuccess) {
            httpResult.setResultResponse(ResponseParser.parse<ModifyDiscussionCategoryResponse>(
                httpResult.result,
                ModifyDiscussionCategoryResponse::class.java))
        }
        return httpResult
    }

    companion object {
        /**
         * Shared instance created with the class; the class holds no fields, so callers share no
         * state through it.
         */
        val instance = DiscussionCategoryApi()
    }

}

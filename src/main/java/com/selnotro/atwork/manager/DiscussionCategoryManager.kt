/*
 * Runs discussion category requests off the main thread and turns each HTTP result into a listener
 * callback. Each public method starts one AsyncTask on the executor from ThreadPools. The task's
 * doInBackground calls DiscussionCategoryApi. Its onPostExecute runs on the main thread and parses
 * the body twice with the shared Gson: first as BasicResponseJSON for the status, then as
 * GetDiscussionCategoryResponse for the category list. A status of 0 with a non-empty list reaches
 * onSuccess, and an empty list gives the no-data string. Other outcomes go to onError or
 * ApiErrorHandler.
 */
package com.selnotro.atwork.manager

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import com.velbevan.threadpool.ThreadPoolHolder as ThreadPools
import com.selnotro.atwork.R
import com.selnotro.atwork.api.sdk.util.ApiErrorHandler
import com.selnotro.atwork.api.sdk.discussionCategory.DiscussionCategoryApi
import com.selnotro.atwork.api.sdk.discussionCategory.model.DiscussionCategory
import com.selnotro.atwork.api.sdk.discussionCategory.listener.CategoryAddListener
import com.selnotro.atwork.api.sdk.discussionCategory.listener.CategoryListCallback
import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.GetDiscussionCategoryResponse
import com.selnotro.atwork.api.sdk.discussionCategory.responseJson.GetDiscussionCategoryResponse.DiscussionCategoryEntry
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON
import com.selnotro.atwork.api.sdk.net.HttpResult
import com.google.gson.Gson
import java.util.ArrayList
import java.util.concurrent.Executor

class DiscussionCategoryManager {

    /**
     * Returns at once; the listener is called later from onPostExecute with the server's category
     * list or an error.
     */
    fun loadCategories(context: Context, listener: CategoryListCallback) {
        LoadCategoriesTask(context, listener).executeOnExecutor(ThreadPools.getExecutor() as Executor)
    }

    /**
     * Sends one entry through the add endpoint, and the listener receives the category list the
     * server returns.
     */
    @SuppressLint("StaticFieldLeak")
    fun addCategory(context: Context, data: DiscussionCategoryEntry, listener: CategoryAddListener) {
        AddCategoryTask(data, context, listener).executeOnExecutor(ThreadPools.getExecutor() as Executor)
    }

    /**
     * Sends the whole list through modifyDiscussionCategories, so any non-zero status goes to
     * ApiErrorHandler rather than to the add-specific messages used by addCategory.
     */
    @SuppressLint("StaticFieldLeak")
    fun addCategories(context: Context, dataList: ArrayList<DiscussionCategoryEntry>, listener: CategoryAddListener) {
        AddCategoriesTask(dataList, context, listener).executeOnExecutor(ThreadPools.getExecutor() as Executor)
    }

    /**
     * Keeps the context until onPostExecute, which needs it to read the no-data string resource.
     */
    private class LoadCategoriesTask internal constructor(private val context: Context, private val listener: CategoryListCallback) : AsyncTask<Void, Void, HttpResult>() {

        override fun doInBackground(vararg params: Void): HttpResult {

            return DiscussionCategoryApi.instance.getDiscussionCategories(context)
        }

        /**
         * 处理返回结果

         * @param httpResult
         */
        override fun onPostExecute(httpResult: HttpResult) {
            // With a null body there is nothing to parse, so the whole HttpResult is handed to
            // ApiErrorHandler together with the listener.
            if (httpResult.result != null) {
                // This first pass reads only status and message, which every response shape
                // shares; the list is parsed only once the status is 0.
                val jsonResult = gson.fromJson(httpResult.result, BasicResponseJSON::class.java)
                if (jsonResult.status == 0) {
                    val responseJSON = gson.fromJson(httpResult.result, GetDiscussionCategoryResponse::class.java)
                    // An empty list is reported as an error, so onSuccess is only ever called with
                    // at least one category.
                    if (responseJSON != null && !responseJSON.result.isEmpty()) {
                        listener.onSuccess(responseJSON.result)
                    } else {
                        listener.onError(context.getString(R.string.discussion_category_no_data))
                    }
                } else {
                    ApiErrorHandler.handleError(httpResult, listener)
                }
            } else {
                ApiErrorHandler.handleError(httpResult, listener)
            }
        }

    }

    private class AddCategoryTask internal constructor(private val data: DiscussionCategoryEntry, private val context: Context, private val listener: CategoryAddListener) : AsyncTask<Void, Void, HttpResult>() {

        override fun doInBackground(vararg params: Void): HttpResult {
            // The add API takes a list, so the single entry is wrapped in a one-element list.
            val discussionWraps = ArrayList<DiscussionCategory>()
            val discussionCategory = DiscussionCategory()
            discussionCategory.name = data.name
            // An entry whose categoryId is "default" is sent with no id set; an entry with
            // categoryId "abc" is sent with id "abc".
            if (data.categoryId != "default") {
                discussionCategory.id = data.categoryId
            }
            discussionCategory.inherent = data.isInherent
            // discussionIds are copied only for a non-inherent entry that has at least one id;
            // otherwise the field keeps whatever DiscussionCategory starts with.
            if (!data.discussionIds.isEmpty() && !data.isInherent) {
                discussionCategory.discussionIds = data.discussionIds
            }
            discussionWraps.add(discussionCategory)
            return DiscussionCategoryApi.instance.addDiscussionCategories(context, discussionWraps)
        }

        /**
         * 处理返回结果

         * @param httpResult
         */
        override fun onPostExecute(httpResult: HttpResult) {
            if (httpResult.result != null) {
                val jsonResult = gson.fromJson(httpResult.result, BasicResponseJSON::class.java)
                if (jsonResult.status == 0) {
                    val responseJSON = gson.fromJson(httpResult.result, GetDiscussionCategoryResponse::class.java)
                    if (!responseJSON.result.isEmpty()) {
                        listener.onSuccess(responseJSON.result)
                    } else {
                        listener.onError(context.getString(R.string.discussion_category_no_data))
                    }
                } else if (jsonResult.status == 201141 || jsonResult.status == 201142 || jsonResult.status == 201143) {
                    listener.onError(jsonResult.message)
                } else {
                    listener.onError(context.getString(R.string.discussion_category_add_error))
                }
            } else {
                ApiErrorHandler.handleError(httpResult, listener)
            }
        }

    }

    private class AddCategoriesTask internal constructor(private val categories: ArrayList<DiscussionCategoryEntry>, private val context: Context, private val listener: CategoryAddListener) : AsyncTask<Void, Void, HttpResult>() {

        override fun doInBackground(vararg params: Void): HttpResult {

            val wraps = ArrayList<DiscussionCategory>()

            // Each entry maps to one DiscussionCategory in input order, using the same id and
            // discussionIds rules as AddCategoryTask. An empty input list sends an empty list.
            for (i in categories.indices) {
                val discussionCategory = DiscussionCategory()
                discussionCategory.name = categories[i].name
                if (categories[i].categoryId != "default") {
                    discussionCategory.id = categories[i].categoryId
                }
                discussionCategory.inherent = categories[i].isInherent
                // 如果是默认分组的话, discussionIds仍然保持为空
                if (!categories[i].discussionIds.isEmpty() && !categories[i].isInherent) {
                    discussionCategory.discussionIds = categories[i].discussionIds
                }
                wraps.add(discussionCategory)
            }

            // The whole converted list goes out in a single modify request, so the server answers
            // for all entries at once.
            return DiscussionCategoryApi.instance.modifyDiscussionCategories(context, wraps)
        }

        /**
         * 处理返回结果

         * @param httpResult
         */
        override fun onPostExecute(httpResult: HttpResult) {
            if (httpResult.result != null) {
                val jsonResult = gson.fromJson(httpResult.result, BasicResponseJSON::class.java)
                if (jsonResult.status == 0) {
                    val responseJSON = gson.fromJson(httpResult.result, GetDiscussionCategoryResponse::class.java)
                    // A null parse result and an empty list both lead to the no-data string.
                    if (responseJSON != null && !responseJSON.result.isEmpty()) {
                        listener.onSuccess(responseJSON.result)
                    } else {
                        listener.onError(context.getString(R.string.discussion_category_no_data))
                    }
                } else {
                    ApiErrorHandler.handleError(httpResult, listener)
                }
            } else {
                ApiErrorHandler.handleError(httpResult, listener)
            }
        }

    }

    /**
     * The one Gson instance is shared by the onPostExecute of all three tasks. Gson instances can
     * be used from several threads.
     */
    companion object {
        val instance: DiscussionCategoryManager = DiscussionCategoryManager()
        val gson = Gson()
    }

}

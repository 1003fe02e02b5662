/*
 * Runs a permission query for one user on a pool thread and turns the HTTP result into one of
 * three outcomes. It then posts that outcome to the main looper. checkTalkAuth does the request
 * and the dispatch, and canTalk reads the reply body.
 */
package com.selnotro.atwork.modules.chat.util

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selnotro.atwork.AtworkApplication
import com.selnotro.atwork.api.sdk.user.UserApi
import com.selnotro.atwork.infrastructure.model.Employee
import com.selnotro.atwork.manager.model.CheckTalkAuthResult
import com.velbevan.threadpool.ThreadPoolHolder

/**
 * Asks the server whether the login user may chat with a user; the answer comes on the main thread.
 */
object TalkAuthChecker {

    fun checkTalkAuth(employees: List<Employee>?, userId: String, domainId: String?, callback: (CheckTalkAuthResult) -> Unit) {
        ThreadPoolHolder.getExecutor().execute {
            val result = UserApi.getInstance().checkTalkAuth(AtworkApplication.baseContext, userId)
            // A failed request becomes NETWORK_FAILED without the body being read. A successful
            // reply counts as CAN_TALK only when canTalk finds a true flag.
            val authResult = if (!result.isRequestSuccess) {
                CheckTalkAuthResult.NETWORK_FAILED
            } else if (canTalk(result.result)) {
                CheckTalkAuthResult.CAN_TALK
            } else {
                CheckTalkAuthResult.CANNOT_TALK
            }
            Handler(Looper.getMainLooper()).post { callback(authResult) }
        }
    }

    private fun canTalk(json: String?): Boolean {
        // A null body, a non-object root, a missing result object or an absent can_talk field each
        // yield false, so such replies read as CANNOT_TALK.
        val root = JsonParser().parse(json ?: return false) as? JsonObject ?: return false
        val result = root.get("result") as? JsonObject ?: return false
        return result.get("can_talk")?.asBoolean ?: false
    }
}

/*
 * Starts the vendor push SDKs at application startup: init runs the HMS agent setup and then
 * MiPush registration. Each step returns early unless PushUtil says that service should be
 * initialised.
 */
package com.velbevan.workplus.app

import android.app.Application
import com.selnotro.atwork.infrastructure.support.AppConfig
import com.selnotro.atwork.infrastructure.utils.PushUtil
import com.huawei.android.hms.agent.HMSAgent
import com.xiaomi.mipush.sdk.MiPushClient

class PushInitializer {

    companion object {

        private var instance = PushInitializer()

        fun getInstance() = instance
    }

    fun init(application: Application) {
        initHms(application)
        initMiPush(application)
    }

    private fun initHms(application: Application) {
        if (!PushUtil.shouldInitHms()) {
            return
        }
        HMSAgent.init(application)
    }

    private fun initMiPush(application: Application) {
        if (!PushUtil.shouldInitMiPush()) {
            return
        }
        // Registration takes the app id and key from AppConfig.
        MiPushClient.registerPush(application, AppConfig.miPushAppId, AppConfig.miPushAppKey)
    }
}

package com.selnotro.atwork.modules.configsetting.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.selnotro.atwork.AtworkApplication
import com.selnotro.atwork.api.sdk.ApiCallback
import com.selnotro.atwork.api.sdk.ApiCallback2
import com.selnotro.atwork.api.sdk.configSetting.conversationSetting.ConversationSettingApi
import com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model.ConversionConfigSetting
import com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model.response.ConversionConfigSettingsResponse
import com.selnotro.atwork.api.sdk.configSetting.userSetting.UserSettingApi
import com.selnotro.atwork.api.sdk.configSetting.userSetting.model.UserConfigSettings
import com.selnotro.atwork.api.sdk.net.HttpResult
import com.selnotro.atwork.infrastructure.model.Session
import com.selnotro.atwork.infrastructure.model.setting.BusinessCase
import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting
import com.selnotro.atwork.infrastructure.model.setting.SourceType
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo
import com.selnotro.atwork.manager.callback.ConfigSettingCallback
import com.selnotro.atwork.utils.ErrorHandleUtil
import com.velbevan.threadpool.ThreadPoolHolder

/**
 * The login user's settings kept on the server: per conversation (set on top, new-message notice,
 * WeChat sync) through ConversationSettingApi, and the user's own through UserSettingApi. The
 * conversation settings are fetched once and kept by conversation id; callbacks run on the main
 * thread.
 */
object ConfigSettingManager {

    private val mainHandler = Handler(Looper.getMainLooper())

    private val conversationSettings = HashMap<String, ConversionConfigSetting>()

    /** The application the fetched settings belong to; a new application instance fetches its own. */
    @Volatile
    private var loadedFor: Context? = null

    private val loaded: Boolean
        get() = loadedFor === AtworkApplication.baseContext

    /** Counts clear() calls: a fetch begun before one is not kept. */
    private var generation = 0

    /** Forgets the fetched settings (log out). */
    @Synchronized
    fun clear() {
        conversationSettings.clear()
        loadedFor = null
        generation++
    }

    /** Fetches the conversation settings on the calling thread, once; false when the server failed. */
    fun syncConfigSettings(): Boolean {
        if (loaded) {
            return true
        }
        val fetchedIn = synchronized(this) { generation }
        val httpResult = ConversationSettingApi.fetchConversionConfigSettings(AtworkApplication.baseContext)
        if (!httpResult.isRequestSuccess) {
            return false
        }
        val response = httpResult.resultResponse as ConversionConfigSettingsResponse
        synchronized(this) {
            if (fetchedIn != generation) {
                return loaded
            }
            conversationSettings.clear()
            response.result?.conversations?.forEach { setting ->
                setting.participant?.clientId?.let { conversationSettings[it] = setting }
            }
            loadedFor = AtworkApplication.baseContext
        }
        return true
    }

    @Synchronized
    fun getConversationSetting(identifier: String): ConversionConfigSetting? = if (loaded) conversationSettings[identifier] else null

    /** True when the conversation's new-message notice is switched off (known once fetched). */
    fun isSessionSilenced(identifier: String): Boolean = getConversationSetting(identifier)?.notifyEnabled == false

    /** Answers whether the session is set on top. */
    fun checkSessionTop(session: Session, callback: (Boolean) -> Unit) {
        loadThen { callback(getConversationSetting(session.identifier)?.stickyEnabled == true) }
    }

    /** Answers whether the session's new-message notice is off (the silence mark shows). */
    fun checkSessionSilence(session: Session, callback: (Boolean) -> Unit) {
        loadThen { callback(isSessionSilenced(session.identifier)) }
    }

    private fun loadThen(action: () -> Unit) {
        if (loaded) {
            action()
            return
        }
        ThreadPoolHolder.getExecutor().execute {
            syncConfigSettings()
            mainHandler.post(action)
        }
    }

    /** Saves one conversation's settings on the server; kept here once the server took them. */
    fun updateConversationSetting(setting: ConversionConfigSetting, callback: ApiCallback) {
        ThreadPoolHolder.getExecutor().execute {
            val httpResult = ConversationSettingApi.updateConversionConfigSettings(AtworkApplication.baseContext, listOf(setting))
            if (httpResult.isRequestSuccess) {
                synchronized(this) {
                    val identifier = setting.participant?.clientId
                    if (null != identifier) {
                        val saved = conversationSettings[identifier] ?: ConversionConfigSetting(setting.participant)
                        setting.stickyEnabled?.let { saved.stickyEnabled = it }
                        setting.notifyEnabled?.let { saved.notifyEnabled = it }
                        setting.weixinSyncEnabled?.let { saved.weixinSyncEnabled = it }
                        conversationSettings[identifier] = saved
                    }
                }
            }
            mainHandler.post { answer(httpResult, callback) }
        }
    }

    /** Saves the user's own settings on the server. */
    fun updateUserConfigSettings(context: Context, userConfigSettings: UserConfigSettings, callback: ApiCallback) {
        ThreadPoolHolder.getExecutor().execute {
            val httpResult = UserSettingApi.saveUserSettings(context, userConfigSettings)
            mainHandler.post { answer(httpResult, callback) }
        }
    }

    private fun answer(httpResult: HttpResult, callback: ApiCallback) {
        if (httpResult.isRequestSuccess) {
            callback.onSuccess()
        } else {
            callback.onFailure(httpResult.resultResponse?.status ?: httpResult.statusCode, httpResult.resultResponse?.message ?: httpResult.error)
        }
    }

    // local on/off settings (shield, top, owner-only-add), kept per login user in preferences

    private fun localKey(sourceId: String?, sourceType: SourceType?, businessCase: BusinessCase?): String =
            LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext) + "|" + sourceType + "|" + sourceId + "|" + businessCase

    private fun localSettings() = AtworkApplication.baseContext.getSharedPreferences("config_settings", Context.MODE_PRIVATE)

    /** The saved setting like the one given (source and case), null when none was saved; answered on the main thread. */
    fun loadConfigSetting(setting: ConfigSetting, callback: (ConfigSetting?) -> Unit) {
        loadConfigSetting(setting.mSourceId, setting.sourceType, setting.businessCase, ConfigSettingCallback { callback(it) })
    }

    fun loadConfigSetting(sourceId: String?, sourceType: SourceType?, businessCase: BusinessCase?,
                          callback: ConfigSettingCallback<ConfigSetting>) {
        ThreadPoolHolder.getExecutor().execute {
            val key = localKey(sourceId, sourceType, businessCase)
            val saved = if (localSettings().contains(key)) {
                ConfigSetting(sourceId, sourceType, businessCase).also { it.mValue = localSettings().getInt(key, 0) }
            } else null
            mainHandler.post { callback.onResult(saved) }
        }
    }

    /** Saves the setting locally; answers whether it was written, on the main thread. */
    fun saveConfigSetting(setting: ConfigSetting, callback: (Boolean) -> Unit) {
        ThreadPoolHolder.getExecutor().execute {
            val saved = localSettings().edit().putInt(localKey(setting.mSourceId, setting.sourceType, setting.businessCase), setting.mValue).commit()
            mainHandler.post { callback(saved) }
        }
    }

    /** Saves the setting locally without an answer. */
    fun submitConfigSetting(setting: ConfigSetting) {
        saveConfigSetting(setting) { }
    }

    /** One conversation's server settings (defaults where none were saved: not on top, notices on, no WeChat sync). */
    fun loadConversationSetting(participant: com.selnotro.atwork.api.sdk.configSetting.conversationSetting.model.ConversionConfigSettingParticipant, callback: ApiCallback2<ConversionConfigSetting>) {
        ThreadPoolHolder.getExecutor().execute {
            val synced = syncConfigSettings()
            val saved = participant.clientId?.let { getConversationSetting(it) }
            mainHandler.post {
                if (!synced) {
                    callback.onFailure(ErrorHandleUtil.NETWORK_ERROR, null)
                } else {
                    callback.onSuccess(ConversionConfigSetting(participant, saved?.stickyEnabled ?: false, saved?.notifyEnabled ?: true, saved?.weixinSyncEnabled ?: false))
                }
            }
        }
    }
}

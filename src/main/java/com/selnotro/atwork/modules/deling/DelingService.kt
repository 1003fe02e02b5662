/*
 * Exposes door opening, event subscription, and reading and deleting records by passing each call
 * to an IDelingPlugin resolved from PluginRegistry. Every public method first calls loadPlugin,
 * which resolves the plugin only while the cached field is null. It then forwards through a safe
 * call, so if the plugin class cannot be loaded the request is dropped and the given listener is
 * never invoked.
 */
package com.selnotro.atwork.modules.deling

import android.content.Context

import com.selnotro.atwork.infrastructure.model.deling.DelingDeleteRecordsRequest
import com.selnotro.atwork.infrastructure.model.deling.DelingOpenDoorAction
import com.selnotro.atwork.infrastructure.model.deling.DelingReadRecordsAction
import com.selnotro.atwork.infrastructure.plugin.PluginRegistry
import com.selnotro.atwork.infrastructure.plugin.deling.DelingDeleteRecordsListener
import com.selnotro.atwork.infrastructure.plugin.deling.DelingListener
import com.selnotro.atwork.infrastructure.plugin.deling.DelingOpenDoorListener
import com.selnotro.atwork.infrastructure.plugin.deling.DelingReadRecordsListener
import com.selnotro.atwork.infrastructure.plugin.deling.IDelingPlugin
import com.selnotro.atwork.infrastructure.utils.reflect.ReflectException

object DelingService : IDelingPlugin {

    /**
     * Cached after the first lookup; while it stays null, each delegating method tries the lookup
     * again.
     */
    private var plugin: IDelingPlugin? = null

    private fun loadPlugin() {
        if (plugin == null) {
            try {
                // detect whether a class is loadable, if not it will throw an exception.
                PluginRegistry.isClassLoadable("com.workplus.deling.plugin.DelingPresenter")
                // Reached only when the class check above did not throw.
                plugin = PluginRegistry.getPlugin(IDelingPlugin::class.java)
            } catch (e: ReflectException) {
                e.printStackTrace()
            }
        }
    }

    override fun openDoor(context: Context, delingOpenDoorAction: DelingOpenDoorAction, listener: DelingOpenDoorListener) {
        loadPlugin()
        plugin?.openDoor(context, delingOpenDoorAction, listener)
    }

    override fun subscribe(context: Context, listener: DelingListener) {
        loadPlugin()
        plugin?.subscribe(context, listener)
    }

    override fun readRecords(context: Context, delingReadRecordsAction: DelingReadRecordsAction, listener: DelingReadRecordsListener) {
        loadPlugin()
        plugin?.readRecords(context, delingReadRecordsAction, listener)
    }

    override fun deleteRecords(context: Context, delingDeleteRecordsRequest: DelingDeleteRecordsRequest, listener: DelingDeleteRecordsListener) {
        loadPlugin()
        plugin?.deleteRecords(context, delingDeleteRecordsRequest, listener)

    }
}

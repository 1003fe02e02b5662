/*
 * Forwards init to an IDelingDataPlugin that is looked up lazily through PluginRegistry on first
 * use. If the class check throws ReflectException, the stack trace is printed and init does
 * nothing. Each later call retries the lookup while the cached field is still null.
 */
package com.selnotro.atwork.modules.deling

import android.content.Context

import com.selnotro.atwork.infrastructure.plugin.PluginRegistry
import com.selnotro.atwork.infrastructure.plugin.deling.IDelingDataPlugin
import com.selnotro.atwork.infrastructure.utils.reflect.ReflectException

object DelingDataManager : IDelingDataPlugin {

    private var plugin: IDelingDataPlugin? = null

    private fun loadPlugin() {
        if (plugin == null) {
            try {
                // detect whether a class is loadable, if not it will throw an exception.
                PluginRegistry.isClassLoadable("com.workplus.deling.plugin.DelingDataPresenter")
                plugin = PluginRegistry.getPlugin(IDelingDataPlugin::class.java)
            } catch (e: ReflectException) {
                e.printStackTrace()
            }
        }
    }

    override fun init(context: Context) {
        loadPlugin()
        plugin?.init(context)
    }
}

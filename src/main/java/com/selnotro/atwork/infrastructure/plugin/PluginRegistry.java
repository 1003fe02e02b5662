/*
 * Keeps one static map from plugin contract interfaces to implementations. register stores an
 * instance under its interface, and getPlugin looks it up. isClassLoadable checks by reflection
 * whether a named class can be created.
 */
package com.selnotro.atwork.infrastructure.plugin;

import com.selnotro.atwork.infrastructure.utils.reflect.ReflectException;
import com.selnotro.atwork.infrastructure.utils.reflect.ReflectHandle;

import java.util.HashMap;
import java.util.Map;

public class PluginRegistry {
    private static Map<Class<? extends Plugin>, Plugin> pluginCache = new HashMap<>();

    public static <T extends Plugin> T getPlugin(Class cls) {
        if (cls == null) {
            return null;
        }

        // Yields null both for an unregistered class and for one registered with a null plugin;
        // the cast to T is unchecked.
        return pluginCache.containsKey(cls) ? (T) pluginCache.get(cls) : (T) null;
    }

    public static boolean isClassLoadable(String className) {
        try {
            // Builds an instance rather than only loading the class, so a failing constructor also
            // makes the result false after the stack trace is printed.
            ReflectHandle.forName(className).create();
        } catch (ReflectException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * An optional plugin, once created (see isClassLoadable), puts itself here under its contract
     * interface so getPlugin finds it.
     */
    public static void register(Class<? extends Plugin> cls, Plugin plugin) {
        pluginCache.put(cls, plugin);
    }
}

package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Apache Cordova's PluginManager, the host's part: reads the plugins the app offers
 * from res/xml/config.xml (feature name -> android-package), creates each on its first call and
 * runs a page's call on it.
 */
public class PluginManager {

    private final CordovaInterface mCordova;
    private final Map<String, String> mClassNames = new HashMap<>();
    private final Map<String, CordovaPlugin> mPlugins = new HashMap<>();

    public PluginManager(Context context, CordovaInterface cordova) {
        mCordova = cordova;
        int configId = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (0 == configId) {
            return;
        }
        try (XmlResourceParser parser = context.getResources().getXml(configId)) {
            String feature = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(parser.getName())) {
                    feature = parser.getAttributeValue(null, "name");
                } else if ("param".equals(parser.getName()) && "android-package".equals(parser.getAttributeValue(null, "name"))) {
                    mClassNames.put(feature, parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("unreadable res/xml/config.xml", e);
        }
    }

    /** The plugin offered under this name, or null when none is. */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = mPlugins.get(service);
        if (null == plugin && mClassNames.containsKey(service)) {
            try {
                plugin = (CordovaPlugin) Class.forName(mClassNames.get(service)).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                // a plugin missing from this build answers as an unknown service
                return null;
            }
            plugin.privateInitialize(service, mCordova);
            mPlugins.put(service, plugin);
        }
        return plugin;
    }

    /** A page's call: unknown services and actions, and failing ones, answer with an error. */
    public void exec(String service, String action, String callbackId, String rawArgs, CallbackContext.PageCallback page) {
        CallbackContext callbackContext = new CallbackContext(callbackId, page);
        CordovaPlugin plugin = getPlugin(service);
        if (null == plugin) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Class not found"));
            return;
        }
        try {
            if (!plugin.execute(action, rawArgs, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Invalid action"));
            }
        } catch (Exception e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, String.valueOf(e.getMessage())));
        }
    }
}

package com.selnotro.atwork.cordova.plugin;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * A web app page inside WebViewActivity: calls a plugin through the screen's Cordova host and
 * keeps the answers it gets.
 */
public class CordovaPage implements CallbackContext.PageCallback {

    public final WebViewActivity activity = open();
    public final List<PluginResult> results = new ArrayList<>();

    /** The web app's screen, as the app grid opens it. */
    public static WebViewActivity open() {
        WebViewControlAction action = WebViewControlAction.newAction().setUrl("file:///android_asset/webapp/index.html").setTitle("Web app");
        return Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.getIntent(RuntimeEnvironment.getApplication(), action)).setup().get();
    }

    @Override
    public synchronized void onResult(String callbackId, PluginResult result) {
        results.add(result);
    }

    public void call(String service, String action, String args) {
        activity.getPluginManager().exec(service, action, "cb" + results.size(), args, this);
    }

    /** Waits for the call's first answer (plugins may answer from another thread). */
    public synchronized PluginResult await() {
        long end = System.currentTimeMillis() + 5000;
        while (results.isEmpty()) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            AppTestHelper.idle();
            try {
                wait(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return results.get(0);
    }
}

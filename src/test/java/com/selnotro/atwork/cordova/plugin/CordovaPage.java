package com.selnotro.atwork.cordova.plugin;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web app page inside WebViewActivity, opened from the apps tab: calls a plugin through the
 * screen's bridge (cordova.exec) and keeps the answers the screen hands back to it.
 */
public class CordovaPage {

    public final ActivityController<WebViewActivity> controller;
    public final WebViewActivity activity;
    /** The main screen the page was opened from. */
    public final MainActivity main;
    public final List<PluginResult> results = new ArrayList<>();
    private int mCalls;
    private String mSeen;

    private CordovaPage(ActivityController<WebViewActivity> controller, MainActivity main) {
        this.controller = controller;
        this.activity = controller.get();
        this.main = main;
    }

    /** Alice's "Notes" app page. */
    public static CordovaPage open() {
        return fromAppsTab("alice", "alice-pass-1", "Notes");
    }

    /**
     * A user's way to an app page: log in on the login screen, the main screen it leads to, its
     * apps tab, a tap on the app; the page is the screen that tap starts.
     */
    public static CordovaPage fromAppsTab(String username, String password, String appName) {
        Intent next = AppTestHelper.loginWithScreen(username, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.main_tab_app).performClick();
        View[] cell = new View[1];
        AppTestHelper.waitFor(() -> null != (cell[0] = find(main.getWindow().getDecorView(), appName)));
        // the last tap is kept across tests, while each test's clock starts anew
        ReflectionHelpers.setStaticField(ClickUtils.class, "sLastClickTime", 0L);
        cell[0].performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        // the tab picked is kept across launches: the next test's main screen opens on the sessions tab
        MainActivity.resetState();
        return new CordovaPage(Robolectric.buildActivity(WebViewActivity.class, page).setup(), main);
    }

    private static View find(View view, String appName) {
        if (view instanceof AppItemView && appName.contentEquals(((TextView) view.findViewById(R.id.app_name)).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), appName);
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    public ShadowWebView webView() {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    /** The page's cordova.exec: the bridge its screen gives it (_cordovaNative). */
    public void call(String service, String action, String args) {
        ((WebViewActivity.CordovaBridge) webView().getJavascriptInterface("_cordovaNative")).exec(service, action, "cb" + mCalls++, args);
        AppTestHelper.idle();
        collect();
    }

    /** Keeps the answer the screen ran on the page last (cordova.callbackFromNative), if new. */
    private void collect() {
        String js = webView().getLastEvaluatedJavascript();
        if (null == js || js == mSeen || !js.startsWith("cordova.callbackFromNative(")) {
            return;
        }
        mSeen = js;
        String[] head = js.substring(0, js.indexOf(", [")).split(", ");
        String message = js.substring(js.indexOf(", [") + 2, js.lastIndexOf("], ") + 1);
        try {
            results.add(new PluginResult(PluginResult.Status.values()[Integer.parseInt(head[2])], new JSONArray(message).isNull(0) ? null : new JSONArray(message).getString(0)));
        } catch (JSONException e) {
            throw new IllegalStateException(js, e);
        }
    }

    /** Waits for the call's first answer (plugins may answer from another thread). */
    public PluginResult await() {
        long end = System.currentTimeMillis() + 5000;
        while (results.isEmpty()) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            AppTestHelper.idle();
            collect();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return results.get(0);
    }
}

package com.selnotro.atwork.cordova.plugin;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.modules.app.component.AppItemView;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web app page inside WebViewActivity: calls a plugin through the screen's Cordova host and
 * keeps the answers it gets.
 */
public class CordovaPage implements CallbackContext.PageCallback {

    public final WebViewActivity activity;
    public final List<PluginResult> results = new ArrayList<>();

    public CordovaPage() {
        this(open());
    }

    public CordovaPage(WebViewActivity activity) {
        this.activity = activity;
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
        return new CordovaPage(Robolectric.buildActivity(WebViewActivity.class, page).setup().get());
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

package com.selnotro.atwork;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.manager.SyncManager;
import com.selnotro.atwork.modules.chat.article.ChatInteractionManager;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import com.selnotro.atwork.utils.EncryptUtils;
import com.selnotro.stubserver.StubServer;
import com.velbevan.cache.UserCache;
import com.velbevan.threadpool.ThreadPoolHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in and logs a seeded user in on the app's login screen.
 */
public class AppTestHelper {

    public static StubServer startServer() {
        try {
            return StubServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in on the login screen (loginWithScreen), so the app's own post-login work runs. */
    public static void loginAs(Context context, String username, String password) {
        startServer();
        EncryptUtils.initialize(context);
        if (null == loginWithScreen(username, password)) {
            throw new IllegalStateException("login failed: " + ShadowToast.getTextOfLatestToast());
        }
        // the login screen's progress dialog is not the test's
        ShadowDialog.reset();
    }

    /**
     * Logs in through the login screen (LoginActivity): types the username and password, taps
     * log in, waits for the next screen and for the login user's data. Returns the next screen's
     * intent.
     */
    public static Intent loginWithScreen(String username, String password) {
        startServer();
        Context context = RuntimeEnvironment.getApplication();
        destroyEarlierScreens(RuntimeEnvironment.getApplication());
        ShadowToast.reset();
        Activity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.newIntent(context, false)).setup().get();
        idle();
        ((EditText) login.findViewById(R.id.et_login_username_EditText)).setText(username);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.login_login_button).performClick();
        // the request ends with its progress dialog (a toast alone may be an earlier test's late one)
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> null != shadowOf(login).peekNextStartedActivity() || (null == progress ? null != ShadowToast.getLatestToast() : !progress.isShowing()));
        Intent next = shadowOf(login).getNextStartedActivity();
        if (null != next) {
            // the start is also kept as one "for result" (code -1): it is not the test's
            shadowOf(login).getNextStartedActivityForResult();
            waitFor(() -> !LoginUserInfo.getInstance().getLoginUserRealUserName(context).isEmpty());
            awaitPool();
        }
        // the double-tap guard keeps the last tap, this test's login or an earlier test's, while each
        // test's clock starts anew: the test's first tap would be dropped
        ReflectionHelpers.setStaticField(ClickUtils.class, "sLastClickTime", 0L);
        return next;
    }

    /** The application of the last login: another one is a new test's. */
    private static Application sLastApp;

    /** The screens built since a test's login; those of earlier tests are destroyed at the next login. */
    private static final List<Activity> sOpenScreens = new ArrayList<>();

    private static final Application.ActivityLifecycleCallbacks sScreenTracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            sOpenScreens.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            sOpenScreens.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }
    };

    /**
     * A test ends without destroying the screens it built, and their receivers stay with the
     * process-wide LocalBroadcastManager, reloading on every later test's broadcasts: the screens
     * of earlier tests (another application) are destroyed, as the device would have done.
     */
    private static void destroyEarlierScreens(Application app) {
        if (app == sLastApp) {
            return;
        }
        // a test's first login: what the process kept of an earlier test goes, as in a new process.
        // Its MainActivity may have left a sync round open (its callbacks died with that test's
        // looper) and a selected tab; cached users keep the pick marks of its pickers; a long press
        // on a text bubble keeps the next link tap swallowed.
        sLastApp = app;
        ChatInteractionManager.getDefaultInstance().setIgnoreNextClick(false);
        SyncManager.syncing = false;
        MainActivity.resetState();
        UserCache.getInstance().clear();
        // what their requests still post runs first, while they are open
        for (Activity activity : sOpenScreens) {
            if (app != activity.getApplication()) {
                awaitPool();
                break;
            }
        }
        for (Activity activity : new ArrayList<>(sOpenScreens)) {
            if (app != activity.getApplication()) {
                sOpenScreens.remove(activity);
                try {
                    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
                    // and its window goes, as the window manager removes a destroyed screen's
                    View decor = activity.getWindow().peekDecorView();
                    if (null != decor && null != decor.getParent()) {
                        activity.getWindowManager().removeViewImmediate(decor);
                    }
                } catch (RuntimeException e) {
                    // a screen of a finished test may fail to close; it is dropped all the same
                }
            }
        }
        app.unregisterActivityLifecycleCallbacks(sScreenTracker);
        app.registerActivityLifecycleCallbacks(sScreenTracker);
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /**
     * Lets the requests still running on the app's pool end (2 s at most) and runs what they post
     * to the main thread, so that it runs in this test and not in the next one's set-up.
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolHolder.getExecutor();
        long end = System.currentTimeMillis() + 2000;
        while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the app's pool has been idle for a while (what the login started: organizations, records). */
    private static void awaitPool() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolHolder.getExecutor();
        int[] quiet = {0};
        waitFor(() -> {
            quiet[0] = 0 == pool.getActiveCount() ? quiet[0] + 1 : 0;
            return quiet[0] > 3;
        });
    }

    /** Runs the main looper until its queue, delayed posts included, is empty. */
    public static void idle() {
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }
}

/*
 * Launches the app twice under Robolectric and prints where each launch ends up. Each launch
 * builds the splash screen, drains the main looper so the splash can start its successor, then
 * builds that successor from the started intent and prints its visible text. The first launch runs
 * on a fresh install. The second runs after a seeded user's login on the login screen, so the
 * splash runs with that login in place.
 */
package com.selnotro.atwork;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.modules.main.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the backend stand-in, launches the app's launcher as a fresh
 * install, then again after a seeded user's login, and prints the screen each start reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppTestHelper.startServer();
        System.out.println("Fresh install: " + describe(launch()));

        AppTestHelper.loginAs(RuntimeEnvironment.getApplication(), "alice", "alice-pass-1");
        System.out.println("Logged in as alice: " + describe(launch()));
    }

    private static Activity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Drained first, so a posted or delayed start of the next screen has happened before the
        // next line reads it.
        AppTestHelper.idle();
        // Taken, not peeked, so the started intent is consumed; the next line needs one, and with
        // none started classOf cannot work.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Only an explicit intent carries a component; its class name is loaded back into the
            // Activity class for Robolectric to build.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
        collectText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all its children, so only text the user
        // could see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text follows a bar, for example a screen with a title and a button
            // gives "LoginActivity | Title | Log in".
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

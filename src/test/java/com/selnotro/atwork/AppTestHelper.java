package com.selnotro.atwork;

import android.content.Context;

import com.selnotro.atwork.modules.login.listener.LoginCallback;
import com.selnotro.atwork.modules.login.service.LoginRequester;
import com.selnotro.atwork.utils.EncryptUtils;
import com.selnotro.stubserver.StubServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in and logs a seeded user in through the app's own login request.
 */
public class AppTestHelper {

    public static StubServer startServer() {
        try {
            return StubServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through the app's own login request (LoginRequester), as the login screen does. */
    public static void loginAs(Context context, String username, String password) {
        startServer();
        EncryptUtils.initialize(context);
        String[] outcome = new String[1];
        new LoginRequester(context).login(username, password, null, "test", new LoginCallback() {
            @Override
            public void onSuccess(String sessionId, boolean isFirstLogin) {
                outcome[0] = "ok";
            }

            @Override
            public void onFailure(int code, String reason) {
                outcome[0] = code + " " + reason;
            }
        });
        waitFor(() -> null != outcome[0]);
        if (!"ok".equals(outcome[0])) {
            throw new IllegalStateException("login failed: " + outcome[0]);
        }
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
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

    /** Runs the main looper until its queue, delayed posts included, is empty. */
    public static void idle() {
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }
}

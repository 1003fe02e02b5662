package com.selnotro.atwork.modules.contact;

import android.content.Context;

import com.selnotro.atwork.AppTestHelper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Waits for background work and logs a seeded user in (the login stores the user's organizations).
 */
public class ContactTestHelper {

    /** Runs the main looper until the condition holds (5 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppTestHelper.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        AppTestHelper.idle();
    }

    /** Logs the user in; the login stores the user's organizations from the server. */
    public static void loginWithOrgs(Context context, String username, String password) {
        AppTestHelper.loginAs(context, username, password);
    }
}

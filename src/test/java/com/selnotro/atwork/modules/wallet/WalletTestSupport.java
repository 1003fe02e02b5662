package com.selnotro.atwork.modules.wallet;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.stubserver.WalletEndpoints;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * What the wallet tests share: typing, waiting for the server, and the server's wallet.
 */
class WalletTestSupport {

    static final String ALICE = "u-alice";
    static final String BOB = "u-bob";

    static WalletEndpoints server() {
        AppTestHelper.startServer();
        return WalletEndpoints.INSTANCE;
    }

    static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        EditText input = view instanceof InputInfoEditText ? ((InputInfoEditText) view).getEtInput() : (EditText) view;
        input.setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not enabled: " + activity.getResources().getResourceEntryName(id), view.isEnabled());
        view.performClick();
    }

    /** Runs the main looper until the condition holds (requests answer on the main thread). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            AppTestHelper.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the next toast with this text. */
    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}

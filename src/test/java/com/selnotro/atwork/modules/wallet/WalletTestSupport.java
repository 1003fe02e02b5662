package com.selnotro.atwork.modules.wallet;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.stubserver.WalletEndpoints;

import org.robolectric.shadows.ShadowToast;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.wallet.requestJson.BindMobileRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.SetPayPasswordRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.VerifyWalletMobileSecureCodeResponseJson;
import com.selnotro.atwork.modules.wallet.service.WalletApi;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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

    /** Runs a wallet request and waits for its answer; fails on an error. */
    static void call(Consumer<ApiCallback> request) {
        AtomicReference<String> outcome = new AtomicReference<>();
        request.accept(new ApiCallback() {
            @Override
            public void onSuccess() {
                outcome.set("ok");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                outcome.set(errorCode + " " + errorMsg);
            }
        });
        waitFor(() -> null != outcome.get());
        org.junit.Assert.assertEquals("ok", outcome.get());
    }

    /** The logged-in user's wallet gets a mobile and a pay password, through WalletApi. */
    static void openWallet(String mobile, String password) {
        call(callback -> WalletApi.sendSecureCode(mobile, callback));
        BindMobileRequest request = BindMobileRequest.newInstance().setMobile(mobile).setSecureCode(server().secureCodeSentTo(mobile));
        call(callback -> WalletApi.verifySecureCode(request, new ApiCallback2<VerifyWalletMobileSecureCodeResponseJson>() {
            @Override
            public void onSuccess(VerifyWalletMobileSecureCodeResponseJson data) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        }));
        call(callback -> WalletApi.setPayPassword(SetPayPasswordRequest.newInstance().setMobile(mobile).setPassword(password), callback));
    }
}

/*
 * Two Robolectric tests of WeChat's entry points. The first logs in, stores a collecting callback
 * and an app id on WxPlugin's companion, builds WXEntryBasicActivity from a WeChat-style intent,
 * and checks the delivered result, the entry finishing, and that destroying it clears both stored
 * values; an intent without WeChat's extras must also finish the entry. The second sends WeChat's
 * refresh broadcast and checks which app ids were registered.
 */
package com.selnotro.atwork.wxapi;

import android.app.Application;
import android.content.Intent;

import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.cordova.plugin.WxPlugin;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * WeChat's answers to WXEntryBasicActivity reach the callback WxPlugin keeps; WeChat's start
 * broadcast registers the app (WXRegister).
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatEntryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wechat_answer_reaches_the_stored_callback() throws Exception {
        AppTestHelper.loginWithScreen("alice", "alice-pass-1");
        // WxPlugin is abstract and no plugin of the first commit stores a callback in it: the page's part is the test's
        List<PluginResult> results = new ArrayList<>();
        // The callback collects each PluginResult in the list, so the test can count deliveries
        // and read their messages.
        WxPlugin.Companion.setCallbackContext(new CallbackContext("wx1", (id, result) -> results.add(result)));
        WxPlugin.Companion.setAppId("wx-app");

        // The extras carry the command type and the error code and text that the entry is expected
        // to pass on as errCode and errStr.
        Intent answer = new Intent(app, WXEntryBasicActivity.class)
                .putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 2)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2)
                .putExtra(WXAPIFactory.EXTRA_ERR_STR, "user cancelled");
        ActivityController<WXEntryBasicActivity> controller = Robolectric.buildActivity(WXEntryBasicActivity.class, answer).setup();

        // Exactly one result means setup alone delivered the answer once.
        assertEquals(1, results.size());
        JSONObject json = new JSONObject(results.get(0).getMessage());
        assertEquals(-2, json.getInt("errCode"));
        assertEquals("user cancelled", json.getString("errStr"));
        assertTrue(controller.get().isFinishing());

        // Destroying the entry is what clears the companion's callback and app id, so the next
        // assertions depend on this call.
        controller.destroy();
        assertNull(WxPlugin.Companion.getCallbackContext());
        assertNull(WxPlugin.Companion.getAppId());

        // an intent not from WeChat closes the entry
        assertTrue(Robolectric.buildActivity(WXEntryBasicActivity.class, new Intent(app, WXEntryBasicActivity.class)).setup().get().isFinishing());
    }

    @Test
    public void wechat_start_registers_the_app() {
        List<String> ids = WXAPIFactory.sRegisteredAppIds;
        // The static list is cleared first so only this broadcast's registration is counted.
        ids.clear();
        // WeChat's broadcast, to the receiver the manifest names
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        AppTestHelper.idle();
        assertFalse(AppConfig.WX_APP_ID.isEmpty());
        // Exactly one registration, carrying the configured app id.
        assertEquals(Arrays.asList(AppConfig.WX_APP_ID), ids);
    }
}

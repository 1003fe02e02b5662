package com.selnotro.atwork.wxapi;

import android.app.Application;
import android.content.Intent;

import com.selnotro.atwork.api.sdk.wxapi.WXCardJsApi;
import com.selnotro.atwork.broadcast.WXRegister;
import com.selnotro.atwork.cordova.plugin.WxPlugin;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;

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
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M4: WeChat's answers reach the page that asked (WXEntryBasicActivity -> WxPlugin's stored
 * callback); the invoice bridge and the app registration.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatEntryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void m4_wechat_answer_reaches_the_stored_callback() throws Exception {
        List<PluginResult> results = new ArrayList<>();
        WxPlugin.Companion.setCallbackContext(new CallbackContext("wx1", (id, result) -> results.add(result)));
        WxPlugin.Companion.setAppId("wx-app");

        Intent answer = new Intent(app, WXEntryBasicActivity.class)
                .putExtra(com.tencent.mm.sdk.openapi.WXAPIFactory.EXTRA_COMMAND_TYPE, 2)
                .putExtra(com.tencent.mm.sdk.openapi.WXAPIFactory.EXTRA_ERR_CODE, -2)
                .putExtra(com.tencent.mm.sdk.openapi.WXAPIFactory.EXTRA_ERR_STR, "user cancelled");
        ActivityController<WXEntryBasicActivity> controller = Robolectric.buildActivity(WXEntryBasicActivity.class, answer).setup();

        assertEquals(1, results.size());
        JSONObject json = new JSONObject(results.get(0).getMessage());
        assertEquals(-2, json.getInt("errCode"));
        assertEquals("user cancelled", json.getString("errStr"));
        assertTrue(controller.get().isFinishing());

        controller.destroy();
        assertNull(WxPlugin.Companion.getCallbackContext());
        assertNull(WxPlugin.Companion.getAppId());
    }

    @Test
    public void m4_intent_not_from_wechat_closes_the_entry() {
        WXEntryBasicActivity activity = Robolectric.buildActivity(WXEntryBasicActivity.class,
                new Intent(app, WXEntryBasicActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void m4_wechat_start_registers_the_app() {
        new WXRegister().onReceive(app, new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        List<String> ids = com.tencent.mm.sdk.openapi.WXAPIFactory.sRegisteredAppIds;
        assertFalse(AppConfig.WX_APP_ID.isEmpty());
        assertEquals(AppConfig.WX_APP_ID, ids.get(ids.size() - 1));
    }

    @Test
    public void m4_invoice_bridge_keeps_the_page_callbacks_and_opens_alipay() {
        WebViewActivity page = com.selnotro.atwork.cordova.plugin.CordovaPage.open();
        WXCardJsApi api = (WXCardJsApi) shadowOf((android.webkit.WebView) page.findViewById(com.selnotro.atwork.R.id.webview)).getJavascriptInterface("WXCardJsApi");
        api.postMessage("{\"className\":\"AlipayBridge\",\"function\":\"pay\",\"successCallBack\":\"onOk\","
                + "\"failCallBack\":\"onFail\",\"params\":\"{\\\"openUrl\\\":\\\"https://render.alipay.com/p/s/i?x=1\\\"}\"}");

        assertEquals("onOk", WXCardJsApi.successCallBack);
        assertEquals("onFail", WXCardJsApi.failCallBack);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals("alipays://platformapi/startapp?x=1", opened.getDataString());
    }

    @Test
    public void m4_invoice_choice_without_wechat_sends_nothing_and_keeps_callbacks() {
        WebViewActivity page = com.selnotro.atwork.cordova.plugin.CordovaPage.open();
        WXCardJsApi api = (WXCardJsApi) shadowOf((android.webkit.WebView) page.findViewById(com.selnotro.atwork.R.id.webview)).getJavascriptInterface("WXCardJsApi");
        api.chooseInvoiceTicket("{\"className\":\"WeixinBridge\",\"function\":\"choose\",\"successCallBack\":\"onCards\","
                + "\"failCallBack\":\"onNoCards\",\"params\":\"{\\\"result\\\":\\\"\\\",\\\"appId\\\":\\\"wx1\\\","
                + "\\\"api_ticket\\\":\\\"t\\\",\\\"nonceStr\\\":\\\"n\\\",\\\"timestamp\\\":\\\"1\\\","
                + "\\\"cardSign\\\":\\\"s\\\",\\\"accessToken\\\":\\\"a\\\"}\"}");

        assertEquals("onCards", WXCardJsApi.successCallBack);
        assertEquals("onNoCards", WXCardJsApi.failCallBack);
        // WeChat is not installed: the request goes nowhere
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

package com.selnotro.atwork.wxapi;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selnotro.atwork.api.sdk.wxapi.WXCardJsApi;
import com.selnotro.atwork.cordova.plugin.CordovaPage;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.velbevan.workplus.minjie.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An app page (opened from the apps tab) asks WeChat for invoices through its screen's bridge
 * (WXCardJsApi); WeChat's answers, sent to WXEntryActivity the way WeChat sends them, go back to
 * the page's callbacks. The bridge's Alipay link opens Alipay.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceEntryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CordovaPage page;

    @Before
    public void setUp() {
        page = CordovaPage.open();
    }

    private WXCardJsApi bridge() {
        return (WXCardJsApi) page.webView().getJavascriptInterface("WXCardJsApi");
    }

    /** The page asks to choose invoices, naming its callbacks. */
    private void choose() {
        bridge().chooseInvoiceTicket("{\"className\":\"WeixinBridge\",\"function\":\"choose\",\"successCallBack\":\"onCards\","
                + "\"failCallBack\":\"onNoCards\",\"params\":\"{\\\"result\\\":\\\"\\\",\\\"appId\\\":\\\"wx1\\\","
                + "\\\"api_ticket\\\":\\\"t\\\",\\\"nonceStr\\\":\\\"n\\\",\\\"timestamp\\\":\\\"1\\\","
                + "\\\"cardSign\\\":\\\"s\\\",\\\"accessToken\\\":\\\"a\\\"}\"}");
    }

    /** WeChat's answer to "choose invoices", made the way WeChat makes it. */
    private Intent wechatAnswer(String cardItemList) {
        ChooseCardFromWXCardPackage.Resp resp = new ChooseCardFromWXCardPackage.Resp();
        resp.cardItemList = cardItemList;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        MMessageActV2.send(app, args);
        // WeChat marks what it sends with its token
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /** WeChat starts the entry; the entry brings the page back (singleTop) with the result: what the page ran. */
    private String answer(Intent wechat) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get();
        assertTrue(entry.isFinishing());
        shadowOf(entry).getNextStartedActivity();
        Intent toPage = shadowOf(entry).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), toPage.getComponent().getClassName());
        page.controller.newIntent(toPage);
        return page.webView().getLastEvaluatedJavascript();
    }

    @Test
    public void chosen_invoices_go_back_to_the_page() {
        choose();
        // WeChat is not installed here: the request itself goes nowhere
        assertNull(shadowOf(page.activity).getNextStartedActivity());

        assertEquals("onCards([{\"card_id\":\"c1\"}])", answer(wechatAnswer("[{\"card_id\":\"c1\"}]")));
        // none chosen: the fail callback
        assertTrue(answer(wechatAnswer("[]")).startsWith("onNoCards({\"errCode\":\"1\""));
    }

    @Test
    public void invoice_share_callback_hands_the_token_to_the_page() {
        choose();
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("wxinvoice://callback?type=invoice&antinvoiceToken=abc"));
        assertEquals("onCards([{\"antinvoiceToken\":\"abc\"}])", answer(callback));
    }

    @Test
    public void alipay_bridge_opens_alipay() {
        bridge().postMessage("{\"className\":\"AlipayBridge\",\"function\":\"pay\",\"successCallBack\":\"onOk\","
                + "\"failCallBack\":\"onFail\",\"params\":\"{\\\"openUrl\\\":\\\"https://render.alipay.com/p/s/i?x=1\\\"}\"}");
        assertEquals("alipays://platformapi/startapp?x=1", shadowOf(page.activity).getNextStartedActivity().getDataString());
    }
}

package com.selnotro.atwork.wxapi;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selnotro.atwork.api.sdk.wxapi.WXCardJsApi;
import android.webkit.WebView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import org.robolectric.android.controller.ActivityController;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.velbevan.workplus.minjie.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M4: the invoices chosen in WeChat (or the invoice token of the share callback) go back to the
 * web page with the page's callback names.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceEntryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** WeChat's answer to "choose invoices", sent the way WeChat sends it. */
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

    @Test
    public void m4_chosen_invoices_go_back_to_the_page() {
        WXCardJsApi.successCallBack = "onInvoices";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer("[{\"card_id\":\"c1\"}]")).setup().get();

        assertTrue(entry.isFinishing());
        shadowOf(entry).getNextStartedActivity();
        Intent toPage = shadowOf(entry).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), toPage.getComponent().getClassName());
        Bundle info = toPage.getBundleExtra("invoiceCardsInfo");
        assertFalse(info.getBoolean("isEmptyCardlist"));
        assertEquals("onInvoices", info.getString("successCallback"));
        assertEquals("[{\"card_id\":\"c1\"}]", info.getString("cardItemList"));

        // the web app's screen hands them to the page's callback
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.getIntent(app, WebViewControlAction.newAction().setUrl("file:///android_asset/webapp/index.html"))).setup();
        page.newIntent(toPage);
        assertEquals("onInvoices([{\"card_id\":\"c1\"}])",
                shadowOf((WebView) page.get().findViewById(R.id.webview)).getLastEvaluatedJavascript());
    }

    @Test
    public void m4_no_invoice_chosen_calls_the_fail_callback() {
        WXCardJsApi.failCallBack = "onNone";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer("[]")).setup().get();

        shadowOf(entry).getNextStartedActivity();
        Bundle info = shadowOf(entry).getNextStartedActivity().getBundleExtra("invoiceCardsInfo");
        assertTrue(info.getBoolean("isEmptyCardlist"));
        assertEquals("onNone", info.getString("failCallback"));
        assertEquals("1", info.getString("errCode"));
    }

    @Test
    public void m4_invoice_share_callback_hands_the_token_to_the_page() {
        WXCardJsApi.successCallBack = "onShared";
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("wxinvoice://callback?type=invoice&antinvoiceToken=abc"));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();

        shadowOf(entry).getNextStartedActivity();
        Intent toPage = shadowOf(entry).getNextStartedActivity();
        assertEquals("[{\"antinvoiceToken\":\"abc\"}]", toPage.getStringExtra("data"));
        assertEquals("onShared", toPage.getStringExtra("successCallback"));
    }
}

/*
 * Receives callbacks from the WeChat SDK and from invoice links, then hands the results to
 * WebViewActivity. When launched without intent data, onCreate creates and registers the WeChat
 * API object and passes the intent to it. WeChat then calls onResp, which turns a card-selection
 * response into a bundle holding either the chosen cards or an empty-selection error. When
 * launched with data, onStart reads the URI's type and token and forwards the token for the
 * "invoice" type. onNewIntent sends new intents through the same handler, and onDestroy releases
 * the plugin.
 */
package com.velbevan.workplus.minjie.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selnotro.atwork.api.sdk.wxapi.WXCardJsApi;
import com.selnotro.atwork.cordova.plugin.WxPlugin;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信发票SDK中 引入的WXEntryActivity
 */
public class WXEntryActivity extends AtworkBaseActivity implements IWXAPIEventHandler {
    /**
     * Created only in onCreate, and only when the launching intent has no data; handleWxIntent
     * relies on it.
     */
    private IWXAPI wxApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Intents that carry a data URI are invoice-link callbacks and are handled in onStart, so
        // the WeChat API is set up only for launches without data.
        if (null == intent.getData()) {
            //只有主界面进来才执行下面的初始化，否则执行onStart()、处理发票分享回调
            StringUtils.isEmpty(WxPlugin.Companion.getAppId());
            wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true);
            wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
            handleWxIntent(getIntent());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        //处理从微信发票分享的回调。
        handleInvoiceCallback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WxPlugin.Companion.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleWxIntent(intent);
    }

    /**
     * If the SDK returns false or throws, handleSuccess stays false and the activity finishes
     * itself.
     */
    private void handleWxIntent(Intent intent) {
        boolean handleSuccess = false;
        try {
            handleSuccess = wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            //捕获handleIntent可能抛出的异常，避免崩溃
            e.printStackTrace();
        }
        if(!handleSuccess){
            finish();
        }
    }

    /**
     * handleIntent方法的返回值为false，表示该Intent跟微信无关。onReq和onResp方法不会被调用
     */
    @Override
    public void onReq(BaseReq req) {
        Logger.e("Enter OnReq.");
    }

    /**
     * 处理微信发送过来的结果
     *
     * @param resp 微信返回的信息
     */
    @Override
    public void onResp(BaseResp resp) {
        Logger.e("Enter OnResp.");
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
        // Responses of type 16 are treated as card-package selection results and cast to that
        // response class.
        if (resp.getType() == 16) {
            //选择卡券 接口的回调
            ChooseCardFromWXCardPackage.Resp cardResp = ((ChooseCardFromWXCardPackage.Resp) resp);
            int errCode = cardResp.errCode;
            String errMsg = cardResp.errStr;
            String cardItemList = cardResp.cardItemList;
            boolean isEmptyCardlist = false;
            Bundle bundle = new Bundle();
            // A null list and the literal "[]" both count as no selection. For example, a list of
            // "[]" takes the fail branch, which reports errCode "1" and the fail callback instead
            // of the SDK's own code.
            if (cardItemList == null || "[]".equals(cardItemList)) {
                isEmptyCardlist = true;
            }

            // The success branch puts the SDK error code as a string, the raw card-list JSON and
            // the JS success callback name into the "invoiceCardsInfo" extra.
            if (!isEmptyCardlist) {
                bundle.putBoolean("isEmptyCardlist", false);
                bundle.putString("successCallback",WXCardJsApi.successCallBack);
                bundle.putString("cardItemList", cardItemList);
                bundle.putString("errCode", errCode + "");
                bundle.putString("errMsg", errMsg);
                intent.putExtra("invoiceCardsInfo",bundle);
                startActivity(intent);
            } else {
                bundle.putBoolean("isEmptyCardlist", true);
                bundle.putString("failCallback",WXCardJsApi.failCallBack);
                bundle.putString("errCode","1");
                bundle.putString("errMsg", "未选择任何发票，请重新选择！");
                intent.putExtra("invoiceCardsInfo",bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns at once when the intent has no data. onStart calls this on every start, so this
     * early return covers every launch without data.
     */
    public void handleInvoiceCallback(){
        Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }
        String type = uri.getQueryParameter("type");
        String antinvoiceToken = uri.getQueryParameter("antinvoiceToken");

        // Only type "invoice" is handled. The token is wrapped as a one-element JSON array, so
        // token abc gives [{"antinvoiceToken":"abc"}]. A missing token leaves the key out under
        // org.json put semantics, giving [{}].
        if (type != null && type.equals("invoice")){
            try{
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("antinvoiceToken", antinvoiceToken);

                String successCallback = WXCardJsApi.successCallBack;
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                intent.putExtra("data","[" + jsonObj.toString() + "]");
                intent.putExtra("successCallback",successCallback);
                startActivity(intent);
                finish();
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

    }
}

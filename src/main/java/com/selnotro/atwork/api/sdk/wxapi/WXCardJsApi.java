/*
 * Exposes methods to page JavaScript through @JavascriptInterface, covering an invoice-card picker
 * and an external-app launch. postMessage and chooseInvoiceTicket parse the same JSON envelope and
 * save its success and fail callback names in static fields shared by every instance. Each then
 * branches on className: either it builds a ChooseCardFromWXCardPackage request and sends it
 * through IWXAPI, or it starts an intent for openUrl. The two methods differ only in how they
 * build that intent. saySomething shows its argument as a long toast. A JSONException only prints
 * a stack trace, so the page gets no reply from these methods.
 */
package com.selnotro.atwork.api.sdk.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXCardJsApi extends Activity {

    /**
     * Used to create IWXAPI, start activities and show toasts.
     */
    private Context mContext;
    /**
     * These are static, so each call to either bridge method overwrites them for all instances,
     * even when className matches no branch. They are assigned in order, so if "failCallBack" is
     * missing, successCallBack is already updated and failCallBack keeps its previous value.
     */
    public static String successCallBack;
    public static String failCallBack;

    public WXCardJsApi(Context context) {
        mContext = context;

    }

    @JavascriptInterface
    public void postMessage(String params) {
        try {
            // Each getString throws JSONException on a missing key, which jumps to the outer
            // catch. The "params" value is itself JSON text and is parsed a second time below.
            JSONObject jsonObject = new JSONObject(params);
            String className = jsonObject.getString("className");
            String function = jsonObject.getString("function");
            successCallBack = jsonObject.getString("successCallBack");
            failCallBack = jsonObject.getString("failCallBack");
            String jsonParam = jsonObject.getString("params");
            // The two branches are separate ifs, but className can equal only one literal, so at
            // most one runs.
            if (className.equals("WeixinBridge")) {
                JSONObject tempJson = new JSONObject(jsonParam);
                String payResult = tempJson.getString("result");
                String appId = tempJson.getString("appId");
                String api_ticket = tempJson.getString("api_ticket");
                String nonceStr = tempJson.getString("nonceStr");
                String timeStamp = tempJson.getString("timestamp");
                String cardSign = tempJson.getString("cardSign");
                String access_token = tempJson.getString("accessToken");
                // Creates and registers a fresh IWXAPI on every call with the appId the page sent,
                // and signature checking is turned on.
                IWXAPI iwxapi = WXAPIFactory.createWXAPI(mContext, appId, true);
                iwxapi.registerApp(appId);

                // 初始化request数据
                final ChooseCardFromWXCardPackage.Req reqdate = new ChooseCardFromWXCardPackage.Req();

                // The fixed cardType, signType and canMultiSelect values are set here, and the
                // signed fields are copied unchanged from the page.
                reqdate.appId = appId;
                reqdate.cardType = "INVOICE";
                reqdate.cardSign = cardSign;
                reqdate.nonceStr = nonceStr;// 随机字符串
                reqdate.timeStamp = timeStamp;// 时间戳
                reqdate.signType = "SHA256";// 签名加密方式
                reqdate.canMultiSelect = "1";// 多选
                // When checkArgs fails, nothing is sent and nothing is logged.
                if (reqdate.checkArgs()) {
                    iwxapi.sendReq(reqdate);// 发送
                }
            }
            if (className.equals("AlipayBridge")) {
                JSONObject tempJson = new JSONObject(jsonParam);
                String  openUrl = tempJson.getString("openUrl");
                // If openUrl lacks the fixed https prefix, replace leaves it unchanged and it is
                // parsed as given.
                String  openUrl_になる =  openUrl.replace("https://render.alipay.com/p/s/i","alipays://platformapi/startapp");
                try {
                      // Parsed with URI_INTENT_SCHEME, so an intent: URI can carry its own action
                      // and extras. Adding BROWSABLE and clearing the component and selector stops
                      // it from naming an explicit target, so it resolves only through browsable
                      // filters.
                      Intent intent = Intent.parseUri(openUrl_になる, Intent.URI_INTENT_SCHEME);
                      intent.addCategory("android.intent.category.BROWSABLE");
                      intent.setComponent(null);
                      intent.setSelector(null);
                      mContext.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void chooseInvoiceTicket(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String className = jsonObject.getString("className");
            String function = jsonObject.getString("function");
            successCallBack = jsonObject.getString("successCallBack");
            failCallBack = jsonObject.getString("failCallBack");
            String jsonParam = jsonObject.getString("params");
            if (className.equals("WeixinBridge")) {
                JSONObject tempJson = new JSONObject(jsonParam);
                String payResult = tempJson.getString("result");
                String appId = tempJson.getString("appId");
                String api_ticket = tempJson.getString("api_ticket");
                String nonceStr = tempJson.getString("nonceStr");
                String timeStamp = tempJson.getString("timestamp");
                String cardSign = tempJson.getString("cardSign");
                String access_token = tempJson.getString("accessToken");
                IWXAPI iwxapi = WXAPIFactory.createWXAPI(mContext, appId, true);
                iwxapi.registerApp(appId);

                // 初始化request数据
                final ChooseCardFromWXCardPackage.Req reqdate = new ChooseCardFromWXCardPackage.Req();

                reqdate.appId = appId;
                reqdate.cardType = "INVOICE";
                reqdate.cardSign = cardSign;
                reqdate.nonceStr = nonceStr;// 随机字符串
                reqdate.timeStamp = timeStamp;// 时间戳
                reqdate.signType = "SHA256";// 签名加密方式
                reqdate.canMultiSelect = "1";// 多选
                if (reqdate.checkArgs()) {
                    iwxapi.sendReq(reqdate);// 发送
                }

            }
            if (className.equals("AlipayBridge")) {
                JSONObject tempJson = new JSONObject(jsonParam);
                String  openUrl = tempJson.getString("openUrl");
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // setFlags replaces any existing flags. NEW_TASK lets mContext be a
                    // non-Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mContext.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @JavascriptInterface
    public void saySomething(String params) {
        Toast.makeText(mContext, params, Toast.LENGTH_LONG).show();
    }
}

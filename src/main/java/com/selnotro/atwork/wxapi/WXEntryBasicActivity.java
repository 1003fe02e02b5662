/*
 * Activity that the IWXAPI SDK opens with a response intent. It builds an IWXAPI handle from the
 * app id held by WxPlugin.Companion, or AppConfig.DEFAULT_APP_ID when that is empty, and passes
 * each incoming intent to handleIntent with itself as the event handler. onResp forwards the
 * response's errCode and errStr as a WxRespResult to the plugin's CallbackContext and then closes;
 * onDestroy calls WxPlugin.Companion.release().
 */
package com.selnotro.atwork.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selnotro.atwork.cordova.plugin.WxPlugin;
import com.selnotro.atwork.cordova.plugin.model.WxRespResult;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.utils.PluginCallbackUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;

/**
 *
 * 微信回调入口, 将结果回传给 WxPlugin
 *
 */
public class WXEntryBasicActivity extends Activity implements IWXAPIEventHandler {

  private IWXAPI wxApi;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String appId;

    if (StringUtils.isEmpty(WxPlugin.Companion.getAppId())) {
      appId = AppConfig.DEFAULT_APP_ID;
    } else {
      appId = WxPlugin.Companion.getAppId();
    }

    // The handle must exist before handleWxIntent runs, since both intent paths go through it.
    wxApi = WXAPIFactory.createWXAPI(this, appId, true);
    handleWxIntent(getIntent());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    WxPlugin.Companion.release();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // Storing the new intent means a later getIntent() returns it rather than the launching one.
    setIntent(intent);
    handleWxIntent(intent);

  }

  private void handleWxIntent(Intent intent) {
    boolean handleWxIntent = false;

    try {
      // A thrown exception leaves the flag false, so the activity closes at once instead of
      // staying open with no callback.
      handleWxIntent = wxApi.handleIntent(intent, this);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (!handleWxIntent) {
      finish();
    }
  }

  @Override
  public void onReq(BaseReq baseReq) {

  }

  @Override
  public void onResp(BaseResp baseResp) {
    Logger.e("baseResp = " + baseResp.getType());

    // With no registered callback context the result is dropped, but the activity still finishes.
    CallbackContext callbackContext = WxPlugin.Companion.getCallbackContext();

    if (null != callbackContext) {
      PluginCallbackUtil.sendResult(new WxRespResult(baseResp.errCode, baseResp.errStr), callbackContext);

    }

    finish();
  }
}

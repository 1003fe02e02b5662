/*
 * On any broadcast, registers AppConfig.WX_APP_ID with an IWXAPI from the com.tencent.mm.sdk
 * package, without reading the intent.
 */
package com.selnotro.atwork.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信注册
 */
public class WXRegister extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // The factory gets no app id; it is supplied by registerApp instead.
        IWXAPI api = WXAPIFactory.createWXAPI(context,null);
        api.registerApp(AppConfig.WX_APP_ID);
    }
}

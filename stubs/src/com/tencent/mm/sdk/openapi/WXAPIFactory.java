package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old WeChat SDK's factory (com.tencent.mm.sdk, not served by any registry).
 * Its API reads WeChat's callback intent by the extras WeChat puts in it (command type, error
 * code and text) and hands the answer to the handler; registerApp records the app id.
 */
public class WXAPIFactory {

    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

    /** App ids registered with WeChat, latest last. */
    public static final List<String> sRegisteredAppIds = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                sRegisteredAppIds.add(id);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (null == intent || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
                    return false;
                }
                BaseResp resp = new BaseResp(intent.getIntExtra(EXTRA_COMMAND_TYPE, 0));
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

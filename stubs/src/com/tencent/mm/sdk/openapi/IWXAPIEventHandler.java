package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the old WeChat SDK's callback interface (com.tencent.mm.sdk, not served). */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}

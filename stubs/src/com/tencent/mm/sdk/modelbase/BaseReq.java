package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's request base class (com.tencent.mm.sdk, not served by any
 * registry; the served opensdk replaced it).
 */
public class BaseReq {

    public String transaction;
}

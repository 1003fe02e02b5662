package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's response base class (com.tencent.mm.sdk, not served by any
 * registry): WeChat's answer to a request, with its command type and error code (0 = OK).
 */
public class BaseResp {

    public int errCode;
    public String errStr;
    public String transaction;

    private final int mType;

    public BaseResp(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}

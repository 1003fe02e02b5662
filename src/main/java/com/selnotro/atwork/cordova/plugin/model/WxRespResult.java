package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

/** WeChat's answer as the page receives it: error code (0 = OK) and text. */
public class WxRespResult {

    @SerializedName("errCode")
    public int mErrCode;

    @SerializedName("errStr")
    public String mErrStr;

    public WxRespResult(int errCode, String errStr) {
        mErrCode = errCode;
        mErrStr = errStr;
    }
}

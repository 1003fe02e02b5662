package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

/**
 * A web page's request to show a red envelope's detail.
 */
public class RedEnvelopeDetailModel {

    @SerializedName("transaction_id")
    public String mTransactionId;
}

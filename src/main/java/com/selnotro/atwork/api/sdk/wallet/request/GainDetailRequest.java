/*
 * Holds one red envelope's transaction id, set by a chained call starting from builder().
 */
package com.selnotro.atwork.api.sdk.wallet.request;

/**
 * Which red envelope's detail to fetch.
 */
public class GainDetailRequest {

    public String mTransactionId;

    public static GainDetailRequest builder() {
        return new GainDetailRequest();
    }

    public GainDetailRequest setTransactionId(String transactionId) {
        mTransactionId = transactionId;
        return this;
    }
}

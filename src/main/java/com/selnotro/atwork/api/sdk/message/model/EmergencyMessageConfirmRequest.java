/*
 * Builds the JSON body for confirming an emergency message: chained setters fill the fields, and
 * Gson writes each one under its serialized name. Fields left unset stay null, which Gson's
 * default settings leave out of the output.
 */
package com.selnotro.atwork.api.sdk.message.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the request that confirms an emergency message.
 */
public class EmergencyMessageConfirmRequest {

    @SerializedName("delivery_id")
    public String mDeliveryId;

    @SerializedName("from")
    public String mFrom;

    @SerializedName("org_id")
    public String mOrgId;

    /**
     * Gson writes the enum by its constant name, so SERVE_NO is sent as the text SERVE_NO.
     */
    @SerializedName("type")
    public Type mType;

    @SerializedName("plan_id")
    public String mPlanId;

    /**
     * Each setter returns this, so a request is built in one chain starting here.
     */
    public static EmergencyMessageConfirmRequest newInstance() {
        return new EmergencyMessageConfirmRequest();
    }

    public EmergencyMessageConfirmRequest setDeliveryId(String deliveryId) {
        mDeliveryId = deliveryId;
        return this;
    }

    public EmergencyMessageConfirmRequest setFrom(String from) {
        mFrom = from;
        return this;
    }

    public EmergencyMessageConfirmRequest setOrgId(String orgId) {
        mOrgId = orgId;
        return this;
    }

    public EmergencyMessageConfirmRequest setType(Type type) {
        mType = type;
        return this;
    }

    public EmergencyMessageConfirmRequest setPlanId(String planId) {
        mPlanId = planId;
        return this;
    }

    /** How the message was confirmed; SERVE_NO: by the receiver in the chat. */
    public enum Type {
        SERVE_NO
    }
}

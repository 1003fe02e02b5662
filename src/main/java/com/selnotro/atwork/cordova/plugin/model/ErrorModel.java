/*
 * A Gson model for a failed plugin call: result is preset to FAIL, and create fills in the
 * message.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A failed plugin call as the page receives it. */
public class ErrorModel {

    @Expose
    @SerializedName("result")
    public String mResult = "FAIL";

    @Expose
    @SerializedName("message")
    public String mMessage;

    public static ErrorModel create(String message) {
        ErrorModel errorModel = new ErrorModel();
        errorModel.mMessage = message;
        return errorModel;
    }
}

package com.selnotro.atwork.infrastructure.model.domain;

import com.google.gson.annotations.SerializedName;

/**
 * The domain's settings as GET domain/settings returns them.
 */
public class DomainSettings {

    @SerializedName("qr_code_url")
    public String mQrCodeUrl;

    /** The page a friend opens to get the app (shown as the invite QR code). */
    public String getQrCodeUrl() {
        return mQrCodeUrl;
    }
}

/*
 * Gson maps the JSON strings IMAGE and VIDEO to these constants.
 */
package com.selnotro.atwork.infrastructure.model.advertisement.adEnum;

import com.google.gson.annotations.SerializedName;

public enum AdvertisementType {
    @SerializedName("IMAGE")
    Image,

    @SerializedName("VIDEO")
    Video
}

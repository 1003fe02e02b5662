/*
 * The Gson and Parcel form of one picked image. Gson uses the SerializedName keys, while the
 * parcel form writes the three strings and then the optional ImageInfo behind a presence flag,
 * read back in the same order.
 */
package com.selnotro.atwork.cordova.plugin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One picked image as handed back: the original path (key), the compressed copy, its media id
 * once uploaded, and its size.
 */
public class ImgSelectedResponseJson implements Parcelable {

    @SerializedName("key")
    public String key;

    @SerializedName("imagePath")
    public String imagePath;

    @SerializedName("mediaId")
    public String mediaId;

    @SerializedName("imageInfo")
    public ImageInfo imageInfo;

    public ImgSelectedResponseJson() {
    }

    protected ImgSelectedResponseJson(Parcel in) {
        key = in.readString();
        imagePath = in.readString();
        mediaId = in.readString();
        // A leading int says whether an ImageInfo follows: 1 reads width, height and size in that
        // order, and 0 leaves imageInfo null. For example, a 640x480 image of 51200 bytes parcels
        // as 1, 640, 480, 51200 after the strings.
        if (1 == in.readInt()) {
            imageInfo = new ImageInfo();
            imageInfo.width = in.readInt();
            imageInfo.height = in.readInt();
            imageInfo.size = in.readLong();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(imagePath);
        dest.writeString(mediaId);
        // The flag lets a null imageInfo come back as null rather than as an ImageInfo of zeros;
        // the writes must stay in the order the constructor reads them.
        dest.writeInt(null == imageInfo ? 0 : 1);
        if (null != imageInfo) {
            dest.writeInt(imageInfo.width);
            dest.writeInt(imageInfo.height);
            dest.writeLong(imageInfo.size);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImgSelectedResponseJson> CREATOR = new Creator<ImgSelectedResponseJson>() {
        @Override
        public ImgSelectedResponseJson createFromParcel(Parcel in) {
            return new ImgSelectedResponseJson(in);
        }

        @Override
        public ImgSelectedResponseJson[] newArray(int size) {
            return new ImgSelectedResponseJson[size];
        }
    };

    /** Pixels and bytes. */
    public static class ImageInfo {
        @SerializedName("width")
        public int width;

        @SerializedName("height")
        public int height;

        /**
         * Byte count kept as a long, so sizes beyond the int range still fit.
         */
        @SerializedName("size")
        public long size;
    }
}

package com.selnotro.atwork.infrastructure.model.app;

import com.google.gson.annotations.SerializedName;

/**
 * An Android package: launched when installed, else its APK is downloaded and installed.
 */
public class NativeApp extends App {

    @SerializedName("package_name")
    public String mPackageName;

    /** Where the APK is downloaded from (a path on the server or a full URL). */
    @SerializedName("download_url")
    public String mDownloadUrl;

    /** 1 while its APK is being downloaded, else 0. */
    public transient int mDownloadStatus;
}

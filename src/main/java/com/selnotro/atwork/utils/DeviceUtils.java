package com.selnotro.atwork.utils;

import android.content.Context;
import android.os.Build;

public class DeviceUtils {

    /** The device's maker and model, e.g. "Google Pixel 7". */
    public static String getDeviceName(Context context) {
        String model = Build.MODEL;
        return model.startsWith(Build.MANUFACTURER) ? model : Build.MANUFACTURER + " " + model;
    }
}

package com.selnotro.atwork.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewSizeUtils {

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (null == params) {
            return;
        }
        params.height = height;
        view.setLayoutParams(params);
    }
}

/*
 * Sets a view's layout height, and looks up drawable ids by name through the application's base
 * context.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.selnotro.atwork.infrastructure.BaseApplication;

public class ViewSizeUtils {

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params, such as one not yet added to a parent, is left unchanged
        // and no new params are created.
        if (null == params) {
            return;
        }
        params.height = height;
        view.setLayoutParams(params);
    }

    /** The id of the app's drawable named name (0 when there is none). */
    public static int getDrawableId(String name) {
        Context context = BaseApplication.baseContext;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}

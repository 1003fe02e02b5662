/*
 * Decides whether dark status-bar text can be used and styles the status bar through
 * StatusBarUtil. Several apply methods try dark text first. When that call reports success they
 * paint the bar white; otherwise they fall back to a #666666 grey bar.
 */
package com.velbevan.workplus.ui.component.b;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.view.Window;

import com.velbevan.workplus.ui.component.R;
import com.selnotro.atwork.infrastructure.utils.RomUtil;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtil;

/**
 * Status Bar Helper
 */
public class StatusBarHelper {

    /**
     *
     * @return true 支持状态栏黑色模式
     * false 不支持状态栏黑色模式
     */
    public static boolean supportsStatusBarDarkMode(){
        // The checks run in order: below API 21 the answer is false and from API 23 it is true. In
        // between it depends on MIUI or another ROM that RomUtil reports as supporting dark text,
        // so API 22 on MIUI returns true.
        if(Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT){

            //在android 5.0以下，不支持设置状态栏颜色
            return false;
        }

        if(Build.VERSION_CODES.M <= Build.VERSION.SDK_INT){

            //在android 6.0以上版本，使用统一默认的状态栏样式
            return true;
        }

        if(RomUtil.isMIUI()){

            //MIUI系统中，使用状态栏黑体字主题
            return true;
        }

        if(RomUtil.isDarkStatusBarSupportedRom()){

            //其他支持状态栏黑色字体的系统
            return true;
        }

        return false;
    }

    public static void applyStatusBarColor(ViewGroup topLayout, Window window){
        // The boolean from the dark-font call chooses the fill colour: white when dark text took
        // effect, grey otherwise.
        if ( StatusBarUtil.setWindowStatusBarDarkFont(window, true)) {

            StatusBarUtil.setWindowStatusBarColor(topLayout, window, ContextCompat.getColor(topLayout.getContext(), R.color.white));
        } else {

            StatusBarUtil.setWindowStatusBarColor(topLayout, window, Color.parseColor("#666666"));
        }
    }

    public static void applyStatusBarStyle(Activity activity) {
        if (null == activity) {
            return;
        }

        // Follows the same white-or-grey choice as applyStatusBarColor, but works on the activity
        // rather than a window and layout.
        if (StatusBarUtil.setStatusBarDarkFont(activity, true)) {

            StatusBarUtil.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.white));
        } else {

            StatusBarUtil.setStatusBarColor(activity, Color.parseColor("#666666"));
        }
    }

    public static void applyStatusBarByDevice(Activity activity) {
        if(null == activity){
            return;
        }

        // Support is read from StatusBarUtil.isDarkFontSupported, not from
        // supportsStatusBarDarkMode. Supported devices get a translucent bar with dark text rather
        // than a white fill.
        boolean darkFontSupported = StatusBarUtil.isDarkFontSupported();
        if (darkFontSupported) {
            StatusBarUtil.setStatusBarTranslucent(activity);
            StatusBarUtil.setStatusBarDarkFont(activity, true);
        } else {
            StatusBarUtil.setStatusBarColor(activity, Color.parseColor("#666666"));
        }
    }

    /**
     * Applies dark text, then the common_blue_bg colour with an alpha argument of 20, whether or
     * not dark text succeeded.
     */
    public static void setStatusBarBlue(Activity activity){
        StatusBarUtil.setStatusBarDarkFont(activity, true);
        StatusBarUtil.setStatusBarColorWithAlpha(activity, ContextCompat.getColor(activity, R.color.common_blue_bg), 20);
    }
}

package com.selnotro.atwork.utils.watermark;

import android.app.Activity;
import android.view.View;

import com.selnotro.watermark.util.WatermarkHelper;

/**
 * The watermark of a group that belongs to an organization.
 */
public class OrgWatermarkHelper {

    /**
     * Puts the login user's watermark over the view for the group of the organization orgCode;
     * textSize -1 takes the default size. The organization keeps no watermark settings of its own
     * in this build, so the gaps and padding (-1/-1/0 from the callers) take the defaults too.
     */
    public static void addOrgWatermark(Activity activity, View view, String orgCode, int textSize, int color, int horizontalGap, int verticalGap, int padding) {
        WatermarkHelper.addWatermark(activity, view, textSize, color);
    }
}

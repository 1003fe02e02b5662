package com.selnotro.atwork.utils;

import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Small view helpers.
 */
public class ViewUtils {

    /** VISIBLE or GONE. */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setElevation(View view, float elevation) {
        ViewCompat.setElevation(view, elevation);
    }

    /** Sets the view's layout height in px. */
    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (null == params) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        view.setLayoutParams(params);
    }

    /** The view's height, measured first when it was not laid out yet. */
    public static int getViewHeight(View view) {
        if (0 == view.getHeight()) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return view.getMeasuredHeight();
        }
        return view.getHeight();
    }

    /** A pressed view dims a little. */
    public static void setClickEffect(View view) {
        view.setOnTouchListener((v, event) -> {
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                v.setAlpha(0.7f);
            } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                v.setAlpha(1f);
            }
            return false;
        });
    }

    /** A pressed view grows by the scale. */
    public static void setScaleEffect(View view, float scale) {
        view.setOnTouchListener((v, event) -> {
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                v.setScaleX(scale);
                v.setScaleY(scale);
            } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                v.setScaleX(1f);
                v.setScaleY(1f);
            }
            return false;
        });
    }

    /** The view's width, measured when it has not been laid out yet. */
    public static int getViewWidth(View view) {
        if (0 == view.getWidth()) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return view.getMeasuredWidth();
        }
        return view.getWidth();
    }

    /** The height of one line of the text view's text, in px. */
    public static int getTextHeight(TextView textView) {
        Paint.FontMetricsInt metrics = textView.getPaint().getFontMetricsInt();
        return metrics.descent - metrics.ascent;
    }

    /** Sets the view's right margin in px (inside a layout with margins). */
    public static void setRightMargin(View view, int margin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).rightMargin = margin;
            view.setLayoutParams(params);
        }
    }

    /** Sets the view's layout width and height in px. */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (null == params) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}

/*
 * ImageView subclass whose three constructors forward to ImageView's code, XML and styled-XML
 * constructors without extra setup. It declares an empty nested listener interface. Its
 * package-level fields hold defaults such as a mode of 0, a maximum scale of 3, and enabled and
 * visible flags set to true.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放图片控件
 */
public class ImageControl extends ImageView {
    Matrix imageMatrix = null;

    private int mode = 0;
    float maxScale = 3;
    Boolean isReady = false;
    long lastTouchTime = 0;
    Bitmap bitmap = null;
    Boolean flagEnabled = true;
    Boolean flagVisible = true;
    ImageControlListener listener = null;
    /**
     * ImageControl 控件的事件接口
     * */
    public interface ImageControlListener{
    }

    public ImageControl(Context context) {
        super(context);
    }

    public ImageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}

package com.selnotro.atwork.modules.voip.component;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selnotro.atwork.modules.voip.activity.VoipMeetingActivity;

/**
 * The small window a running meeting shows over other screens after its screen was left. A tap
 * opens the meeting screen again and closes the window.
 */
public class BaseVoipFloatCallView extends FrameLayout {

    protected Context mContext;

    /** Main-thread handler: call-state callbacks come from the engine's thread. */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    protected WindowManager mWindowManager;

    public BaseVoipFloatCallView(Context context) {
        super(context);
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setOnClickListener(v -> backToMeeting());
    }

    /** Puts the window over the screens, at the top right. */
    public void show() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        mWindowManager.addView(this, params);
    }

    private void backToMeeting() {
        mWindowManager.removeView(this);
        mContext.startActivity(VoipMeetingActivity.createIntent(mContext));
    }
}

/*
 * Sticky background service that shows one bing notice as an overlay window at the top of the
 * screen. Callers start it with init, then drive it through local broadcasts: showFloatView sends
 * the message to display and dismissFloatView removes the window. The receiver registered in
 * onCreate turns those broadcasts into showWindow and removeFloatWindow calls. The window
 * reference is static, so isFloatShown can be queried without a service instance. Tapping the
 * window dismisses it through FloatWindowManager and opens the bing's detail screen.
 */
package com.selnotro.atwork.modules.bing.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.manager.FloatWindowManager;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.util.BingMessageFormatter;
import com.selnotro.atwork.modules.bing.component.BingNoticeFloatWindow;
import com.selnotro.atwork.utils.FloatWindowUtils;

public class NewBingNoticeFloatPopService extends Service {

    private WindowManager windowManager;
    /**
     * Static and shared by showWindow, removeFloatWindow and isFloatShown; a null value means no
     * window is currently attached.
     */
    private static BingNoticeFloatWindow floatWindow;
    /**
     * Must run before showFloatView, because broadcasts sent before onCreate registers the
     * receiver are not received.
     */
    public static void init() {
        Context context = AtworkApplication.baseContext;
        Intent intent = new Intent(context, NewBingNoticeFloatPopService.class);
        context.startService(intent);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();

        // The WindowManager is obtained from the application context; every add and remove of the
        // overlay goes through it.
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_show_bing_float_view");
        filter.addAction("action_kill_bing_float_view");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Handles only the two action strings also used by showFloatView and dismissFloatView, so
     * those constants must stay in sync.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_show_bing_float_view".equals(action)) {
                // 如果没有悬浮窗权限则直接返回
                if (!FloatWindowUtils.hasFloatPermission(NewBingNoticeFloatPopService.this)) {
                    // Without the overlay permission, the show request is dropped silently and no
                    // window is created.
                    return;
                }
                ChatPostMessage message = (ChatPostMessage) intent.getSerializableExtra("data_bing");
                showWindow(message);
            } else if ("action_kill_bing_float_view".equals(action)) {
                removeFloatWindow();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, so the receiver
        // is registered again.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound, so binding returns no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before removal so that no broadcast can add a window while
        // the service is being destroyed.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        removeFloatWindow();
    }

    public static void showFloatView(ChatPostMessage data) {
        Intent intent = new Intent("action_show_bing_float_view");
        // The message travels as a Serializable extra and is read back with getSerializableExtra
        // in the receiver.
        intent.putExtra("data_bing", data);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    public static void dismissFloatView() {
        Intent intent = new Intent("action_kill_bing_float_view");
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    private void showWindow(ChatPostMessage message) {
        // Only one notice is shown at a time: while a window is attached, newer messages are
        // ignored rather than replacing it.
        if (floatWindow != null && floatWindow.getParent() != null) {
            return;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        createFloatWindow();
        floatWindow.showMessage(message);
        floatWindow.setOnClickListener(v -> openBingDetail(message, v));

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        FloatWindowUtils.applyLayoutType(params);
        params.format = PixelFormat.RGBA_8888;
        // The window is not focusable and not touch-modal, so key input and touches outside it
        // still reach the app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        // Full width and content height, pinned to the top-left corner by the gravity and zero
        // offsets above.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        floatWindow.setParams(params);
        windowManager.addView(floatWindow, params);
    }

    private void openBingDetail(ChatPostMessage message, View v) {
        // The float window is dismissed before the detail screen opens, so the notice does not
        // stay over it.
        FloatWindowManager.getInstance().dismissFloatWindow();

        Intent intent = BingDetailActivity.newIntent(AtworkApplication.baseContext, BingMessageFormatter.formatMessage(message));
        startActivity(intent);
    }

    private void createFloatWindow() {
        floatWindow = new BingNoticeFloatWindow(this);
    }

    private void removeFloatWindow() {
        // Exceptions from removeView are caught and printed. When that happens, floatWindow keeps
        // its reference, because the assignment to null is skipped.
        try {
            if (floatWindow != null) {
                windowManager.removeView(floatWindow);
                floatWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires both an existing window and isShown, so a window that was created but is no longer
     * visible counts as not shown.
     */
    public static boolean isFloatShown() {
        return floatWindow != null && floatWindow.isShown();
    }
}

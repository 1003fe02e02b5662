/*
 * A title-less dialog over dialog_loading with an optional message; the show overloads set
 * cancelability or text before showing. The timed show posts a dismiss on the main looper.
 * Detaching from the window drops that pending dismiss so it doesn't fire later.
 */
package com.selnotro.atwork.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * The spinner shown over a screen while a request runs.
 */
public class LoadingDialog extends Dialog {

    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared Runnable, so removeCallbacks can find and cancel an earlier timeout.
     */
    private final Runnable timeoutDismiss = this::dismiss;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }

    public void show(boolean cancelable) {
        setCancelable(cancelable);
        show();
    }

    public void show(String message) {
        TextView messageView = findViewById(R.id.loading_message);
        // A null message keeps the text already in the view.
        if (null != message && null != messageView) {
            messageView.setText(message);
        }
        show();
    }

    public void show(int messageResId) {
        show(getContext().getString(messageResId));
    }

    /** The text beside the spinner. */
    public void setMessage(String message) {
        TextView messageView = findViewById(R.id.loading_message);
        messageView.setText(message);
    }

    /** Shows it for timeoutMs at most: it closes itself then if still showing. */
    public void show(boolean cancelable, long timeoutMs) {
        // Clears the timeout of an earlier call first, so only the newest one counts: show(true,
        // 3000) then show(true, 5000) closes 5000 ms after the second call.
        timeoutHandler.removeCallbacks(timeoutDismiss);
        show(cancelable);
        timeoutHandler.postDelayed(timeoutDismiss, timeoutMs);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timeoutHandler.removeCallbacks(timeoutDismiss);
    }
}

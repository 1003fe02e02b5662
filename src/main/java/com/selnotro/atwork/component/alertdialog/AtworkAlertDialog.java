package com.selnotro.atwork.component.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * The app's alert: an optional title, a message, and cancel / confirm buttons. Confirm runs the
 * confirm listener, or just closes the dialog when none is set.
 */
public class AtworkAlertDialog extends Dialog implements AlertDialogListener {

    public enum Type {
        SIMPLE, CLASSIC, PROGRESS
    }

    private TextView mTitleView;
    private TextView mContentView;
    private TextView mCancelView;
    private TextView mConfirmView;

    private AlertDialogListener.AlertDialogClickListener mConfirmListener;

    public AtworkAlertDialog(Context context, Type type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_atwork_alert);
        mTitleView = findViewById(R.id.atwork_alert_title);
        mContentView = findViewById(R.id.atwork_alert_content);
        mCancelView = findViewById(R.id.atwork_alert_cancel);
        mConfirmView = findViewById(R.id.atwork_alert_confirm);
        mCancelView.setOnClickListener(v -> dismiss());
        mConfirmView.setOnClickListener(v -> onConfirm());
    }

    private void onConfirm() {
        if (null == mConfirmListener) {
            dismiss();
            return;
        }
        mConfirmListener.onClick(this);
        dismiss();
    }

    public AtworkAlertDialog setContent(int resId) {
        mContentView.setText(resId);
        return this;
    }

    public AtworkAlertDialog hideTitle() {
        mTitleView.setVisibility(View.GONE);
        return this;
    }

    public AtworkAlertDialog hideCancelButton() {
        mCancelView.setVisibility(View.GONE);
        return this;
    }

    public AtworkAlertDialog setOnConfirmListener(AlertDialogListener.AlertDialogClickListener listener) {
        mConfirmListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
    }

    public AtworkAlertDialog setMessage(String message) {
        mContentView.setText(message);
        return this;
    }

    /** Neither back nor a touch outside closes it. */
    public AtworkAlertDialog setNotCancelable() {
        setCancelable(false);
        return this;
    }

    /** The confirm button's word. */
    public AtworkAlertDialog setPositiveText(int resId) {
        mConfirmView.setText(resId);
        return this;
    }

    public AtworkAlertDialog setPositiveTextColor(int color) {
        mConfirmView.setTextColor(color);
        return this;
    }

    /** The cancel button's word. */
    public AtworkAlertDialog setNegativeText(int resId) {
        mCancelView.setText(resId);
        return this;
    }

    public AtworkAlertDialog setNegativeTextColor(int color) {
        mCancelView.setTextColor(color);
        return this;
    }

    /** What the negative (cancel) button does; the dialog closes as well. Back only closes it. */
    public AtworkAlertDialog setDismissCallback(AlertDialogListener.AlertDialogClickListener listener) {
        mCancelView.setOnClickListener(v -> {
            listener.onClick(this);
            dismiss();
        });
        return this;
    }

    public AtworkAlertDialog setTitleText(int resId) {
        mTitleView.setText(resId);
        mTitleView.setVisibility(View.VISIBLE);
        return this;
    }

    /** A simple alert. */
    public AtworkAlertDialog(Context context) {
        this(context, Type.SIMPLE);
    }

    private Type mType = Type.SIMPLE;
    private ProgressBar mProgressBar;

    public AtworkAlertDialog setType(Type type) {
        mType = type;
        return this;
    }

    /** Shows a progress bar under the message (for Type.PROGRESS), without buttons. */
    public AtworkAlertDialog setProgressStyle() {
        mProgressBar = findViewById(R.id.atwork_alert_progress);
        mProgressBar.setVisibility(View.VISIBLE);
        mCancelView.setVisibility(View.GONE);
        mConfirmView.setVisibility(View.GONE);
        return this;
    }

    public AtworkAlertDialog setContent(String content) {
        mContentView.setText(content);
        return this;
    }

    public AtworkAlertDialog setMaxProgress(int max) {
        mProgressBar.setMax(max);
        return this;
    }

    public void setProgress(int progress) {
        if (null != mProgressBar) {
            mProgressBar.setProgress(progress);
        }
    }

    public int getProgress() {
        return null == mProgressBar ? 0 : mProgressBar.getProgress();
    }

    public AtworkAlertDialog setTitle(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
        return this;
    }

    /** The confirm button's word (as setPositiveText). */
    public AtworkAlertDialog setSubmitButtonText(int resId) {
        return setPositiveText(resId);
    }

    /** What confirm does (as setOnConfirmListener). */
    public AtworkAlertDialog setClickListener(AlertDialogListener.AlertDialogClickListener listener) {
        return setOnConfirmListener(listener);
    }

    public AtworkAlertDialog setPositiveButton(String text) {
        mConfirmView.setText(text);
        return this;
    }

    /** The second button's word (it closes the dialog). */
    public AtworkAlertDialog setNeutralButton(String text) {
        mCancelView.setText(text);
        return this;
    }

    /** Back to the default look: title and both buttons shown. */
    public AtworkAlertDialog initialize() {
        mTitleView.setVisibility(View.VISIBLE);
        mCancelView.setVisibility(View.VISIBLE);
        mConfirmView.setVisibility(View.VISIBLE);
        return this;
    }

    /** Set by a caller that wants its dismiss listener to act (e.g. a permission tip's "go on"). */
    public boolean mShouldHandleDismissEvent = false;

    /** What cancel does instead of only closing the dialog. */
    public AtworkAlertDialog setOnCancelClickListener(AlertDialogListener.AlertDialogClickListener listener) {
        mCancelView.setOnClickListener(v -> listener.onClick(this));
        return this;
    }
}

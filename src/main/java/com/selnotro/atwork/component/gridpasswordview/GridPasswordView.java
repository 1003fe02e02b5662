/*
 * Wraps one numeric EditText that accepts at most PASSWORD_LENGTH digits and reports its text to a
 * single listener. Each change runs afterTextChanged, which calls onTextChanged with the whole
 * text and, when the length reaches PASSWORD_LENGTH, also calls onInputFinish. setPassword and
 * clearPassword go through the same watcher, so they notify the listener too.
 */
package com.selnotro.atwork.component.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selnotro.atwork.listener.SimpleTextWatcher;

/**
 * A fixed-length numeric password field. The listener hears every change and, once all digits are
 * in, the finished password.
 */
public class GridPasswordView extends LinearLayout {

    public static final int PASSWORD_LENGTH = 6;

    private final EditText mInputView;

    private OnPasswordChangedListener mListener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInputView = new EditText(context);
        mInputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // LengthFilter drops typed, pasted or set characters beyond six, so the text never grows
        // past PASSWORD_LENGTH and the equality test below is enough to detect a full entry.
        mInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        mInputView.setGravity(Gravity.CENTER);
        addView(mInputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mInputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                onPasswordChanged(s.toString());
            }
        });
    }

    private void onPasswordChanged(String password) {
        // With no listener, edits still land in the field, but nobody is told about them.
        if (null == mListener) {
            return;
        }
        mListener.onTextChanged(password);
        // For example, typing the sixth digit gives onTextChanged("123456") then
        // onInputFinish("123456"); deleting one digit afterwards gives only
        // onTextChanged("12345").
        if (PASSWORD_LENGTH == password.length()) {
            mListener.onInputFinish(password);
        }
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    public void setPassword(String password) {
        mInputView.setText(password);
    }

    public String getPassWord() {
        return mInputView.getText().toString();
    }

    public void clearPassword() {
        mInputView.setText("");
    }

    public interface OnPasswordChangedListener {
        /** Any change of the typed digits. */
        void onTextChanged(String psw);

        /** All digits are in. */
        void onInputFinish(String psw);
    }
}

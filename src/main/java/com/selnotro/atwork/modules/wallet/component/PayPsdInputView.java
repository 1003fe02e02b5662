/*
 * An EditText set up in code for the pay password. It uses a numeric password input type, shows
 * dots through PasswordTransformationMethod, and caps input with a LengthFilter of
 * PASSWORD_LENGTH. A text watcher hands the text to the listener whenever its length becomes
 * exactly that cap.
 */
package com.selnotro.atwork.modules.wallet.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selnotro.atwork.listener.SimpleTextWatcher;

/**
 * The six-digit pay password field: digits only, masked; reports the password once all six are in.
 */
public class PayPsdInputView extends EditText {

    public static final int PASSWORD_LENGTH = 6;

    public interface OnPasswordInputDoneListener {
        void onPasswordInputDone(String password);
    }

    private OnPasswordInputDoneListener mListener;

    public PayPsdInputView(Context context) {
        // Both constructors end in the two-argument one, so the input setup applies whether the
        // view is built in code or inflated.
        this(context, null);
    }

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        // setFilters replaces any filters set from XML, such as a maxLength. The LengthFilter cuts
        // longer typed or pasted input, so the text never exceeds six characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The check fires again each time the length returns to six, for example after one
                // digit is deleted and retyped. Shorter text never reports, and a full password
                // typed before a listener is set is dropped.
                if (PASSWORD_LENGTH == s.length() && null != mListener) {
                    mListener.onPasswordInputDone(s.toString());
                }
            }
        });
    }

    public void setOnPasswordInputDoneListener(OnPasswordInputDoneListener listener) {
        mListener = listener;
    }
}

/*
 * Builds, in code, a horizontal row holding an EditText and a clear icon. An internal text watcher
 * keeps the icon visible only while the field has text and is enabled. It then forwards every
 * callback to the single watcher set through setInputTextWatcher, so callers can listen without
 * losing the icon logic. Tapping the icon empties the field, which runs the same watcher and hides
 * the icon again.
 */
package com.selnotro.atwork.component.editText;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.listener.SimpleTextWatcher;

/**
 * One input line: the text field and a clear icon that shows while there is text.
 */
public class InputInfoEditText extends LinearLayout {

    private EditText mEtInput;

    private ImageView mIvCancel;

    private TextWatcher mInputTextWatcher;

    public InputInfoEditText(Context context) {
        this(context, null);
    }

    public InputInfoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEtInput = new EditText(context);
        mEtInput.setId(R.id.et_input);
        // Width 0 with weight 1 makes the field take all the width left over after the icon, which
        // keeps its natural size.
        addView(mEtInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mIvCancel = new ImageView(context);
        mIvCancel.setId(R.id.iv_cancel_input);
        mIvCancel.setImageResource(R.drawable.icon_input_clear);
        // Starts hidden because the field starts empty; onTextChanged shows it from the first
        // character on.
        mIvCancel.setVisibility(GONE);
        addView(mIvCancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Setting "" goes through the text watcher below, so the icon hides and the outer watcher
        // sees the clear as an ordinary edit.
        mIvCancel.setOnClickListener(v -> mEtInput.setText(""));
        mEtInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (null != mInputTextWatcher) {
                    mInputTextWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility is recomputed only on text changes, from the new length and the
                // enabled state at that moment.
                mIvCancel.setVisibility(0 < s.length() && mEtInput.isEnabled() ? VISIBLE : GONE);
                if (null != mInputTextWatcher) {
                    mInputTextWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != mInputTextWatcher) {
                    mInputTextWatcher.afterTextChanged(s);
                }
            }
        });
    }

    /** The text typed, never null. */
    public String getText() {
        return mEtInput.getText().toString();
    }

    /**
     * Replaces any earlier watcher; null stops the forwarding while the icon still updates.
     */
    public void setInputTextWatcher(TextWatcher watcher) {
        mInputTextWatcher = watcher;
    }

    public void setHint(int resId) {
        mEtInput.setHint(resId);
    }

    public void setInputType(int inputType) {
        mEtInput.setInputType(inputType);
    }

    /** A masked field: inputType is applied, and the text is hidden when it has the password variation. */
    public void setPasswordInputType(int inputType, int passwordVariation) {
        mEtInput.setInputType(inputType);
        // Masks only when the type carries the variation bits, e.g. TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD with TYPE_TEXT_VARIATION_PASSWORD as the variation;
        // otherwise the transformation is left as setInputType made it.
        if (0 != (inputType & passwordVariation)) {
            mEtInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public EditText getEtInput() {
        return mEtInput;
    }

    public ImageView getIvCancel() {
        return mIvCancel;
    }
}

package com.selnotro.atwork.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Input limits for text fields.
 */
public class EditTextUtil {

    /** At most max characters; a longer input is cut, with the tip shown when asked for. */
    public static void setLimit(EditText editText, int max, boolean showTip, String tip) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (null != result && showTip) {
                    ToastUtil.showToast(tip);
                }
                return result;
            }
        }});
    }
}

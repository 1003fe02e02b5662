package com.selnotro.atwork.component.editText;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a number field take only text that stays a whole number within [min, max].
 */
public class NumberRangeFilter implements InputFilter {

    private final long mMin;
    private final long mMax;

    public NumberRangeFilter(long min, long max) {
        mMin = min;
        mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        try {
            long value = Long.parseLong(result);
            if (value >= mMin && value <= mMax) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a whole number (or too long): refused below
        }
        return dest.subSequence(dstart, dend);
    }
}

package com.selnotro.atwork.component.editText;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a number field take only text that is, or can still be typed on to become, a whole number within [min, max].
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
            if ((value >= mMin && value <= mMax) || canGrowInto(value)) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a whole number (or too long): refused below
        }
        return dest.subSequence(dstart, dend);
    }

    private boolean canGrowInto(long value) {
        long bound = (Long.MAX_VALUE - 9) / 10;
        long low = value;
        long high = value;
        while (low >= -bound && high <= bound) {
            if (value >= 0) {
                low = low * 10;
                high = high * 10 + 9;
            } else {
                low = low * 10 - 9;
                high = high * 10;
            }
            if (low <= mMax && high >= mMin) {
                return true;
            }
        }
        return false;
    }
}

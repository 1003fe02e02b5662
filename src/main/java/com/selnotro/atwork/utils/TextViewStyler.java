/*
 * Two TextView helpers: one colours the first match of a substring in the view's current text, and
 * the other makes the text bold, choosing the typeface by API level.
 */
package com.selnotro.atwork.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

public class TextViewStyler {

    public static void highlightText(TextView textView, String subString, @ColorRes int color){
        // The colour resource is resolved through the application's base context and is applied as
        // a foreground span, not as a background.
        int textViewBackgroundColor = AtworkApplication.baseContext.getResources().getColor(color);
        String orginStr = textView.getText().toString();
        if (StringUtils.isEmpty(orginStr)) {
            return;
        }

        // Only the first occurrence is coloured; for "hello world" and "world", poi is 6 and the
        // span covers 6 to 11, while no match leaves the view unchanged.
        int poi = orginStr.indexOf(subString);
        if (poi==-1) {
            return;
        }

        int subLength = subString.length();
        int start = poi;
        int end =  start+subLength;
        // The span wraps a plain string copy of the text, so any spans the view's text already had
        // are dropped.
        Spannable span = new SpannableString(orginStr);
        span.setSpan(new ForegroundColorSpan(textViewBackgroundColor), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    public static void setBoldText(TextView textView) {
        TextPaint paint = textView.getPaint();
        paint.setFakeBoldText(true);

        // Fake bold is set on the paint in both cases; below API 21 the current typeface also gets
        // a bold style, while from 21 on it is replaced by the sans-serif-thin family in bold.
        if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            Typeface defaultTypeface = textView.getTypeface();
            Typeface boldTypeface = Typeface.create(defaultTypeface, Typeface.BOLD);
            textView.setTypeface(boldTypeface);
        } else {
            textView.setTypeface(Typeface.create("sans-serif-thin", Typeface.BOLD));
        }
    }
}

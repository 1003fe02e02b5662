package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * The unread mark of a session: a count, a red dot, or a short icon text.
 */
public class NewMessageTipView extends TextView {

    public NewMessageTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.new_message_tip_bg);
        setTextColor(0xFFFFFFFF);
    }

    public void showDot() {
        setText("");
    }

    public void showIcon(String icon) {
        setText(icon);
    }

    /** More than 99 shows as "99+". */
    public void showNum(int num) {
        setText(num > 99 ? "99+" : String.valueOf(num));
    }
}

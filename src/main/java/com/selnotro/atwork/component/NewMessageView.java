package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A count badge: the number of new items, hidden at 0, "99+" above 99.
 */
public class NewMessageView extends TextView {

    public NewMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNum(int num) {
        setVisibility(num > 0 ? VISIBLE : GONE);
        setText(num > 99 ? "99+" : String.valueOf(num));
    }
}

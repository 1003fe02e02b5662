package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.widget.TextView;

/**
 * A template card's only action, as a "details" line across the card's foot.
 */
public class TemplateActionDetailView extends BaseTemplateActionView {

    public TextView actionView;

    public TemplateActionDetailView(Context context) {
        super(context);
        actionView = new TextView(context);
        actionView.setPadding(0, 16, 0, 16);
        addView(actionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}

/*
 * Rebuilds the row on each setButtons call: one centered text button per action, each handed with
 * its action, the data list and the session to the base class's setAction.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;

import java.util.List;

/**
 * A template card's actions as a row of buttons.
 */
public class TemplateActionButtonsView extends BaseTemplateActionView {

    public TemplateActionButtonsView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setButtons(List<TemplateMessage.TemplateAction> actions, List<TemplateMessage.TemplateItem> dataList, Session session) {
        removeAllViews();
        for (TemplateMessage.TemplateAction action : actions) {
            TextView button = new TextView(mContext);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, 16, 0, 16);
            // Width 0 with weight 1 splits the row evenly; e.g. three actions get a third each.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            setAction(button, action, dataList, session);
        }
    }
}

/*
 * Styles a template-message action button and sends its taps to the shared chat action handler.
 * setAction colours and labels a TextView supplied by the caller, then installs a click listener.
 * On a tap, that listener passes the action, the template items and the session to
 * ChatActionHandler together with the context stored at construction.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.modules.chat.article.ChatActionHandler;

import java.util.List;

/***
 * 模版消息 操作按钮 view
 */


public abstract class BaseTemplateActionView  extends LinearLayout {
    public Context mContext;
    public BaseTemplateActionView(Context context) {
        super(context);
        mContext = context;
    }

    public void setAction(TextView view, TemplateMessage.TemplateAction action, List<TemplateMessage.TemplateItem> datas, Session session) {

        int color;
        try{
            // If mColor is not a colour string that Color.parseColor accepts, such as "#FF0000",
            // the exception falls back to the light_black resource colour.
            color = Color.parseColor(action.mColor);
        }catch (Exception e){
            color = mContext.getResources().getColor(R.color.light_black);
        }
        view.setTextColor(color);
        view.setText(action.mName);
        // The lambda captures this call's action, items and session, so calling setAction again on
        // the same view replaces the listener.
        view.setOnClickListener(v -> {
            dispatchAction(action, datas, session, v);
        });

    }

    private void dispatchAction(TemplateMessage.TemplateAction templateAction, List<TemplateMessage.TemplateItem> templateItems, Session session, View v) {
        ChatActionHandler.handleAction(mContext, templateAction, templateItems, session);
    }
}

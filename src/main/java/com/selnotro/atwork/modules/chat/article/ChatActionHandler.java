package com.selnotro.atwork.modules.chat.article;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.sender.ChatMessageSender;

import java.util.List;

/**
 * Carries out a template card's action: "url" opens the page in the web view, "send" sends the
 * action's value to the card's session. "{{key.DATA}}" slots in the value are filled from the
 * card's data.
 */
public class ChatActionHandler {

    public static void handleAction(Context context, TemplateMessage.TemplateAction action, List<TemplateMessage.TemplateItem> dataList, Session session) {
        String value = fill(action.mValue, dataList);
        if ("url".equalsIgnoreCase(action.mType)) {
            context.startActivity(WebViewActivity.getIntent(context, WebViewControlAction.newAction().setUrl(value)));
        } else if ("send".equalsIgnoreCase(action.mType) && null != session) {
            ChatMessageSender.sendMessage(ChatMessageSender.newTextMessage(session, value));
        }
    }

    private static String fill(String value, List<TemplateMessage.TemplateItem> dataList) {
        if (null == value || null == dataList) {
            return value;
        }
        for (TemplateMessage.TemplateItem item : dataList) {
            value = value.replace(String.format("{{%s.DATA}}", item.mKey), null == item.mValue ? "" : item.mValue);
        }
        return value;
    }
}

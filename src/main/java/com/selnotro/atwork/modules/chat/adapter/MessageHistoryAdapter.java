/*
 * Binds each message of the given list to one history row. The row's time is the message's
 * delivery time in the yyyy-MM-dd HH:mm pattern. Its text is the title the session list would show
 * for that message.
 */
package com.selnotro.atwork.modules.chat.adapter;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.BaseViewHolder;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.DateUtils;

import java.util.List;

/**
 * A service app's earlier messages: time and what each says (as the session list would show it).
 */
public class MessageHistoryAdapter extends BaseQuickAdapter<ChatPostMessage, BaseViewHolder> {

    public MessageHistoryAdapter(List<ChatPostMessage> messages) {
        super(R.layout.item_message_history, messages);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatPostMessage message) {
        // deliveryTime is read as milliseconds. The pattern gives the date, then the hour on a
        // 24-hour clock and the minutes.
        helper.setText(R.id.history_item_time, DateUtils.millisToString(message.deliveryTime, "yyyy-MM-dd HH:mm"));
        helper.setText(R.id.history_item_content, message.getSessionShowTitle());
    }
}

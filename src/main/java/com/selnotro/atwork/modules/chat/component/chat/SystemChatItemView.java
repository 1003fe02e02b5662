/*
 * Shows a one-line notice row with the text of a system message or the undo tip that
 * UndoMessageHelper builds for an undone message. Article messages collapse the row entirely.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleChatMessage;
import com.selnotro.atwork.modules.chat.article.UndoMessageHelper;
import com.selnotro.atwork.modules.chat.component.ChatItemView;

public class SystemChatItemView extends RelativeLayout implements ChatItemView {

    private TextView mMessageView;
    private SystemChatMessage systemMessage;

    public SystemChatItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_system_message, this);
        mMessageView= (TextView) view.findViewById(R.id.chat_system_message);
    }

    @Override
    public void bindMessage(ChatPostMessage message) {
        // Order matters: an article message is hidden before the other checks, and the undo tip is
        // used only for messages that are neither article nor system messages.
        if (message instanceof ArticleChatMessage) {
            this.setVisibility(GONE);
        } else if (message instanceof SystemChatMessage) {
            this.setVisibility(VISIBLE);
            systemMessage = (SystemChatMessage) message;
            mMessageView.setText(systemMessage.content);
        } else if (message.isUndo()) {
            this.setVisibility(VISIBLE);
            setUndoContent(message);
        }
    }

    private void setUndoContent(ChatPostMessage chatPostMessage) {
        // The tip text comes entirely from UndoMessageHelper, which receives the view's context
        // along with the message.
        String undoTipText = UndoMessageHelper.getUndoTipText(getContext(), chatPostMessage);
        mMessageView.setText(undoTipText);
    }

    /**
     * Only a system message binding sets systemMessage, so this returns null if no system message
     * has been bound yet.
     */
    public String getMsgId() {
        if (systemMessage != null) {
            return systemMessage.deliveryId;
        }
        return null;
    }
}

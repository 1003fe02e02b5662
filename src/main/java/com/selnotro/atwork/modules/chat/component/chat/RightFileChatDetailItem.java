/*
 * Shows the user's own file-transfer message on the right side of the chat list. The constructor
 * inflates the file layout and registers handlers, and the overridden getters hand the avatar,
 * selection icon, status view, source view and bound message to RightBasicUserChatItemView.
 * selectMode and both listeners used here are inherited from that class. bindMessage lets the base
 * class bind first, then stores the message as a FileTransferChatMessage and passes it to the
 * embedded ChatFileItemView, which is refreshed whenever this row is attached or detached.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.utils.ViewHelper;

public class RightFileChatDetailItem extends RightBasicUserChatItemView {

    private FileTransferChatMessage message;

    private ChatFileItemView fileView;

    private ImageView selectView;

    private ImageView avatarView;

    private ChatSendStatusView sendStatusView;

    private MessageSourceView sourceView;

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return sendStatusView;
    }

    public RightFileChatDetailItem(Context context) {
        super(context);
        // initView must run before registerListener, because the handlers are set on fileView,
        // which is null until the layout is inflated.
        initView();
        registerListener();

    }

    @Override
    protected ImageView getAvatarView() {
        return this.avatarView;
    }

    @Override
    protected ImageView getSelectView() {
        return this.selectView;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return sourceView;
    }

    @Override
    protected ChatPostMessage getMessage() {
        return message;
    }

    @Override
    protected void registerListener() {
        // The base handlers are registered first, and the file view's own handlers are added on
        // top.
        super.registerListener();
        fileView.setOnClickListener(v ->{
            // In select mode a tap on the file toggles the selection; otherwise it opens the file
            // through the click listener.
            if(selectMode) {
                message.select = !message.select;
                select(message.select);
            } else {
                chatItemClickListener.onFileMessageClick(message);
            }

        });
        fileView.setOnLongClickListener(this::onFileLongClick);
    }

    private boolean onFileLongClick(View v) {
        if (!selectMode) {
            // The long press passes the file message to the generic long-click callback and is
            // consumed; in select mode false leaves it unhandled.
            chatItemLongClickListener.onItemLongClick(message);
            return true;
        }
        return false;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_right_file_transfer_message, this);
        fileView = (ChatFileItemView) view.findViewById(R.id.chat_right_file_line);
        selectView = (ImageView) view.findViewById(R.id.right_file_select);
        avatarView = (ImageView) view.findViewById(R.id.chat_right_file_icon);
        sendStatusView = (ChatSendStatusView) view.findViewById(R.id.chat_right_file_status);
        sourceView = view.findViewById(R.id.message_srouce_from);
    }

    private void setFileMessage(FileTransferChatMessage message) {
        this.message = message;
    }

    @Override
    public void bindMessage(ChatPostMessage message) {
        // Any message that is not a FileTransferChatMessage makes the cast below throw after the
        // base class has already bound it.
        super.bindMessage(message);
        setFileMessage((FileTransferChatMessage)message);
        fileView.bindMessage(this.message);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The embedded file view is refreshed when this row enters and again when it leaves the
        // window.
        ViewHelper.refreshView(fileView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewHelper.refreshView(fileView);
    }
}

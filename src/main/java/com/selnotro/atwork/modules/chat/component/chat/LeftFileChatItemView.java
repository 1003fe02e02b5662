/*
 * A row for a file from another user, built from an inflated layout. Its views reach the base
 * class through the getters. bindMessage runs the base binding, then hands the message to the
 * embedded ChatFileItemView. Taps and long presses on the file view go to the listeners set on the
 * base class, or toggle selection in select mode. The row has no source label and no emergency
 * confirm view.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;

/**
 * Left-side file bubble (a file another user sent): a tap opens the file's screen, a long press
 * the message menu; in select mode a tap toggles the selection.
 */
public class LeftFileChatItemView extends LeftBasicUserChatItemView {

    private FileTransferChatMessage mFileMessage;

    private ImageView mAvatarView;
    private TextView mNameView;
    private TextView mSubTitleView;
    private ImageView mSelectView;
    private ChatFileItemView mFileView;

    public LeftFileChatItemView(Context context) {
        super(context);
        // Views are looked up before registerListener, which needs both the select view and the
        // file view.
        initView();
        registerListener();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_left_file_transfer_message, this);
        mAvatarView = view.findViewById(R.id.chat_left_file_avatar);
        mNameView = view.findViewById(R.id.chat_left_file_username);
        mSubTitleView = view.findViewById(R.id.chat_left_file_sub_title);
        mSelectView = view.findViewById(R.id.left_file_select);
        mFileView = view.findViewById(R.id.chat_left_file_line);
    }

    @Override
    public void bindMessage(ChatPostMessage message) {
        super.bindMessage(message);
        // Kept for the click handlers and for getMessage, which the base select mark reads.
        mFileMessage = (FileTransferChatMessage) message;
        mFileView.bindMessage(mFileMessage);
    }

    @Override
    protected void registerListener() {
        super.registerListener();
        mFileView.setOnClickListener(v -> {
            // In select mode a tap on the file toggles selection like the select mark; otherwise
            // it goes to the click listener when one is set.
            if (selectMode) {
                mFileMessage.select = !mFileMessage.select;
                select(mFileMessage.select);
            } else if (null != chatItemClickListener) {
                chatItemClickListener.onFileMessageClick(mFileMessage);
            }
        });
        mFileView.setOnLongClickListener(v -> {
            // Returning false in select mode leaves the long press unconsumed, so no menu opens
            // then.
            if (!selectMode) {
                chatItemLongClickListener.onItemLongClick(mFileMessage);
                return true;
            }
            return false;
        });
    }

    @Override
    protected ImageView getSelectView() {
        return mSelectView;
    }

    @Override
    protected TextView getNameView() {
        return mNameView;
    }

    @Override
    protected TextView getSubTitleView() {
        return mSubTitleView;
    }

    @Override
    protected ImageView getAvatarView() {
        return mAvatarView;
    }

    @Override
    protected ChatPostMessage getMessage() {
        return mFileMessage;
    }

    @Override
    protected TextView getConfirmEmergencyView() {
        return null;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return null;
    }
}

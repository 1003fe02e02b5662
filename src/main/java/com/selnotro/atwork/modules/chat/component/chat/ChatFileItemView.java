/*
 * Fills three text views of an inflated layout from a file message: the name as given, the size
 * through FileUtils.formatSize, and a local or remote status string.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.utils.FileUtils;

/**
 * The body of a file bubble: the file's name, its size and where its transfer stands.
 */
public class ChatFileItemView extends LinearLayout {

    private final TextView mNameView;
    private final TextView mSizeView;
    private final TextView mStatusView;

    public ChatFileItemView(Context context) {
        this(context, null);
    }

    public ChatFileItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated with this view as parent and attached, so the children are found on this view
        // directly.
        LayoutInflater.from(context).inflate(R.layout.component_chat_file_item, this);
        mNameView = findViewById(R.id.chat_file_name);
        mSizeView = findViewById(R.id.chat_file_size);
        mStatusView = findViewById(R.id.chat_file_status);
    }

    public void bindMessage(FileTransferChatMessage message) {
        mNameView.setText(message.name);
        mSizeView.setText(FileUtils.formatSize(message.size));
        // Local when the status is DOWNLOADED or a local path is set; e.g. a message with filePath
        // set reads local whatever its status. Otherwise remote.
        mStatusView.setText(FileStatus.DOWNLOADED == message.fileStatus || null != message.filePath ? R.string.file_status_local : R.string.file_status_remote);
    }
}

package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.utils.BitmapUtil;
import com.selnotro.atwork.modules.chat.component.ChatItemView;

/**
 * A row of the chat list showing a micro video message: its first frame when the message has
 * one, else a placeholder.
 */
public class MicroVideoChatItemView extends LinearLayout implements ChatItemView {

    private final ImageView mThumbnailView;

    public MicroVideoChatItemView(Context context) {
        super(context);
        inflate(context, R.layout.chat_item_micro_video, this);
        mThumbnailView = findViewById(R.id.chat_item_micro_video_thumbnail);
    }

    @Override
    public void bindMessage(ChatPostMessage message) {
        MicroVideoChatMessage video = (MicroVideoChatMessage) message;
        Bitmap frame = null == video.thumbnails ? null : BitmapUtil.bytesToBitmap(video.thumbnails);
        if (null == frame) {
            mThumbnailView.setImageResource(R.mipmap.loading_chat_size);
        } else {
            mThumbnailView.setImageBitmap(frame);
        }
    }
}

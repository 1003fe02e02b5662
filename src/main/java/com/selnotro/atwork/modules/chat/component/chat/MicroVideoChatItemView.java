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
 * one, else a placeholder. A tap hands the message to the listener, if any (the chat screen opens
 * the full-screen viewer, which plays it).
 */
public class MicroVideoChatItemView extends LinearLayout implements ChatItemView {

    private final ImageView mThumbnailView;

    private MicroVideoChatMessage mMessage;

    public MicroVideoChatItemView(Context context, OnVideoClickListener listener) {
        super(context);
        inflate(context, R.layout.chat_item_micro_video, this);
        mThumbnailView = findViewById(R.id.chat_item_micro_video_thumbnail);
        if (null != listener) {
            mThumbnailView.setOnClickListener(v -> listener.onVideoClick(mMessage));
        }
    }

    @Override
    public void bindMessage(ChatPostMessage message) {
        MicroVideoChatMessage video = (MicroVideoChatMessage) message;
        mMessage = video;
        Bitmap frame = null == video.thumbnails ? null : BitmapUtil.bytesToBitmap(video.thumbnails);
        if (null == frame) {
            mThumbnailView.setImageResource(R.mipmap.loading_chat_size);
        } else {
            mThumbnailView.setImageBitmap(frame);
        }
    }

    /** A tap on a micro video message. */
    public interface OnVideoClickListener {
        void onVideoClick(MicroVideoChatMessage message);
    }
}

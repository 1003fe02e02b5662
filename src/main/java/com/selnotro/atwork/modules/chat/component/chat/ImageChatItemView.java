package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.modules.chat.component.ChatItemView;
import com.selnotro.atwork.utils.ImageLoaderUtil;

import java.io.File;

/**
 * A row of the chat list showing an image message: this device's copy when there is one, else
 * the image from the server; mine on the right. A tap hands the message to the listener, if any
 * (the chat screen opens the full-screen viewer).
 */
public class ImageChatItemView extends LinearLayout implements ChatItemView {

    private final ImageView mImageView;

    private ImageChatMessage mMessage;

    public ImageChatItemView(Context context, OnImageClickListener listener) {
        super(context);
        inflate(context, R.layout.chat_item_image, this);
        mImageView = findViewById(R.id.chat_item_image);
        if (null != listener) {
            mImageView.setOnClickListener(v -> listener.onImageClick(mMessage));
        }
    }

    @Override
    public void bindMessage(ChatPostMessage message) {
        mMessage = (ImageChatMessage) message;
        String source = null != mMessage.filePath && new File(mMessage.filePath).exists() ? mMessage.filePath : mMessage.mediaId;
        ImageLoaderUtil.displayImage(source, mImageView, ImageLoaderUtil.getDisplayOptions(R.mipmap.default_photo));
    }

    /** A tap on an image message. */
    public interface OnImageClickListener {
        void onImageClick(ImageChatMessage message);
    }
}

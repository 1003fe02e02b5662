package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;

/**
 * The panel under the chat input bar with what else can be sent: a camera photo, album
 * images, a file, a dropbox file.
 */
public class ChatMoreView extends LinearLayout {

    private ChatMoreViewListener mListener;

    public ChatMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the panel's entries in (once). */
    public void initItems() {
        if (0 < getChildCount()) {
            return;
        }
        LayoutInflater.from(getContext()).inflate(R.layout.component_chat_more_view, this, true);
        findViewById(R.id.chat_more_camera).setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onCameraClick();
            }
        });
        findViewById(R.id.chat_more_album).setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onAlbumClick();
            }
        });
        findViewById(R.id.chat_more_file).setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onFileClick();
            }
        });
        findViewById(R.id.chat_more_dropbox).setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onDropboxClick();
            }
        });
    }

    public void setChatMoreViewListener(ChatMoreViewListener listener) {
        mListener = listener;
    }

    /** The entries of the panel; onExtra1..6 are the places a screen may give entries of its own. */
    public interface ChatMoreViewListener {
        void onExtra1();

        void onExtra2();

        void onExtra3();

        void onExtra4();

        void onExtra5();

        void onExtra6();

        void onCameraClick();

        void onAlbumClick();

        void onFileClick();

        void onDropboxClick();
    }
}

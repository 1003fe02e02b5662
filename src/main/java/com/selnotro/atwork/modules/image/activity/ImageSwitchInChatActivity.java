package com.selnotro.atwork.modules.image.activity;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen viewer of a chat's images and videos. Callers fill sImageChatMessageList and
 * pass the index to show under "image_count".
 */
public class ImageSwitchInChatActivity extends AtworkBaseActivity {

    /** The messages the viewer pages through. */
    public static final List<ChatPostMessage> sImageChatMessageList = new ArrayList<>();
}

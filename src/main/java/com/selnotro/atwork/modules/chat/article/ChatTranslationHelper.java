package com.selnotro.atwork.modules.chat.article;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;

/**
 * Texts of a message's translation.
 */
public class ChatTranslationHelper {

    /** The line under a translation naming its language. */
    public static String getTranslateSourceText(TextChatMessage textChatMessage) {
        return AtworkApplication.getResourceString(R.string.translate_source, textChatMessage.getTranslatedLanguage());
    }
}

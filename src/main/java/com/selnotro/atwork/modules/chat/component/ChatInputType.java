package com.selnotro.atwork.modules.chat.component;

/**
 * What the chat input bar takes: typed text or a held-down voice recording.
 */
public enum ChatInputType {
    Text, Voice
}

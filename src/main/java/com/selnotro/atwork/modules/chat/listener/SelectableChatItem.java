package com.selnotro.atwork.modules.chat.listener;

/**
 * A chat row that takes part in multi-select mode.
 */
public interface SelectableChatItem {

    void enterSelectMode();

    void exitSelectMode();
}

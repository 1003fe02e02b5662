package com.selnotro.atwork.modules.chat.listener;

import com.selnotro.atwork.resend.ResendCallback;

/**
 * A row of a message the login user sent, which can be sent again after a failure.
 */
public interface ChatItemClickable {

    void setReSendListener(ResendCallback resendCallback);
}

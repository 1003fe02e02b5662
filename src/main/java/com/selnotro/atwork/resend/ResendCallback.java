/*
 * Callback contract that hands an implementer a ChatPostMessage to send again.
 */
package com.selnotro.atwork.resend;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

public interface ResendCallback {
    void reSendMessage(ChatPostMessage chatPostMessage);
}

package com.selnotro.atwork.infrastructure.model.wallet;

import android.content.Context;

/**
 * What the red envelope detail shows, whether it comes from the chat message or from the
 * server's gain detail.
 */
public interface RedEnvelopeInfo {

    String getSenderId();

    String getSenderDomainId();

    String getReceiverId();

    String getRemark();

    RedEnvelopeRule getRedEnvelopeRule();

    /** What the login user took from it, in cents; 0 when nothing. */
    long getGrabbedMoney(Context context);

    boolean isFromDiscussionChat();
}

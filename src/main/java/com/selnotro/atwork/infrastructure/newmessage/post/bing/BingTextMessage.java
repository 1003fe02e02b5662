package com.selnotro.atwork.infrastructure.newmessage.post.bing;

/**
 * A bing whose body is text.
 */
public class BingTextMessage extends BingPostMessage {

    public String mContent;
}

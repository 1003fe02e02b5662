package com.selnotro.atwork.infrastructure.newmessage.post.bing;

/**
 * The body kind of a bing post.
 */
public enum BingType {
    TEXT, VOICE
}

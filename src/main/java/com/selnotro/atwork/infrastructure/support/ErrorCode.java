package com.selnotro.atwork.infrastructure.support;

/**
 * Server statuses that screens answer in their own way.
 */
public class ErrorCode {

    /** The discussion does not exist (any more), or the user is not in it. */
    public static final int DISCUSSION_NOT_FOUND = 204003;
}

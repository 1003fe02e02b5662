package com.selnotro.atwork.infrastructure.model;

/**
 * Where something was started from: a one-to-one chat or a discussion.
 */
public enum SourceType {
    USER, DISCUSSION
}

package com.fsck.k9.mail;

/**
 * Stand-in for the K-9 mail library's message flags (not served by any registry).
 */
public enum Flag {
    SEEN
}

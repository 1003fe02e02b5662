package com.selnotro.atwork.infrastructure.model.setting;

/**
 * Which local setting: the session's shield (no notice) and top marks, or a discussion's
 * owner-only-add rule.
 */
public enum BusinessCase {
    SESSION_SHIELD, SESSION_TOP, ONLY_OWNER_ADD
}

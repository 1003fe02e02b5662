/*
 * Parses the domain's password strength level from text, ignoring case; unmatched or null text
 * gives null rather than a default level.
 */
package com.selnotro.atwork.infrastructure.model.domain;

/**
 * The password strength the domain asks for.
 */
public enum PasswordStrength {
    WEAK, MIDDLE, STRONG;

    public static PasswordStrength of(String value) {
        for (PasswordStrength strength : values()) {
            if (strength.name().equalsIgnoreCase(value)) {
                return strength;
            }
        }
        return null;
    }
}

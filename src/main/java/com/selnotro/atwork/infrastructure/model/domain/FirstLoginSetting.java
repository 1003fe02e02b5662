package com.selnotro.atwork.infrastructure.model.domain;

/**
 * How the domain treats a first-login step (change password, set a gesture): not asked, asked and
 * skippable, or forced.
 */
public enum FirstLoginSetting {
    DISABLED, ENABLED, FORCE;

    public static FirstLoginSetting of(String value) {
        for (FirstLoginSetting setting : values()) {
            if (setting.name().equalsIgnoreCase(value)) {
                return setting;
            }
        }
        return DISABLED;
    }
}

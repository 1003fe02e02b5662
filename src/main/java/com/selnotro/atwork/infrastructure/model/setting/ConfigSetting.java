/*
 * Keeps one local switch keyed by source id, source type and business case; only a value of
 * exactly 1 counts as on.
 */
package com.selnotro.atwork.infrastructure.model.setting;

/**
 * One local on/off setting of a source (mValue 1: on).
 */
public class ConfigSetting {

    public String mSourceId;

    public SourceType sourceType;

    public BusinessCase businessCase;

    public int mValue;

    public ConfigSetting() {
    }

    public ConfigSetting(String sourceId, SourceType sourceType, BusinessCase businessCase) {
        this.mSourceId = sourceId;
        this.sourceType = sourceType;
        this.businessCase = businessCase;
    }

    public boolean isOpen() {
        // Values such as 0, 2 or -1 all read as off.
        return 1 == mValue;
    }
}

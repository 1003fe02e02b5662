/*
 * Records which watermark keys are switched on, as a set of key strings guarded by the instance
 * lock. A Watermark counts as marked when its key() is in the set, so two Watermark objects with
 * equal keys share one state.
 */
package com.velbevan.cache;

import com.selnotro.atwork.infrastructure.model.Watermark;

import java.util.HashSet;
import java.util.Set;

/**
 * The sources (and places) whose content carries a watermark, as their settings say.
 */
public class WatermarkCache {

    private static final WatermarkCache sInstance = new WatermarkCache();

    private final Set<String> mWatermarks = new HashSet<>();

    public static WatermarkCache getInstance() {
        return sInstance;
    }

    public synchronized boolean hasWatermark(Watermark watermark) {
        return mWatermarks.contains(watermark.key());
    }

    /**
     * Adding a key already present or removing one that is absent changes nothing.
     */
    public synchronized void setWatermarked(Watermark watermark, boolean watermarked) {
        if (watermarked) {
            mWatermarks.add(watermark.key());
        } else {
            mWatermarks.remove(watermark.key());
        }
    }
}

package com.selnotro.atwork.infrastructure.model.file;

/**
 * A video on the phone (see MediaItem), with its length.
 */
public class VideoItem extends MediaItem {

    /** ms. */
    public long duration;
}

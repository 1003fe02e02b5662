package com.selnotro.atwork.infrastructure.model.file;

import java.io.Serializable;

/**
 * An image or video on the phone, as the media picker lists it: where it is, its size and
 * whether it is picked.
 */
public abstract class MediaItem implements Serializable {

    /** The MediaStore id. */
    public String identifier;

    public String title;

    public String filePath;

    public String thumbnailPath;

    /** Bytes. */
    public long size;

    /** When it was added, in ms. */
    public long time;

    public boolean isSelected;

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaItem && null != filePath && filePath.equals(((MediaItem) o).filePath);
    }

    @Override
    public int hashCode() {
        return null == filePath ? 0 : filePath.hashCode();
    }
}

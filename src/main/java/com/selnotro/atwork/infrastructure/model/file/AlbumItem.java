package com.selnotro.atwork.infrastructure.model.file;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of pictures (or "all"), as the album list shows it: name and its media, newest first.
 */
public class AlbumItem {

    private final String mAlbumName;

    public final List<MediaItem> mediaItems = new ArrayList<>();

    public AlbumItem(String albumName) {
        mAlbumName = albumName;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    /** The newest item (the album's cover), or null. */
    public MediaItem getCover() {
        return mediaItems.isEmpty() ? null : mediaItems.get(0);
    }
}

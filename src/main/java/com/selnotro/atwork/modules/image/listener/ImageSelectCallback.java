package com.selnotro.atwork.modules.image.listener;

import com.selnotro.atwork.infrastructure.model.file.AlbumItem;

import java.util.List;

/**
 * The media picker's side of the album list: the albums found and the one picked.
 */
public interface ImageSelectCallback {

    void setAlbumList(List<AlbumItem> albums);

    void onAlbumSelected(int position);
}

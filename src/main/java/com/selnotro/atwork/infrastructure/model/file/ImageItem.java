package com.selnotro.atwork.infrastructure.model.file;

/**
 * An image on the phone (see MediaItem).
 */
public class ImageItem extends MediaItem {
}

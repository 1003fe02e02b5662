package com.selnotro.atwork.modules.image.util;

import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;

/**
 * Which picked media the image editor can take: still images (no GIF, no video).
 */
public class ImageEditUtil {

    public static boolean isEditable(MediaItem mediaItem) {
        return mediaItem instanceof ImageItem && null != mediaItem.filePath && !mediaItem.filePath.toLowerCase().endsWith(".gif");
    }
}

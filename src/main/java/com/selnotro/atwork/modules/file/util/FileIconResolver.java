/*
 * Turns a file kind, or an extension by way of FileData's own mapping, into one of four icon
 * drawables: image, document, media or a generic one.
 */
package com.selnotro.atwork.modules.file.util;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileData;

/**
 * The icon of a file kind.
 */
public class FileIconResolver {

    /**
     * The extension's kind comes from FileData.getFileTypeByExtension; the icon then follows the
     * same mapping as getIconRes.
     */
    public static int getFileTypeIcon(String extension) {
        return getIconRes(FileData.getFileTypeByExtension(extension));
    }

    /** The icon of a file kind. */
    public static int getIconRes(FileData.FileType fileType) {
        // A null kind becomes File_Unknown, since switching on a null enum throws
        // NullPointerException; it then gets the generic icon.
        switch (null == fileType ? FileData.FileType.File_Unknown : fileType) {
            case File_Image:
            case File_Gif:
                return R.drawable.icon_file_image;
            case File_Word:
            case File_Excel:
            case File_Ppt:
            case File_Pdf:
            case File_Txt:
                return R.drawable.icon_file_document;
            case File_Video:
            case File_Audio:
                return R.drawable.icon_file_media;
            // Every kind not named above, File_Unknown included, shares the generic icon.
            default:
                return R.drawable.icon_file_type;
        }
    }

}

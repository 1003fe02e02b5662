package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.modules.file.activity.OfficeViewActivity;

/**
 * Which local files the app opens itself (office documents, PDF, text, images) and opening them.
 */
public class FileTypeUtils {

    public static boolean canOpenLocally(String path) {
        switch (FileData.getFileType(path)) {
            case File_Word:
            case File_Excel:
            case File_Ppt:
            case File_Pdf:
            case File_Txt:
            case File_Image:
            case File_Gif:
                return true;
            default:
                return false;
        }
    }

    /** Opens the file in the app's office/image preview. */
    public static void openLocalFile(Context context, String path) {
        context.startActivity(OfficeViewActivity.getIntent(context, path, null));
    }

    /** Files of this kind can be previewed online: the server turns documents into page images. */
    public static boolean isPreviewSupported(FileData.FileType fileType) {
        switch (fileType) {
            case File_Word:
            case File_Excel:
            case File_Ppt:
            case File_Pdf:
            case File_Txt:
                return true;
            default:
                return false;
        }
    }
}

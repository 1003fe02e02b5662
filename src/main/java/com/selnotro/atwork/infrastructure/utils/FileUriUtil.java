package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * A content URI for one of the app's own files, which other apps (camera, cropper) may write
 * to or read, through the app's FileProvider.
 */
public class FileUriUtil {

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}

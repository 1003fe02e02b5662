package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.io.FileByteReader;

import java.io.File;

/**
 * Saves videos to the gallery folder.
 */
public class FileSaveUtil2 {

    /**
     * Writes the video (bytes, else the file at path) as a new .mp4 in the gallery folder
     * (FileConfigHelper.getImageSaveDir); its path, or null when it can't.
     */
    public static String saveVideoToGallery(Context context, byte[] bytes, String path) {
        byte[] data = null != bytes ? bytes : FileByteReader.readBytes(path);
        if (ArrayUtil.isEmpty(data)) {
            return null;
        }
        String dir = FileConfigHelper.getInstance().getImageSaveDir(LoginUserInfo.getInstance().getLoginUserUserName(context));
        String savePath = dir + "VID_" + System.currentTimeMillis() + ".mp4";
        return FileSaveUtil.writeFile(false, savePath, data) ? new File(savePath).getAbsolutePath() : null;
    }
}

package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.selnotro.atwork.infrastructure.utils.FileConfigHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the system cropper puts a cropped image: the file the crop intent names, or, when the
 * cropper hands the bitmap back in the result instead, that bitmap saved there.
 */
public class CropUtils {

    /** The file every crop is written to. */
    public static String getCropOutputPath(Context context) {
        return FileConfigHelper.getInstance().getImageDirectory(context) + "crop_result.jpg";
    }

    /** Saves a bitmap the cropper returned in its result ("data") to outputPath. */
    public static void saveCropResult(Intent data, String outputPath) {
        if (null == data || !(data.getParcelableExtra("data") instanceof Bitmap)) {
            return;
        }
        Bitmap bitmap = data.getParcelableExtra("data");
        try (FileOutputStream out = new FileOutputStream(new File(outputPath))) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Bitmap compression failed");
            }
        } catch (IOException e) {
            e.printStackTrace();
            new File(outputPath).delete();
        }
    }

    /** The cropped image's path: the file URI the result names, else the crop output file. */
    public static String getCropResultPath(Context context, Intent data) {
        if (null != data && null != data.getData() && "file".equals(data.getData().getScheme())) {
            return data.getData().getPath();
        }
        return getCropOutputPath(context);
    }
}

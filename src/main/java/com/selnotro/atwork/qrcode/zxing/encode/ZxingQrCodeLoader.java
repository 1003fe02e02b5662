/*
 * Encodes a string as a QR code of the requested pixel size, with a one-module margin and UTF-8
 * text, into an ARGB bitmap. showQrCode puts that bitmap into an image view.
 */
package com.selnotro.atwork.qrcode.zxing.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a text as a QR code into an image view.
 */
public class ZxingQrCodeLoader {

    private final Context mContext;

    public ZxingQrCodeLoader(Context context) {
        mContext = context;
    }

    public void showQrCode(String content, ImageView imageView, int width, int height) {
        Bitmap bitmap = encode(content, width, height);
        if (null != bitmap) {
            imageView.setImageBitmap(bitmap);
            // The tag holds the text the view now shows; when encoding fails, both the image and
            // the tag stay as they were.
            imageView.setTag(content);
        }
    }

    /** The QR code of content, black on white, or null when it can't be encoded. */
    public static Bitmap encode(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of one module around the code instead of the library's wider default.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: with width 200, the point x 3, y 2 lands at
                    // index 2 * 200 + 3 = 403.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}

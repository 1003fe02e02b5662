/*
 * Decodes a code from a still bitmap with one reader that is set up once with TRY_HARDER and UTF-8
 * hints. Each decode copies the pixels into a luminance source and tries two binarizers in turn.
 * It is synchronized because the reader is shared and reset after every call.
 */
package com.selnotro.atwork.qrcode.zxing.decode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code or barcode out of a still image (a picture from the album or a chat).
 */
public class BitmapDecoder {

    private final MultiFormatReader mReader = new MultiFormatReader();

    public BitmapDecoder(Context context) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);
    }

    /** The code in the bitmap, or null when none is found. */
    public synchronized Result decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 1000 x 1000 picture needs 1,000,000 ints, about 4 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        try {
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            try {
                // A second attempt on the same pixels with the global histogram binarizer, which
                // can succeed where the local one found nothing.
                return mReader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (NotFoundException again) {
                return null;
            }
        } finally {
            // Runs on success, on a null result and on any other exception, so the next decode
            // starts from a clean reader.
            mReader.reset();
        }
    }
}

package com.selnotro.atwork.modules.image;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Pictures on the test phone: image files written to the app's folder and listed by a small
 * MediaStore (Robolectric has no media provider).
 */
public class ImageTestSupport {

    /** The MediaStore's images: the files added with addImage. */
    public static class TestMediaStore extends ContentProvider {
        static final List<Object[]> sImages = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().contains("/images/")) {
                for (Object[] row : sImages) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    public static void setUpMediaStore() {
        TestMediaStore.sImages.clear();
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** A picture of one colour, written as PNG to the app's Pictures/album folder and listed in the MediaStore. */
    public static String addImage(String album, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return addImage(album, name, bitmap);
    }

    public static String addImage(String album, String name, Bitmap bitmap) throws Exception {
        File file = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Pictures/" + album), name);
        writePng(file, bitmap);
        TestMediaStore.sImages.add(0, new Object[]{String.valueOf(TestMediaStore.sImages.size() + 1), file.getPath(), file.length(),
                System.currentTimeMillis() / 1000 + TestMediaStore.sImages.size(), name});
        return file.getPath();
    }

    public static void writePng(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The QR code of text, as zxing's encoder draws it (black on white, 300 px). */
    public static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return bitmap;
    }

    /**
     * FileProvider keeps each authority's roots in a static cache; every Robolectric test has a
     * data folder of its own, so the cache of an earlier test is dropped.
     */
    public static void resetFileProvider() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}

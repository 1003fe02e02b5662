package com.selnotro.atwork.modules.image;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.GridView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selnotro.atwork.AppTestHelper;
import com.selnotro.atwork.MainScreen;
import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures on the test phone: image files written to the app's folder and listed by a small
 * MediaStore (Robolectric has no media provider); the album picker as the app's screens start it.
 */
public class ImageTestSupport {

    /** Logs alice in on the login screen; the main screen -> contacts tab -> group chats -> Lunch. */
    public static ChatDetailActivity openLunchChat() {
        return MainScreen.openGroup(MainScreen.open("alice", "alice-pass-1").get(), "d-lunch");
    }

    /** The chat's more panel -> album: the picker, once its grid shows count images. */
    public static MediaSelectActivity openAlbum(ChatDetailActivity chat, int count) {
        chat.findViewById(R.id.chat_input_more).performClick();
        chat.findViewById(R.id.chat_more_album).performClick();
        return picker(chat, count);
    }

    /** The album picker the screen started for a result, once its grid shows count images. */
    public static MediaSelectActivity picker(Activity from, int count) {
        Intent album = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(MediaSelectActivity.class.getName(), album.getComponent().getClassName());
        // the start is kept as a plain one too
        shadowOf(from).getNextStartedActivity();
        MediaSelectActivity picker = Robolectric.buildActivity(MediaSelectActivity.class, album).setup().get();
        GridView grid = picker.findViewById(R.id.gv_media_select);
        AppTestHelper.waitFor(() -> count == grid.getChildCount());
        return picker;
    }

    /** Ticks the picker's images at the positions (newest first). */
    public static void pick(MediaSelectActivity picker, int... positions) {
        GridView grid = picker.findViewById(R.id.gv_media_select);
        for (int position : positions) {
            grid.getChildAt(position).findViewById(R.id.cb_media_select).performClick();
        }
    }

    /** The picker's send; its result goes back to the screen that started it. */
    public static void send(Activity from, MediaSelectActivity picker) {
        picker.findViewById(R.id.title_bar_common_right_text).performClick();
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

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
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}

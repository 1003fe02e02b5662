package com.velbevan.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;

/**
 * The app's in-memory cache of decoded chat images, by key (a delivery id plus "-original" or
 * "-thumbnail"), holding up to an eighth of the heap.
 */
public class BitmapCache {

    private static final BitmapCache sInstance = new BitmapCache();

    public static BitmapCache getInstance() {
        return sInstance;
    }

    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** The cached bitmap, or null. */
    public Bitmap getBitmap(String key) {
        return mCache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (null != key && null != bitmap) {
            mCache.put(key, bitmap);
        }
    }

    /**
     * The image of the message deliveryId: from the cache, else decoded from the app's copy named
     * mediaId (in the app's image folder), else from the thumbnail bytes; cached under deliveryId
     * plus "-original" (original) or "-thumbnail". Null when there is none.
     */
    public Bitmap loadBitmap(Context context, String deliveryId, String mediaId, boolean original, byte[] thumbnail) {
        String key = deliveryId + (original ? "-original" : "-thumbnail");
        Bitmap bitmap = getBitmap(key);
        if (null != bitmap) {
            return bitmap;
        }
        File file = new File(new File(context.getFilesDir(), "image"), String.valueOf(mediaId));
        if (null != mediaId && file.isFile()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }
        if (null == bitmap && null != thumbnail) {
            bitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
            key = deliveryId + "-thumbnail";
        }
        putBitmap(key, bitmap);
        return bitmap;
    }
}

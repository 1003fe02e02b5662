/*
 * Collects the device's images, plus videos when the requested types include VIDEO, into one list
 * and orders it newest first. loadAlbums runs query once per content URI, appending to one shared
 * list, then builds the albums from that sorted list. The first album gets every item; each
 * following album gathers the items of one parent folder. The albums appear in the order their
 * folders first show up in the sorted list, so the folder with the newest item comes first.
 */
package com.selnotro.atwork.modules.image.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.AlbumItem;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.infrastructure.model.file.SelectMediaType;
import com.selnotro.atwork.infrastructure.model.file.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's images (and videos when asked) from the MediaStore, grouped into albums by folder,
 * newest first; the first album holds them all.
 */
public class MediaStoreLoader {

    public static List<AlbumItem> loadAlbums(Context context, List<SelectMediaType> mediaTypes) {
        List<MediaItem> all = new ArrayList<>();
        query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, all);
        if (mediaTypes.contains(SelectMediaType.VIDEO)) {
            query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, all);
        }
        // The two queries each come back newest first, but only within their own kind; this sort
        // merges images and videos into one time order.
        all.sort((a, b) -> Long.compare(b.time, a.time));

        AlbumItem allAlbum = new AlbumItem(context.getString(mediaTypes.contains(SelectMediaType.VIDEO) ? R.string.all_medias : R.string.all_images));
        allAlbum.mediaItems.addAll(all);
        Map<String, AlbumItem> folders = new LinkedHashMap<>();
        for (MediaItem item : all) {
            // Albums are keyed by the parent folder's name alone, so folders with the same name
            // under different paths share one album.
            String folder = new File(item.filePath).getParentFile().getName();
            if (!folders.containsKey(folder)) {
                folders.put(folder, new AlbumItem(folder));
            }
            folders.get(folder).mediaItems.add(item);
        }
        List<AlbumItem> albums = new ArrayList<>();
        albums.add(allAlbum);
        albums.addAll(folders.values());
        return albums;
    }

    /**
     * Appends one item per usable row to out. The try-with-resources closes the cursor, and a null
     * cursor simply yields no items.
     */
    private static void query(Context context, Uri uri, boolean video, List<MediaItem> out) {
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DISPLAY_NAME};
        // Only rows whose size is above zero are returned, newest first. The column indexes read
        // below follow the projection's order: 0 id, 1 path, 2 size, 3 date added, 4 name, and for
        // videos 5 duration.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, MediaStore.MediaColumns.SIZE + " > ?", new String[]{"0"},
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (null != cursor && cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows with no path, or whose file no longer exists on disk, are skipped.
                if (null == path || !new File(path).exists()) {
                    continue;
                }
                MediaItem item = video ? new VideoItem() : new ImageItem();
                item.identifier = cursor.getString(0);
                item.filePath = path;
                item.size = cursor.getLong(2);
                // DATE_ADDED holds seconds, while time is kept in milliseconds. For example, a
                // value of 1,700,000 becomes 1,700,000,000.
                item.time = cursor.getLong(3) * 1000;
                item.title = cursor.getString(4);
                if (video) {
                    ((VideoItem) item).duration = cursor.getLong(5);
                }
                out.add(item);
            }
        }
    }
}

/*
 * Lists the user-visible files of one kind found under the external storage root, newest first.
 * getFiles starts a recursive walk at that root with an empty list. collect descends into each
 * non-hidden folder and turns each non-hidden file into a FileData through FileDirectory, and
 * matches keeps only those of the asked kind. The result is then sorted by date. Nothing is
 * cached, so each call, including each count, walks the storage again.
 */
package com.selnotro.atwork.infrastructure.manager;

import android.os.Environment;

import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the phone's videos, audio, documents and images by walking the external storage (hidden
 * folders skipped).
 */
public class FileAlbumService {

    public enum Kind {Video, Audio, Document, Image}

    /**
     * Created eagerly when the class loads; the service keeps no state between calls, so this one
     * instance serves every caller.
     */
    private static final FileAlbumService sInstance = new FileAlbumService();

    public static FileAlbumService getInstance() {
        return sInstance;
    }

    public int getVideoCount() {
        return getFiles(Kind.Video).size();
    }

    public int getAudioCount() {
        return getFiles(Kind.Audio).size();
    }

    public int getDocumentCount() {
        return getFiles(Kind.Document).size();
    }

    /** The files of one kind on the external storage, newest first. */
    public List<FileData> getFiles(Kind kind) {
        List<FileData> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), kind, files, 0);
        // Descending by date because b is compared to a: a file dated 200 comes before one dated
        // 100.
        files.sort((a, b) -> Long.compare(b.date, a.date));
        return files;
    }

    private void collect(File dir, Kind kind, List<FileData> out, int depth) {
        // The root is depth 0, and a folder reached at depth 9 is not listed, so only files at
        // most eight folders below the root are found. listFiles gives null for a non-directory or
        // an unreadable folder, which ends that branch.
        File[] children = null == dir || depth > 8 ? null : dir.listFiles();
        if (null == children) {
            return;
        }
        for (File child : children) {
            // Checked before the directory test so that hidden folders are never descended into.
            if (child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, kind, out, depth + 1);
                continue;
            }
            FileDirectory.FileDirectoryItem item = new FileDirectory.FileDirectoryItem(child.getAbsolutePath());
            FileData data = item.toFileData(item);
            if (matches(data, kind)) {
                out.add(data);
            }
        }
    }

    private static boolean matches(FileData data, Kind kind) {
        switch (kind) {
            case Video:
                return data.fileType == FileData.FileType.File_Video;
            case Audio:
                return data.fileType == FileData.FileType.File_Audio;
            case Image:
                return data.fileType == FileData.FileType.File_Image || data.fileType == FileData.FileType.File_Gif;
            // Document is the only kind that reaches this branch.
            default:
                return data.isDocument();
        }
    }
}

/*
 * Describes a local file as a set of public fields plus a FileType kind, and works out kinds from
 * file names. getFileType(String) cuts the extension after the last dot and hands it to
 * getFileTypeByExtension, which lowercases it and maps known extensions to kinds. FileType then
 * supplies the kind's server name and a MIME type for opening the file.
 */
package com.selnotro.atwork.infrastructure.model.file;

import java.io.Serializable;
import java.util.Locale;

/**
 * A local file picked or received, with its kind.
 */
public class FileData implements Serializable {

    /**
     * Each kind carries its server name, and getFileType() maps it to a MIME type; only
     * File_Unknown reaches the wildcard default.
     */
    public enum FileType {
        File_Image("image"), File_Gif("gif"), File_Video("video"), File_Audio("audio"),
        File_Word("word"), File_Excel("excel"), File_Ppt("ppt"), File_Pdf("pdf"),
        File_Txt("txt"), File_Archive("archive"), File_Apk("apk"), File_Unknown("unknown");

        private final String mValue;

        FileType(String value) {
            mValue = value;
        }

        /** The kind's name on the server, e.g. "pdf". */
        public String getString() {
            return mValue;
        }

        /** The MIME type an opener is asked for, e.g. "application/pdf". */
        public String getFileType() {
            switch (this) {
                case File_Image: return "image/*";
                case File_Gif: return "image/gif";
                case File_Video: return "video/*";
                case File_Audio: return "audio/*";
                case File_Word: return "application/msword";
                case File_Excel: return "application/vnd.ms-excel";
                case File_Ppt: return "application/vnd.ms-powerpoint";
                case File_Pdf: return "application/pdf";
                case File_Txt: return "text/plain";
                case File_Archive: return "application/zip";
                case File_Apk: return "application/vnd.android.package-archive";
                default: return "*/*";
            }
        }
    }

    public String title;
    public String filePath;
    public String thumbnailPath;
    public String identifier;
    public String mediaId;
    public String from;
    public String to;
    public long size;
    public long date;
    public boolean isSelect;
    public int isDownload;
    /**
     * Starts as File_Unknown, so isDocument and MIME lookups work before a kind has been set.
     */
    public FileType fileType = FileType.File_Unknown;

    /** The kind of the file at the path (or of a file name), from its extension. */
    public static FileType getFileType(String path) {
        if (null == path) {
            return FileType.File_Unknown;
        }
        // Takes the text after the last dot, so "a.tar.gz" gives "gz" and maps to unknown. A dot
        // in a folder name when the file name has none, as in "dir.v2/readme", yields "v2/readme",
        // which is also unknown.
        int dot = path.lastIndexOf('.');
        return getFileTypeByExtension(dot < 0 ? "" : path.substring(dot + 1));
    }

    /** The kind of a file with this extension ("pdf" or ".pdf"). */
    public static FileType getFileTypeByExtension(String extension) {
        if (null == extension) {
            return FileType.File_Unknown;
        }
        // Locale.ROOT keeps lowercasing the same across device locales, so "PDF" matches "pdf".
        String ext = extension.toLowerCase(Locale.ROOT);
        // Strips one leading dot, so ".pdf" becomes "pdf".
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        // GIF is kept apart from the other image extensions so it gets its own kind and the
        // image/gif MIME type.
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "bmp": case "webp":
                return FileType.File_Image;
            case "gif":
                return FileType.File_Gif;
            case "mp4": case "3gp": case "avi": case "mov": case "mkv":
                return FileType.File_Video;
            case "mp3": case "amr": case "wav": case "aac": case "m4a":
                return FileType.File_Audio;
            case "doc": case "docx":
                return FileType.File_Word;
            case "xls": case "xlsx":
                return FileType.File_Excel;
            case "ppt": case "pptx":
                return FileType.File_Ppt;
            case "pdf":
                return FileType.File_Pdf;
            case "txt":
                return FileType.File_Txt;
            case "zip": case "rar": case "7z":
                return FileType.File_Archive;
            case "apk":
                return FileType.File_Apk;
            default:
                return FileType.File_Unknown;
        }
    }

    /** Documents: office files, PDF and text. */
    public boolean isDocument() {
        // File_Image, Gif, Video, Audio, Archive, Apk and Unknown are not documents.
        return fileType == FileType.File_Word || fileType == FileType.File_Excel || fileType == FileType.File_Ppt
                || fileType == FileType.File_Pdf || fileType == FileType.File_Txt;
    }
}

package com.selnotro.atwork.infrastructure.model.file;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

/**
 * One folder of the device's storage: its path and its entries (folders first, then by name),
 * listed into the list the caller passes.
 */
public class FileDirectory {

    public String path;

    public List<FileDirectoryItem> items;

    /**
     * Lists the folder at path into items (hidden entries skipped; only entries the filter accepts
     * when one is given).
     */
    public FileDirectory(List<FileDirectoryItem> items, FileFilter filter, String path) {
        this.items = items;
        this.path = path;
        if (null == path) {
            return;
        }
        File[] files = new File(path).listFiles(f -> !f.isHidden() && (null == filter || filter.accept(f)));
        if (null == files) {
            return;
        }
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        for (File file : files) {
            items.add(new FileDirectoryItem(file.getAbsolutePath()));
        }
    }

    /**
     * One entry of a folder.
     */
    public static class FileDirectoryItem {

        public String path;
        public String name;
        public long size;
        public long lastModified;
        public boolean selected;
        private final boolean mDirectory;

        public FileDirectoryItem(String path) {
            File file = new File(path);
            this.path = file.getAbsolutePath();
            this.name = file.getName();
            this.mDirectory = file.isDirectory();
            this.size = mDirectory ? 0 : file.length();
            this.lastModified = file.lastModified();
        }

        public boolean isDirectory() {
            return mDirectory;
        }

        /** The picked file as FileData (kind from its extension). */
        public FileData toFileData(FileDirectoryItem item) {
            FileData fileData = new FileData();
            fileData.filePath = item.path;
            fileData.title = item.name;
            fileData.size = item.size;
            fileData.date = item.lastModified;
            fileData.fileType = FileData.getFileType(item.path);
            fileData.isSelect = item.selected;
            return fileData;
        }
    }
}

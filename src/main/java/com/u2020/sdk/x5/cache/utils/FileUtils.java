package com.u2020.sdk.x5.cache.utils;

import java.io.File;

public class FileUtils {

    /**
     * @return the bytes of a file, or of all files under a folder.
     */
    public static long getFileLength(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileLength(child);
            }
        }
        return size;
    }
}

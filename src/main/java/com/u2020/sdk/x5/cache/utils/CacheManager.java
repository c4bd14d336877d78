package com.u2020.sdk.x5.cache.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Set;

/**
 * The files that the app's assets hold under dirName, by their asset path.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    public Context context;
    public Set<String> files;
    public String dirName;

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds every file under the assets folder dir, and its subfolders, to files.
     */
    public void loadDir(String dir) {
        try {
            String[] names = context.getAssets().list(dir);
            if (names == null) {
                return;
            }
            for (String name : names) {
                String path = dir + "/" + name;
                String[] children = context.getAssets().list(path);
                if (children != null && children.length > 0) {
                    loadDir(path);
                } else {
                    files.add(path);
                }
            }
        } catch (IOException e) {
            Logger.e(e);
        }
    }
}

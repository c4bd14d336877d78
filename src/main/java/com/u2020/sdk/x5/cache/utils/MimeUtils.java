package com.u2020.sdk.x5.cache.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME types of the static resources that the cache keeps: scripts, styles, images, fonts and
 * media, judged by the extension of a url or file name.
 */
public class MimeUtils {

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("js", "application/javascript");
        TYPES.put("css", "text/css");
        TYPES.put("json", "application/json");
        TYPES.put("png", "image/png");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("gif", "image/gif");
        TYPES.put("webp", "image/webp");
        TYPES.put("svg", "image/svg+xml");
        TYPES.put("ico", "image/x-icon");
        TYPES.put("woff", "font/woff");
        TYPES.put("woff2", "font/woff2");
        TYPES.put("ttf", "font/ttf");
        TYPES.put("otf", "font/otf");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("ogg", "audio/ogg");
        TYPES.put("wav", "audio/wav");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("webm", "video/webm");
    }

    /**
     * @return the MIME type, or null for a url or name that is not a static resource.
     */
    public static String getMimeType(String url) {
        if (url == null) {
            return null;
        }
        String path = url.split("[?#]", 2)[0];
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        return TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}

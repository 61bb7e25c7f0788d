/*
 * Classifies a URL by extension into image, video or file for the preview screen, as an immutable
 * value that serializes into the intent.
 */
package net.garrimex.ui.preview.data;

import java.io.Serializable;

import net.garrimex.utils.RegexUtil;

/**
 * What the preview screen shows: an image, a video or a file, by its URL.
 */
public class PreviewInfo implements Serializable {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_FILE = 3;

    public final String url;
    public final String fileName;
    public final int type;

    private PreviewInfo(String url, String fileName, int type) {
        this.url = url;
        this.fileName = fileName;
        this.type = type;
    }

    public static PreviewInfo get(String url) {
        return get(url, "");
    }

    public static PreviewInfo get(String url, String fileName) {
        int type = TYPE_FILE;
        // Images are checked before videos, and the extension may be followed by a query.
        // "a.JPG?w=1" is an image, while "a.mp4#t" and anything unmatched count as a file.
        if (RegexUtil.isMatch(url, "(?i).+\\.(png|jpg|jpeg|gif|webp|bmp)(\\?.*)?")) {
            type = TYPE_IMAGE;
        } else if (RegexUtil.isMatch(url, "(?i).+\\.(mp4|3gp|mkv|webm|mov)(\\?.*)?")) {
            type = TYPE_VIDEO;
        }
        return new PreviewInfo(url, fileName, type);
    }
}

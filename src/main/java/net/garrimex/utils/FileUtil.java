/*
 * Formats byte counts for display and tells file URLs apart from other links by pattern.
 */
package net.garrimex.utils;

import java.util.Locale;

public class FileUtil {

    /** For example 512 gives "512 B", 1536 gives "1.5 KB" and 3145728 gives "3.0 MB". */
    public static String getFormattedSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        if (size < 1024 * 1024) {
            // Locale.US keeps the decimal point a dot. 1048575 still lands here and prints as
            // '1024.0 KB'.
            return String.format(Locale.US, "%.1f KB", size / 1024d);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024d * 1024d));
    }

    /** Whether the URL names a file: an attachment URL with its name and size, or a document. */
    public static boolean isFileTypeUrl(String url) {
        // The whole URL must fit, so an extension must end it or be followed only by a query.
        return RegexUtil.isMatch(url, "(?i)https?://[^\\s]+?(\\.(pdf|docx?|xlsx?|pptx?|txt|csv|zip|rar|7z)"
                + "(\\?[^\\s]*)?|[?&]filename=[^\\s]+&fileSize=[^\\s]+)");
    }
}

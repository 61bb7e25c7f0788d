/*
 * Formats millisecond times as text, either with a given pattern or with one picked by how far the
 * time lies from now.
 */
package net.garrimex.utils;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

    /** Formats a millisecond time; a null pattern gives "yyyy-MM-dd HH:mm". */
    public static String dateFormat(long time, String pattern) {
        // A new SimpleDateFormat is made on each call, so no instance is ever shared between
        // threads.
        return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.getDefault())
                .format(new Date(time));
    }

    /** The time alone today, month and day this year, the full date before. */
    public static String getProperDate(Resources resources, long time) {
        Locale locale = resources.getConfiguration().getLocales().get(0);
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern = DEFAULT_PATTERN;
        // Today gives 'HH:mm' and another day of the same year 'MM-dd HH:mm'; any other year keeps
        // the default pattern.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }
}

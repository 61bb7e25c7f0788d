/*
 * Tests whether a whole string fits a regex, compiling the pattern anew on each call.
 */
package net.garrimex.utils;

import java.util.regex.Pattern;

public class RegexUtil {

    /** Whether the whole input matches; null input never does. */
    public static boolean isMatch(String input, String regex) {
        return input != null && Pattern.compile(regex).matcher(input).matches();
    }
}

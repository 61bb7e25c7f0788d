/*
 * Treats a null list the same as an empty one.
 */
package net.garrimex.utils;

import java.util.List;

public class ListUtil {

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}

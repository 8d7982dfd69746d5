/*
 * Converts string arrays into an editable list or into one comma-joined string, treating null as
 * empty.
 */
package com.cytatra.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtil {
    /** A list that may be changed (remove, add). */
    public static List<String> toList(String[] array) {
        List<String> list = new ArrayList<String>();
        if (array != null) {
            // Arrays.asList alone is fixed-size, so its elements are copied into an ArrayList that
            // allows add and remove.
            list.addAll(Arrays.asList(array));
        }
        return list;
    }

    /** The elements joined with commas; "" for none. */
    public static String join(String[] array) {
        if (array == null || array.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            // Elements are not escaped, so one holding a comma cannot be told apart after joining;
            // a null element appears as "null".
            builder.append(array[i]);
        }
        return builder.toString();
    }
}

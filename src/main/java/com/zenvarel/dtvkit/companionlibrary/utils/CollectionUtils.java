/*
 * Joins arrays end to end into one new array whose runtime type follows the first array.
 */
package com.zenvarel.dtvkit.companionlibrary.utils;

import java.util.Arrays;

public class CollectionUtils {
    public static <T> T[] concatAll(T[] first, T[]... rest) {
        int totalLength = first.length;
        for (T[] array : rest) {
            totalLength += array.length;
        }
        // Copies first and pads with nulls; lengths 2 and 3 give five slots, the rest filled from
        // offset 2.
        T[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }
}

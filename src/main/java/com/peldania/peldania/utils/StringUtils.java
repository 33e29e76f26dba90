/*
 * Only null and zero-length count as empty; a single space does not.
 */
package com.peldania.peldania.utils;

public class StringUtils {
    /** null 或空串 */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}

// Stand-in for andbase (com.ab.util): AbStrUtil, string helpers.
package com.ab.util;

public class AbStrUtil {

    /** null, empty or only blanks */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}

/*
 * Makes random keys from a truncated random UUID string.
 */
package com.privolio.extensions.util;

import java.util.UUID;

public class Utils {
    public static String getUniqueKey(int length){
        final String guidResult = UUID.randomUUID().toString();
        // Lengths outside 0 to 36 throw.
        return guidResult.substring(0,length);
    }
}

package com.eltenix.core.utils;

/**
 * Device helpers for ElteNix.
 */
public final class DeviceUtils {

    /**
     * @return the current time in Unix seconds
     */
    public static long getCurrentUnixTime() {
        return System.currentTimeMillis() / 1000;
    }
}

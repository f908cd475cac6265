package com.devlomi.fireapp.utils;

public class TimeUtils {
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms
     */
    private static final long STATUS_LIFETIME = 24 * 60 * 60 * 1000L;

    //statuses newer than this are live: 24 hours ago
    public static long getTimeThreshold() {
        return System.currentTimeMillis() - STATUS_LIFETIME;
    }
}

package com.soldato.util;

import android.util.Log;

/**
 * Log helper with one tag. startTimer and pin log the milliseconds passed between two points.
 */
public class Logger {
    private static final String TAG = "Soldato";
    private static long startTime;

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void startTimer(String msg) {
        startTime = System.currentTimeMillis();
        Log.d(TAG, msg);
    }

    public static void pin(String msg) {
        Log.d(TAG, msg + ": " + (System.currentTimeMillis() - startTime) + " ms");
    }
}

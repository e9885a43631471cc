package com.renbera.helpers;

import android.util.Log;

/**
 * Logs how long a step of the setup took.
 */
public class Timing {

    private static final String LOG_TAG = "TIMING";

    /**
     * @param start the System.nanoTime() taken when the step began
     * @param message what finished
     */
    public static void Duration(long start, String message) {
        // Integer division truncates, so 2,999,999 ns logs as 2 ms.
        Log.d(LOG_TAG, message + ": " + ((System.nanoTime() - start) / 1000000) + " ms");
    }
}

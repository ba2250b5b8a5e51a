/*
 * Sends debug, info and error messages to Android's log under one tag. error uses the throwable's
 * string form as the message and also logs its stack trace.
 */
package core.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "Weather";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}

/*
 * Passes messages to Android's info log under the given tag.
 */
package com.zenvenor.thirteen.util;

import android.util.Log;

public class PuzzleLogUtils {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}

/*
 * Gives the display width in pixels, taken from the context's resources.
 */
package com.zenvenor.thirteen.util;

import android.content.Context;

public class AppUtil {

    /** 屏幕宽度(px) */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

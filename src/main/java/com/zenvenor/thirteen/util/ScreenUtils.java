/*
 * Reads the display size, the status bar height and a px to sp conversion from the context's
 * resources; every method is a stateless lookup.
 */
package com.zenvenor.thirteen.util;

import android.content.Context;

public class ScreenUtils {

    /** 屏幕宽度(px) */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度(px) */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 状态栏高度(px) */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform has no such dimen, so 0 here means the height
        // could not be found.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** px → sp */
    public static int px2sp(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}

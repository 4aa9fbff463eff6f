package com.xinlan.imageeditlibrary.editimage.utils;

import android.content.Context;

public class CommonUtils {

    /** dp → px for the screen's density */
    public static int dip2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

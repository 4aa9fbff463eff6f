package com.zenvenor.thirteen.util;

import android.content.Context;

public class DensityUtil {

    /** dp → px for the screen's density */
    public static int dip2px(Context context, float dpValue) {
        // +0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

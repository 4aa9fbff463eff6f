package com.xinlan.imageeditlibrary.editimage.utils;

import android.graphics.Bitmap;

public class ImageUtil {

    /** The bitmap scaled, keeping its shape, to fit inside width × height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The smaller ratio wins so both sides fit: 400×200 into 100×100 gives 0.25, so 100×50.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Math.max(1, …) keeps a very thin picture from rounding to a zero side, which
        // createScaledBitmap refuses.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }
}

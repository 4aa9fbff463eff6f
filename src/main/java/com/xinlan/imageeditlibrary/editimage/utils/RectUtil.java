package com.xinlan.imageeditlibrary.editimage.utils;

import android.graphics.RectF;

/**
 * Rectangles of the editor's items: resizing by a corner (the corner moves to (x, y), the opposite one stays),
 * scaling, turning.
 */
public class RectUtil {

    /**
     * The sides are not re-sorted here, so a corner dragged past the opposite one gives a negative
     * width or height.
     */
    public static void scaleRectLeftTop(RectF rect, float x, float y) {
        rect.left = x;
        rect.top = y;
    }

    public static void scaleRectRightTop(RectF rect, float x, float y) {
        rect.right = x;
        rect.top = y;
    }

    public static void scaleRectLeftBottom(RectF rect, float x, float y) {
        rect.left = x;
        rect.bottom = y;
    }

    public static void scaleRectRightBottom(RectF rect, float x, float y) {
        rect.right = x;
        rect.bottom = y;
    }

    /** Scales the rectangle about its centre. */
    public static void scaleRect(RectF rect, float scale) {
        // With scale 2, a 10×4 rectangle centred at (5, 2) becomes (-5, -2, 15, 6).
        float halfWidth = rect.width() * scale / 2;
        float halfHeight = rect.height() * scale / 2;
        float cx = rect.centerX();
        float cy = rect.centerY();
        rect.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
    }

    /** Moves the rectangle (keeping its size) to where its centre goes on turning about (cx, cy). */
    public static void rotateRect(RectF rect, float cx, float cy, float degrees) {
        // Screen y grows downward, so positive degrees turn clockwise as seen.
        double rad = Math.toRadians(degrees);
        float dx = rect.centerX() - cx;
        float dy = rect.centerY() - cy;
        float x = (float) (cx + dx * Math.cos(rad) - dy * Math.sin(rad));
        float y = (float) (cy + dx * Math.sin(rad) + dy * Math.cos(rad));
        // Only the centre is turned. The rectangle stays axis-aligned and keeps its size.
        rect.offset(x - rect.centerX(), y - rect.centerY());
    }
}

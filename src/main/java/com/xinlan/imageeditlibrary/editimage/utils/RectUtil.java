package com.xinlan.imageeditlibrary.editimage.utils;

import android.graphics.RectF;

/**
 * Resizing a rectangle by one of its corners: the corner moves to (x, y), the opposite one stays.
 */
public class RectUtil {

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
}

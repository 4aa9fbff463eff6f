/*
 * Fixed pen and eraser stroke widths, three sizes each, shared as int constants.
 */
package com.xinlan.imageeditlibrary.editimage.utils;

public class CommonDef {
    public final static int SMALL_PEN_WIDTH = 10;
    public final static int MIDDLE_PEN_WIDTH = 10;
    public final static int LARGE_PEN_WIDTH = 15;

    public final static int SMALL_ERASER_WIDTH = 5;
    public final static int MIDDLE_ERASER_WIDTH = 10;
    public final static int LARGE_ERASER_WIDTH = 20;
}

/*
 * Integer codes for four sticker kinds: watermark, sticker, label and QR code.
 */
package com.xinlan.imageeditlibrary.editimage.utils;

public class StickerType {

    public static final int WATERMARK = 1;
    public static final int STICKER = 2;
    public static final int LABEL = 3;
    public static final int QRCODE = 4;
}

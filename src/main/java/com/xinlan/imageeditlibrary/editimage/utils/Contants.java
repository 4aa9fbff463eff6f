/*
 * Builds QR code and watermark folder paths under the external storage root, plus a base server
 * address.
 */
package com.xinlan.imageeditlibrary.editimage.utils;

import android.os.Environment;

import java.io.File;

public class Contants {
    public static File dir = Environment.getExternalStorageDirectory();
    /**
     * Both paths are fixed from dir when the class loads and do not follow later changes to dir.
     */
    public static final String QRCODE_PATH = dir.getAbsolutePath() + "/thirteen/qrcode/";
    public static final String WATERMARK = dir.getAbsolutePath() + "/thirteen/watermark/";
    public static final String BASE_URL = "http://app.example:8080/13/";
}

/*
 * Reads asset files as UTF-8 text through an instance that holds a Context, and writes bitmaps as
 * JPEG files into the puzzle folder through a static method. Both methods close their stream in a
 * finally block. A read failure returns null, while a write failure propagates as IOException.
 */
package com.zenvenor.thirteen.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    private Context context;

    public FileUtil(Context context) {
        this.context = context;
    }

    /** The whole asset file as UTF-8 text; null if it can't be read. */
    public String readAsset(String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, and the loop stops on any count that
                // is not above 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Saves the bitmap as PuzzleUtils.PUZZLE_PATH/<name>.jpg and returns the file. */
    public static File saveBitmapJPG(Context context, String name, Bitmap bitmap) throws IOException {
        File dir = new File(PuzzleUtils.PUZZLE_PATH);
        // This is an error only when the folder is still missing after mkdirs fails. An existing
        // folder skips mkdirs entirely.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        File file = new File(dir, name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 is the highest JPEG setting. The finally block closes the file even if
            // compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}

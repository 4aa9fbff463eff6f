package com.zenvenor.thirteen.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /** Saves the bitmap as PuzzleUtils.PUZZLE_PATH/<name>.jpg and returns the file. */
    public static File saveBitmapJPG(Context context, String name, Bitmap bitmap) throws IOException {
        File dir = new File(PuzzleUtils.PUZZLE_PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        File file = new File(dir, name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}

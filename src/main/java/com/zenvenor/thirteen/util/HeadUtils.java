/*
 * Bitmap helpers for avatars. One crops a bitmap to a square and masks it to a circle. The other
 * two write a bitmap as a PNG to external storage and return the written path or null.
 */
package com.zenvenor.thirteen.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class HeadUtils {

    /**
     * Returns a new ARGB_8888 square bitmap in which everything outside the inscribed circle is
     * transparent. Landscape input is cropped from the horizontal centre, portrait input from the
     * top. For example, 200x100 gives roundPx 50, clip 50, src (50,0,150,100), dst (0,0,100,100)
     * and a 100x100 result, while 100x150 gives src (0,0,100,100).
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, Uri tempUri) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            // Integer division happens before widening to float, so an odd width such as 101 gives
            // a radius of 50.
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            // This is also integer division: for 201x100, clip is 50 and src spans 50 to 151, so
            // 101 columns are scaled into 100.
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so that only the circle carries alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The circle's colour never shows; only its alpha matters, because SRC_IN keeps source
        // pixels only where the circle was drawn.
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);

        // SRC_IN must be set after the circle is drawn. If set earlier, the circle itself would be
        // drawn against an empty destination and disappear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 把原图画到指定区域
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    //把图片保存到本地
    public static String savePhoto(Bitmap photoBitmap, String path, String photoName) {
        // Stays null unless external storage is mounted and compress succeeds. Any exception
        // deletes the partly written file and resets this to null.
        String localPath = null;
        //SD卡可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // ".png" is always appended, and an existing file with the same name is overwritten.
            File photoFile = new File(path, photoName + ".png");
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                // With a null bitmap the stream has already been opened, so an empty file remains
                // and null is returned.
                if (photoBitmap != null) {
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {

                        localPath = photoFile.getPath();
                        fileOutputStream.flush();
                    }
                }

            } catch (FileNotFoundException e) {

                photoFile.delete();
                localPath = null;
                e.printStackTrace();
            } catch (IOException e) {

                photoFile.delete();
                localPath = null;
                e.printStackTrace();

            } finally {

                // Runs in finally so the stream is released both on success and after the deletes
                // in the catch blocks.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return localPath;
    }
    //把图片保存到列表中的每个目录
    public static String saveMuchPhoto(Bitmap photoBitmap, List<String> list, String photoName) {
        // The same bitmap is written as photoName.png into each directory in order, and only the
        // last directory decides the result. That result is its path if the write succeeded, null
        // if it threw, or the previous path if compress returned false. An empty list returns
        // null, and [a, b] both succeeding returns b/photoName.png.
        String localPath = null;
        //SD卡可用
        for (int i = 0;i<list.size(); i++) {
        // Storage is checked per directory, so when it is unavailable that directory is skipped
        // and localPath is left unchanged.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File dir = new File(list.get(i));
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File photoFile = new File(list.get(i), photoName + ".png");
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null) {
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {

                        localPath = photoFile.getPath();
                        fileOutputStream.flush();
                    }
                }

            } catch (FileNotFoundException e) {

                photoFile.delete();
                localPath = null;
                e.printStackTrace();
            } catch (IOException e) {

                photoFile.delete();
                localPath = null;
                e.printStackTrace();

            } finally {

                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }
        return localPath;
    }

}

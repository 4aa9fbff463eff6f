/*
 * Lists JPEG and PNG images from the MediaStore external images table whose file path contains a
 * given substring, newest first.
 */
package com.zenvenor.thirteen.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zenvenor.thirteen.bean.ImageBean;

import java.util.ArrayList;
import java.util.Collections;

public class PicCursorUtil {

    /**
     * 利用ContentProvider扫描手机中路径包含pathName的图片
     */
    public static ArrayList<ImageBean> getAllPhotos(Context mContext, String pathName) {

        ArrayList<ImageBean> photoList = new ArrayList<>();
        Cursor mCursor = null;
        try {
            ContentResolver mContentResolver = mContext.getContentResolver();
            // Sorted by DATE_TAKEN in the default ascending order. The path filter is applied in
            // Java below rather than in the query.
            mCursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.MIME_TYPE + "=?" + " or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_TAKEN);
            if (mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    ImageBean photoInfo = new ImageBean();
                    photoInfo.setPhotoDate(mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
                    photoInfo.setPath(mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    // A plain substring match on the full path, so a pathName of "abc" also
                    // matches a folder named "abcd". A null DATA value throws here.
                    if (photoInfo.getPath().contains(pathName))
                        photoList.add(photoInfo);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null path, ends the scan, and the photos gathered so far are
            // still reversed and returned.
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                // Runs in finally so the cursor is released even when the scan stops on an
                // exception.
                mCursor.close();

            }
        }
        // Reversal turns the ascending DATE_TAKEN order into newest first; an empty list stays
        // empty.
        Collections.reverse(photoList);
        return photoList;
    }


}

// Stand-in for PictureSelector (com.luck.picture.lib), a picture and video picker that no registry serves.
// A small working picker: forResult asks the system for a picture (or a picture or video, for ofAll) with
// ACTION_GET_CONTENT, and obtainMultipleResult turns the answer into LocalMedia with the file's path.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** mimeType: PictureMimeType.ofAll() for pictures and videos, else pictures. */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /** The picked file of a picker's answer, as one LocalMedia; empty if nothing was picked. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return result;
        }
        String path = uri.getPath();
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = PictureSelectionModel.context.getContentResolver().query(uri,
                    new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        result.add(media);
        return result;
    }
}

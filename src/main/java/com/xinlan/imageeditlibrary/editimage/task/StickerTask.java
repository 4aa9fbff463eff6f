package com.xinlan.imageeditlibrary.editimage.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

/**
 * Draws onto a copy of the picture: handleImage gets a canvas on the copy and the matrix from the screen's view
 * of the picture to the picture; onPostResult gets the copy on the main thread.
 */
public abstract class StickerTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private final Matrix toPicture = new Matrix();

    public StickerTask(EditImageActivity activity) {
        // Taken when the task is built, on the caller's thread, so zooming afterwards does not
        // change it. If the view's matrix can't be inverted, this stays the identity.
        activity.mainImage.getImageMatrix().invert(toPicture);
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        // A mutable copy, because a Canvas needs a mutable bitmap; the bitmap passed in is left as
        // it is.
        Bitmap result = params[0].copy(Bitmap.Config.ARGB_8888, true);
        handleImage(new Canvas(result), toPicture);
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onPostResult(result);
    }

    public abstract void handleImage(Canvas canvas, Matrix m);

    public abstract void onPostResult(Bitmap result);
}

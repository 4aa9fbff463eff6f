package com.xinlan.imageeditlibrary.editimage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.view.LoadingDialog;
import com.xinlan.imageeditlibrary.editimage.view.ZoomImageView;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

import java.io.IOException;

/**
 * 边框: puts a downloaded frame around the picture. The frame's eight pieces (its MaterialItem row) are fetched,
 * the corners drawn at the corners and the sides stretched along the sides, and the framed picture is shown; the
 * picture itself stays as it is until the frame is applied.
 */
public class ImageFrameAdder {
    private static final String[] PIECES = {"top_left", "tops", "top_right", "rights", "bottom_right", "bottoms",
            "bottom_left", "lefts"};
    private final Context context;
    private final LoadingDialog dialog;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ImageFrameAdder(Context context, ZoomImageView mainImage, Bitmap bitmap, LoadingDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    /** Shows the picture with the frame of that PhotoList row around it. */
    public void addFrame(final ZoomImageView mainImage, final EditImageActivity activity, DbModel row, final Bitmap picture) {
        // Only the first MaterialItem row of that material is used.
        SqlInfo sql = new SqlInfo("select * from MaterialItem where material_id = ?");
        sql.addBindArg(new KeyValue("material_id", row.getString("id")));
        final DbModel frame;
        try {
            frame = SqlUtil.db.findDbModelFirst(sql);
        } catch (DbException e) {
            return;
        }
        dialog.show();
        // Picasso's get() blocks and may not run on the main thread, so the fetch runs on its own
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap[] pieces = new Bitmap[PIECES.length];
                try {
                    // Fetched in PIECES order, so the last slot is filled only once every earlier
                    // piece has arrived.
                    for (int i = 0; i < PIECES.length; i++) {
                        pieces[i] = Picasso.with(context).load("http://images.example:8080/13/" + frame.getString(PIECES[i])).get();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any failed fetch clears the last slot, which marks the whole set as failed.
                    pieces[PIECES.length - 1] = null;
                }
                // Views are touched only on the main thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.close();
                        if (pieces[PIECES.length - 1] != null) {
                            // Kept so closePanel can tell that the shown picture is this frame.
                            // mainBitmap is left unframed.
                            activity.framedBitmap = framed(picture, pieces);
                            mainImage.setImageBitmap(activity.framedBitmap);
                        }
                    }
                });
            }
        }).start();
    }

    /** The picture inside a border a twelfth of its width thick, drawn from the pieces in PIECES' order. */
    private static Bitmap framed(Bitmap picture, Bitmap[] pieces) {
        // At least 1 px, so narrow pictures still get a border. A 1200 px wide picture gets b =
        // 100 and a 1400 px wide result; an 11 px wide one gets b = 1.
        int b = Math.max(1, picture.getWidth() / 12);
        int w = picture.getWidth() + 2 * b;
        int h = picture.getHeight() + 2 * b;
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(picture, b, b, null);
        // In the same order as PIECES. The corners are b×b squares, and the sides run along the
        // picture's edges between them.
        Rect[] places = {new Rect(0, 0, b, b), new Rect(b, 0, w - b, b), new Rect(w - b, 0, w, b),
                new Rect(w - b, b, w, h - b), new Rect(w - b, h - b, w, h), new Rect(b, h - b, w - b, h),
                new Rect(0, h - b, b, h), new Rect(0, b, b, h - b)};
        for (int i = 0; i < pieces.length; i++) {
            // With a null source rectangle, the whole piece is stretched into its place.
            canvas.drawBitmap(pieces[i], null, places[i], null);
        }
        return result;
    }
}

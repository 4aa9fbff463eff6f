package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.xinlan.imageeditlibrary.R;

/**
 * One picture on the WatermarkView (a watermark, label or QR code): moved by its body, turned and scaled by the
 * handle at its bottom-right corner, deleted by the one at its top-left, shown with the opacity chosen.
 */
public class WatermarkItem {
    public boolean isDrawHelpTool;
    public RectF dstRect = new RectF();
    public RectF detectDeleteRect = new RectF();
    public RectF detectRotateRect = new RectF();
    private final Bitmap deleteBit;
    private final Bitmap rotateBit;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint();
    private Bitmap bitmap;
    private int type;
    private float rotation;

    public WatermarkItem(Context context) {
        deleteBit = BitmapFactory.decodeResource(context.getResources(), R.mipmap.cancel_view);
        rotateBit = BitmapFactory.decodeResource(context.getResources(), R.mipmap.rotate_view);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
    }

    /** The picture (a blank one if it could not be read), at most half the view wide, in the view's middle. */
    public void init(Bitmap bitmap, View view) {
        // A missing picture becomes a 1×1 transparent bitmap, so drawing and sizing never meet
        // null.
        this.bitmap = bitmap != null ? bitmap : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // The picture only shrinks, never grows: 1000 wide in a 600-wide view gives 0.3, so 300
        // wide. The view must already be laid out, or the width is 0.
        float scale = Math.min(1f, view.getWidth() / 2f / this.bitmap.getWidth());
        float w = this.bitmap.getWidth() * scale;
        float h = this.bitmap.getHeight() * scale;
        dstRect.set((view.getWidth() - w) / 2, (view.getHeight() - h) / 2, (view.getWidth() + w) / 2, (view.getHeight() + h) / 2);
        // A new item starts selected, showing its frame and handles.
        isDrawHelpTool = true;
        placeHandles();
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** Opacity as the slider gives it: 110 (10%) to 200 (100%). */
    public void setBitmapAlpha(int alpha) {
        // 110 gives 25, 150 gives 127 and 200 gives 255. Values below 100 clamp to 0.
        paint.setAlpha(Math.max(0, Math.min(255, (alpha - 100) * 255 / 100)));
    }

    /** The rectangle of the handle at that corner of the turned picture. */
    private void handle(RectF handle, float x, float y) {
        // The corner is turned about the centre by the same angle draw uses, so each handle stays
        // on its turned corner.
        double rad = Math.toRadians(rotation);
        float dx = x - dstRect.centerX();
        float dy = y - dstRect.centerY();
        float hx = (float) (dstRect.centerX() + dx * Math.cos(rad) - dy * Math.sin(rad));
        float hy = (float) (dstRect.centerY() + dx * Math.sin(rad) + dy * Math.cos(rad));
        // Both handles take the delete bitmap's width as their side.
        float half = deleteBit.getWidth() / 2f;
        handle.set(hx - half, hy - half, hx + half, hy + half);
    }

    private void placeHandles() {
        handle(detectDeleteRect, dstRect.left, dstRect.top);
        handle(detectRotateRect, dstRect.right, dstRect.bottom);
    }

    public void draw(Canvas canvas) {
        // Only the picture and its frame are turned. The handles are drawn after restore because
        // their rectangles are already turned.
        canvas.save();
        canvas.rotate(rotation, dstRect.centerX(), dstRect.centerY());
        canvas.drawBitmap(bitmap, null, dstRect, paint);
        if (isDrawHelpTool) {
            canvas.drawRect(dstRect, framePaint);
        }
        canvas.restore();
        if (isDrawHelpTool) {
            canvas.drawBitmap(deleteBit, null, detectDeleteRect, null);
            canvas.drawBitmap(rotateBit, null, detectRotateRect, null);
        }
    }

    /**
     * The item moves without turning, and the handles move with it.
     */
    public void updatePos(float dx, float dy) {
        dstRect.offset(dx, dy);
        placeHandles();
    }

    /** The handle moved from (oldx, oldy) by (dx, dy): the picture turns and scales about its centre to follow. */
    public void updateRotateAndScale(float oldx, float oldy, float dx, float dy) {
        float cx = dstRect.centerX();
        float cy = dstRect.centerY();
        double before = Math.hypot(oldx - cx, oldy - cy);
        double after = Math.hypot(oldx + dx - cx, oldy + dy - cy);
        // A touch exactly on the centre has no distance, so scaling is skipped to avoid dividing
        // by zero.
        if (before > 0) {
            float scale = (float) (after / before);
            float halfWidth = dstRect.width() * scale / 2;
            float halfHeight = dstRect.height() * scale / 2;
            dstRect.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
        }
        // The picture turns by the change in the touch's angle about the centre.
        rotation += (float) Math.toDegrees(Math.atan2(oldy + dy - cy, oldx + dx - cx) - Math.atan2(oldy - cy, oldx - cx));
        // The handles are placed again to follow the new size and angle.
        placeHandles();
    }
}

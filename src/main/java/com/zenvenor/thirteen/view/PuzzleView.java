/*
 * Draws a square collage in which each template cell is a polygon on a 300-unit square, scaled to
 * the view's width. Each cell is filled centre-crop by the photo with the same index, clipped to
 * the polygon, and outlined in the canvas colour. setPics decodes the photos and setPathCoordinate
 * supplies the cells; onDraw and onTouchEvent share the per-cell offsets, so a drag shifts a photo
 * only within its cell. Only as many cells as both lists hold are drawn.
 */
package com.zenvenor.thirteen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvenor.thirteen.bean.ImageBean;
import com.zenvenor.thirteen.util.PuzzleUtils;
import com.zenvenor.thirteen.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板拼图: a square collage, each photo filling its cell of the template (a polygon on a 300 × 300 square),
 * the cells parted by a frame of the canvas colour. A finger drags a photo within its cell.
 */
public class PuzzleView extends View {
    private static final float TEMPLATE_SIDE = 300f;
    private final List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Holds one offset per cell, in view pixels from the centred position; touch handling keeps
     * each offset within plus or minus the cell's slack.
     */
    private final List<PointF> offsets = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<float[]> cells = new ArrayList<>();
    private int canvasColor;
    /**
     * Holds the index of the cell where the gesture began, or -1 when the touch started outside
     * every cell.
     */
    private int dragged = -1;
    private float lastX;
    private float lastY;

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    public void setPics(List<ImageBean> pics) {
        int side = ScreenUtils.getScreenWidth(getContext());
        for (ImageBean pic : pics) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pic.getPath(), opt);
            // The first decode reads only the size; the sample size is then chosen for a target of
            // half the screen width, and the second decode loads the down-sampled photo.
            opt.inSampleSize = PuzzleUtils.calculateInSampleSize(opt, side / 2, side / 2);
            opt.inJustDecodeBounds = false;
            bitmaps.add(BitmapFactory.decodeFile(pic.getPath(), opt));
        }
    }

    /** The template's cells, the frame's width and the canvas colour; a new template puts the photos back. */
    public void setPathCoordinate(List<float[]> cells, int frameWidth, int canvasColor) {
        // The check compares references: passing the same list again keeps each photo where the
        // user moved it, while any other list starts every photo centred again.
        if (cells != this.cells) {
            offsets.clear();
            for (int i = 0; i < cells.size(); i++) {
                offsets.add(new PointF());
            }
        }
        this.cells = cells;
        this.canvasColor = canvasColor;
        framePaint.setColor(canvasColor);
        framePaint.setStrokeWidth(frameWidth);
    }

    public void recycleBitmap() {
        for (Bitmap bitmap : bitmaps) {
            PuzzleUtils.recycleBitmap(bitmap);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The side is the screen width as far as the width spec allows, and the height copies it,
        // so the view stays square.
        int side = resolveSize(ScreenUtils.getScreenWidth(getContext()), widthMeasureSpec);
        setMeasuredDimension(side, side);
    }

    private Path cellPath(int i) {
        // For example, a 900 px wide view gives scale 3, so corner (100, 50) lands at (300, 150).
        // Corners come in x, y pairs, and a trailing odd value is ignored.
        float scale = getWidth() / TEMPLATE_SIDE;
        float[] corners = cells.get(i);
        Path path = new Path();
        path.moveTo(corners[0] * scale, corners[1] * scale);
        for (int k = 2; k + 1 < corners.length; k += 2) {
            path.lineTo(corners[k] * scale, corners[k + 1] * scale);
        }
        path.close();
        return path;
    }

    /** How far the photo, covering its cell's bounds, may move from the centre either way. */
    private PointF slack(int i, RectF bounds) {
        Bitmap bitmap = bitmaps.get(i);
        // The larger ratio makes the photo cover the whole bounds. A 200 × 100 photo in a 300 ×
        // 300 cell gets scale 3, which makes it 600 × 300 with slack (150, 0), so it can slide 150
        // px left or right but not vertically.
        float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        return new PointF((bitmap.getWidth() * scale - bounds.width()) / 2, (bitmap.getHeight() * scale - bounds.height()) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(canvasColor);
        for (int i = 0; i < cells.size() && i < bitmaps.size(); i++) {
            Path path = cellPath(i);
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            Bitmap bitmap = bitmaps.get(i);
            float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
            PointF slack = slack(i, bounds);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // With a zero offset the overflow is split evenly and the photo is centred; an offset
            // equal to slack.x moves it right until its left edge meets the cell's left edge.
            matrix.postTranslate(bounds.left - slack.x + offsets.get(i).x, bounds.top - slack.y + offsets.get(i).y);
            canvas.save();
            canvas.clipPath(path);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
            // The stroke straddles the outline, so neighbouring cells share a frame line in the
            // canvas colour drawn over both photos.
            canvas.drawPath(path, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = -1;
                for (int i = 0; i < cells.size() && i < bitmaps.size(); i++) {
                    Region region = new Region();
                    // The region is clipped to the view. The loop does not stop at a hit, so where
                    // cells overlap the highest index wins.
                    region.setPath(cellPath(i), new Region(0, 0, getWidth(), getHeight()));
                    if (region.contains((int) event.getX(), (int) event.getY())) {
                        dragged = i;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    RectF bounds = new RectF();
                    cellPath(dragged).computeBounds(bounds, true);
                    PointF slack = slack(dragged, bounds);
                    PointF offset = offsets.get(dragged);
                    offset.x = Math.max(-slack.x, Math.min(slack.x, offset.x + event.getX() - lastX));
                    offset.y = Math.max(-slack.y, Math.min(slack.y, offset.y + event.getY() - lastY));
                    invalidate();
                }
                break;
            default:
                break;
        }
        // The point is recorded on every event, DOWN included, so the first MOVE measures from
        // where the finger landed.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}

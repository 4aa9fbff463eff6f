/*
 * Shows the picture stretched over the whole view, and over it the layer of the current mode. Each
 * touch is mapped from view to picture coordinates and drawn as a segment from the previous point
 * into both layers at once: the block layer through a shader of the pixelated picture, and the
 * style layer through the repeating texture. revocation discards both layers, and combineBitmap
 * lays one of them over a picture. The matrices are identity until onSizeChanged runs, so touches
 * only land in the right place after the view has been sized.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 马赛克: the finger smears a mosaic over the picture, the default one (the picture in blocks) or a style (a
 * texture). sourceBitmap is the picture; sourceBitmapCopy and mosaicPicBitmap hold what was smeared, in the
 * default mosaic and in the style, transparent elsewhere.
 */
public class MosaicImageView extends View {
    /**
     * revocation shrinks the picture by this factor and stretches it back without filtering, which
     * gives blocks of about 16 pixels: 800×600 becomes 50×37 and then 800×600 again.
     */
    private static final int BLOCK = 16;
    public Bitmap sourceBitmap;
    public Bitmap sourceBitmapCopy;
    public Bitmap mosaicPicBitmap;
    /**
     * The pixelated copy, the same size as the picture, so a stroke shows the block lying under
     * it.
     */
    private Bitmap blocks;
    private Bitmap style;
    /**
     * Picks only which layer onDraw shows; smear fills both layers in either mode.
     */
    private boolean mosaicDefault = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix toView = new Matrix();
    /**
     * Inverse of toView, used to bring touch points into picture pixels.
     */
    private final Matrix toPicture = new Matrix();
    private float lastX;
    private float lastY;

    public MosaicImageView(Context context, AttributeSet attrs, Bitmap bitmap) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        revocation(bitmap);
    }

    public void setMosaicDefault(boolean mosaicDefault) {
        this.mosaicDefault = mosaicDefault;
        invalidate();
    }

    public boolean isDefault() {
        return mosaicDefault;
    }

    public void setMosaicStyle(Bitmap style) {
        this.style = style;
        invalidate();
    }

    /** A new picture with the smear over the picture. */
    public Bitmap combineBitmap(Bitmap smear, Bitmap picture) {
        // A mutable ARGB_8888 copy, because a Canvas needs a mutable bitmap and the caller's
        // picture is left unchanged.
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(smear, 0, 0, null);
        return result;
    }

    /** Undoes the smear; with a picture, that picture is the one to smear from now on. */
    public void revocation(Bitmap picture) {
        // A null picture keeps the current picture and blocks, so the constructor must be given a
        // picture: sourceBitmap is read below.
        if (picture != null) {
            sourceBitmap = picture;
            // Math.max keeps a side at 1 when it is under 16 pixels, and filter=false keeps the
            // block edges hard.
            blocks = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(picture,
                    Math.max(1, picture.getWidth() / BLOCK), Math.max(1, picture.getHeight() / BLOCK), false),
                    picture.getWidth(), picture.getHeight(), false);
        }
        // New ARGB_8888 bitmaps are fully transparent, so every smear is discarded and the picture
        // shows through.
        sourceBitmapCopy = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mosaicPicBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // x and y are scaled separately, so the picture fills the view rather than fitting in it:
        // a 1000×500 picture in a 500×500 view gets 0.5 and 1.0.
        toView.setScale((float) w / sourceBitmap.getWidth(), (float) h / sourceBitmap.getHeight());
        toView.invert(toPicture);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(sourceBitmap, toView, null);
        // Drawn with the same matrix as the picture, so the smear lines up with it.
        canvas.drawBitmap(mosaicDefault ? sourceBitmapCopy : mosaicPicBitmap, toView, null);
    }

    /** Smears the segment (picture coordinates) into both layers. */
    private void smear(float x0, float y0, float x1, float y1) {
        // The width is in picture pixels and relative to the picture's width, so it looks the same
        // at any view size: 1200 wide gives 100.
        paint.setStrokeWidth(sourceBitmap.getWidth() / 12f);
        paint.setShader(new BitmapShader(blocks, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(sourceBitmapCopy).drawLine(x0, y0, x1, y1, paint);
        // With no style set, the style layer gets nothing, so that mode only shows strokes made
        // after a style was chosen.
        if (style != null) {
            paint.setShader(new BitmapShader(style, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            new Canvas(mosaicPicBitmap).drawLine(x0, y0, x1, y1, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] p = {event.getX(), event.getY()};
        toPicture.mapPoints(p);
        // On a new touch the segment starts at the finger itself, so it does not join the previous
        // gesture's last point.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = p[0];
            lastY = p[1];
        }
        // Moves and the final up each draw from the last point, so fast moves still leave a
        // continuous line.
        smear(lastX, lastY, p[0], p[1]);
        lastX = p[0];
        lastY = p[1];
        invalidate();
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }
}

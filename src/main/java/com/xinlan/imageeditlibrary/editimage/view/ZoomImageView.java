package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture being edited. While scaling is enabled two fingers zoom it (1 to 3 times); a panel that draws on
 * the picture turns scaling off, which puts it back to its size.
 */
public class ZoomImageView extends ImageView {
    private boolean scaleEnabled = true;
    private final ScaleGestureDetector detector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The new scale builds on the current one and is clamped to 1–3: at 2.5, a factor
                // of 1.4 gives 3.
                float scale = Math.max(1f, Math.min(3f, getScaleX() * d.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
        if (!enabled) {
            // Turning scaling off puts the picture back to size 1 for the drawing panels.
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scaling off this returns false, so touches go on to the views below.
        return scaleEnabled && detector.onTouchEvent(event);
    }
}

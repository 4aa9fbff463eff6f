package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 涂鸦板: the finger draws in the chosen colour and width (CanasView), or erases what was drawn; the strokes lie
 * over the picture until they are applied.
 */
public class SketchpadView extends CanasView {
    public static final int STROKE_ERASER = 2;
    public static final int STROKE_PEN = 12;
    /**
     * The colour is kept so that leaving the eraser brings back the pen colour.
     */
    private int color;

    public SketchpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeColor(int color) {
        this.color = color;
        SetColor(color);
    }

    /** 12 draws with the pen, 2 erases. */
    public void setStrokeType(int type) {
        // Any type other than 2 counts as the pen.
        if (type == STROKE_ERASER) {
            SetRubber();
        } else {
            SetColor(color);
        }
    }

    public void setStrokeSize(int size) {
        SetSize(size);
    }

    public void clearAllStrokes() {
        ClearAll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, touches draw nothing and are left to the views below.
        return isEnabled() && super.onTouchEvent(event);
    }
}

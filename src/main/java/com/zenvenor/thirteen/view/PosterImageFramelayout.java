package com.zenvenor.thirteen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The layer over a poster while one of its items is edited: the poster greyed except the item, which gets a
 * frame.
 */
public class PosterImageFramelayout extends View {
    private final Paint grey = new Paint();
    private final Paint frame = new Paint();
    private RectF rect = new RectF();
    private int contentWidth;
    private int contentHeight;

    public PosterImageFramelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black at alpha 0x66, about 40%, so the poster still shows through the grey.
        grey.setColor(0x66000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(3);
    }

    /** The item's rectangle within the poster, and the poster's size. */
    public void setRectF(RectF rect, int contentWidth, int contentHeight) {
        // The caller's rectangle is kept, not copied; changing it later changes what the next draw
        // shows.
        this.rect = rect;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The top and bottom strips span the full width, while the side strips only cover rect.top
        // to rect.bottom. Overlapping strips would draw the translucent grey twice and darken the
        // corners.
        canvas.drawRect(0, 0, contentWidth, rect.top, grey);
        canvas.drawRect(0, rect.bottom, contentWidth, contentHeight, grey);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, grey);
        canvas.drawRect(rect.right, rect.top, contentWidth, rect.bottom, grey);
        // Drawn last so the frame lies over the item's edge instead of under the grey.
        canvas.drawRect(rect, frame);
    }
}

/*
 * Holds a stack of WatermarkItem layers over the image, draws them in list order, and lets one
 * touch gesture select, move, rotate-and-scale or delete a layer. addBitImage appends a layer and
 * makes it both selected and the one showing helper tools. ACTION_DOWN hit-tests each layer's
 * delete, rotate and body rectangles to pick a mode, and later ACTION_MOVE events feed incremental
 * deltas to that layer. selectItem and currentItem carry the chosen layer across events, and
 * onDraw moves selectItem to the end of the list so it paints on top. Optional listeners are told,
 * by item type, when a matching panel should be shown or hidden.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.xinlan.imageeditlibrary.editimage.utils.StickerType;

import java.util.ArrayList;

/**
 * 水印操作，支持图层选择，
 */
public class WatermarkView extends View {

    private Paint rectPaint = new Paint();
    private Paint boxPaint = new Paint();
    /**
     * Layers in paint order: index 0 is drawn first and the last element ends up on top; it also
     * wins touch hit-tests, since later matches overwrite earlier ones.
     */
    private ArrayList<WatermarkItem> bank = new ArrayList<WatermarkItem>();
    /**
     * Layer that is brought to front in onDraw and receives alpha changes; set to null when a
     * delete handle is hit or reFresh runs.
     */
    public WatermarkItem selectItem = null;

    /**
     * Layer that shows its helper tools and receives move or rotate deltas; usually the same as
     * selectItem, but a delete hit clears only selectItem.
     */
    private WatermarkItem currentItem;
    /**
     * Holds one of the STATUS values below; set on ACTION_DOWN and reset to STATUS_IDLE on
     * ACTION_UP or ACTION_CANCEL, and ACTION_MOVE acts only in STATUS_MOVE or STATUS_ROTATE.
     */
    private int currentStatus;

    private static int STATUS_IDLE = 0;
    private static int STATUS_MOVE = 1;
    private static int STATUS_DELETE = 2;
    private static int STATUS_ROTATE = 3;

    private Context mContext;

    /**
     * Applied to the canvas on each draw so scaled and rotated bitmaps get anti-aliasing and
     * bitmap filtering.
     */
    DrawFilter pfdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);

    public WatermarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WatermarkView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Shared by all three constructors so every inflation path starts in STATUS_IDLE.
     */
    private void init(Context context) {
        mContext = context;
        currentStatus = STATUS_IDLE;
        rectPaint.setColor(Color.RED);
        rectPaint.setAlpha(100);
    }

    public void addBitImage(Bitmap addBit, int type) {
        WatermarkItem item = new WatermarkItem(getContext());
        item.init(addBit, this);
        item.setType(type);
        // Only one layer shows its helper tools at a time, so the previous one is switched off
        // before the new layer takes over.
        if (null != currentItem)
            currentItem.isDrawHelpTool = false;
        currentItem = item;
        selectItem = item;

        bank.add(item);

        // Only watermark layers raise the alpha listener here; other types added through this
        // method notify no listener.
        if (isShowAlpha != null && selectItem.getType() == StickerType.WATERMARK) {
            isShowAlpha.isShow(true);
        }
        invalidate();
    }

    /**
     * Changes the selected item; with none (after reFresh(), a delete hit, or before any item is
     * added) nothing changes.
     */
    public void setAlphaBitmap(int alpha) {
        if (selectItem == null) {
            return;
        }
        selectItem.setBitmapAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(pfdf);

        // Moving the selected layer to the end makes it paint last, on top, and keeps that order
        // for later hit-tests. If selectItem is no longer in the list, for example after clear(),
        // indexOf returns -1, remove throws, and the catch leaves the order unchanged.
        try {
            if (selectItem != null) {
            bank.remove(bank.indexOf(selectItem));
            bank.add(selectItem);
            }
        }catch (Exception e){
        }
        for (WatermarkItem item : bank) {
            item.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Touch position of the previous event, used to turn each ACTION_MOVE into a delta.
     */
    private float oldx;
    private float oldy;

    private IsShowAlpha isShowAlpha;
    private IsShowStirckerFragment isShowStirckerFragment;
    private IsShowLabelFragment isShowLabelFragment;
    private IsShowQrcodeFragment isShowQrcodeFragment;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ret starts from the default View handling and becomes true when a layer is hit, because
        // a view that does not claim ACTION_DOWN gets no further events of that gesture.
        boolean ret = super.onTouchEvent(event);

        int action = event.getAction();

        float x = event.getX();
        float y = event.getY();

        // Masking strips the pointer index bits, so secondary pointer events match no case and are
        // ignored.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                WatermarkItem deleteItem = null;
                // Each layer is tested for its delete handle, then its rotate handle, then its
                // body. The loop does not stop on a hit, so a later, higher layer that also
                // matches overrides the choice made for an earlier one.
                for (WatermarkItem item : bank) {
                    if (item.detectDeleteRect.contains(x, y)) {
                        // A delete hit leaves ret false and only records the layer; removal
                        // happens after the loop so the list is not changed while it is being
                        // walked.
                        selectItem = null;
                        deleteItem = item;
                        currentStatus = STATUS_DELETE;
                        if (isShowAlpha != null && deleteItem.getType() == StickerType.WATERMARK) {
                            isShowAlpha.isShow(true);
                        }
                        if (isShowStirckerFragment != null && deleteItem.getType() == StickerType.STICKER) {
                            isShowStirckerFragment.isShow(true);
                        }
                        if (isShowLabelFragment != null && deleteItem.getType() == StickerType.LABEL) {
                            isShowLabelFragment.isShow(true);
                        }
                        if (isShowQrcodeFragment != null && deleteItem.getType() == StickerType.QRCODE) {
                            isShowQrcodeFragment.isShow(true);
                        }
                        continue;

                    } else if (item.detectRotateRect.contains(x, y)) {
                        selectItem = item;
                        if (null != currentItem) {
                            currentItem.isDrawHelpTool = false;
                        }
                        currentItem = item;
                        ret = true;
                        invalidate();

                        if (isShowAlpha != null && currentItem.getType() == StickerType.WATERMARK) {
                            isShowAlpha.isShow(true);
                        }
                        if (isShowStirckerFragment != null && currentItem.getType() == StickerType.STICKER) {
                            isShowStirckerFragment.isShow(true);
                        }
                        if (isShowLabelFragment != null && currentItem.getType() == StickerType.LABEL) {
                            isShowLabelFragment.isShow(true);
                        }
                        if (isShowQrcodeFragment != null && currentItem.getType() == StickerType.QRCODE) {
                            isShowQrcodeFragment.isShow(true);
                        }

                        currentItem.isDrawHelpTool = true;
                        currentStatus = STATUS_ROTATE;

                        // Storing the start point lets the first ACTION_MOVE compute its delta
                        // from the touch-down position.
                        oldx = x;
                        oldy = y;
                        continue;
                    } else if (item.dstRect.contains(x, y)) {
                        selectItem = item;
                        if (isShowAlpha != null && selectItem.getType() == StickerType.WATERMARK) {
                            isShowAlpha.isShow(true);
                        }
                        if (isShowStirckerFragment != null && selectItem.getType() == StickerType.STICKER) {
                            isShowStirckerFragment.isShow(true);
                        }
                        if (isShowLabelFragment != null && selectItem.getType() == StickerType.LABEL) {
                            isShowLabelFragment.isShow(true);
                        }
                        if (isShowQrcodeFragment != null && selectItem.getType() == StickerType.QRCODE) {
                            isShowQrcodeFragment.isShow(true);
                        }

                        invalidate();

                        ret = true;

                        if (currentItem != null) {
                            currentItem.isDrawHelpTool = false;
                        }
                        currentItem = item;

                        currentItem.isDrawHelpTool = true;

                        currentStatus = STATUS_MOVE;

                        oldx = x;
                        oldy = y;
                    }

                }
                // 点击其他区域
                if (!ret && currentItem != null
                    && currentStatus == STATUS_IDLE) {
                    // Reached only when no layer was hit and the view was idle: the current
                    // layer's panel is hidden, its helper tools go off and it stops being current.
                    // selectItem is left as it was, so alpha changes still reach it.
                    if (isShowAlpha != null && currentItem.getType() == StickerType.WATERMARK) {
                        isShowAlpha.isShow(false);
                    }
                    if (isShowStirckerFragment != null && currentItem.getType() == StickerType.STICKER) {
                        isShowStirckerFragment.isShow(false);
                    }
                    if (isShowLabelFragment != null && currentItem.getType() == StickerType.LABEL) {
                        isShowLabelFragment.isShow(false);
                    }
                    if (isShowQrcodeFragment != null && currentItem.getType() == StickerType.QRCODE) {
                        isShowQrcodeFragment.isShow(false);
                    }

                    currentItem.isDrawHelpTool = false;
                    currentItem = null;
                    invalidate();
                }
                // 删除
                if (deleteItem != null && currentStatus == STATUS_DELETE) {
                    // Removing here rather than inside the for-each loop avoids a
                    // ConcurrentModificationException on the next iteration; the status returns to
                    // idle so a following ACTION_MOVE does nothing.
                    bank.remove(deleteItem);
                    currentStatus = STATUS_IDLE;
                    invalidate();
                    if (isShowAlpha != null && deleteItem.getType() == StickerType.WATERMARK) {
                        isShowAlpha.isShow(false);
                    }
                    if (isShowStirckerFragment != null && deleteItem.getType() == StickerType.STICKER) {
                        isShowStirckerFragment.isShow(true);
                    }
                    if (isShowLabelFragment != null && deleteItem.getType() == StickerType.LABEL) {
                        isShowLabelFragment.isShow(true);
                    }
                    if (isShowQrcodeFragment != null && deleteItem.getType() == StickerType.QRCODE) {
                        isShowQrcodeFragment.isShow(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the gesture returns to idle, so stray ACTION_MOVE events before the next
                // ACTION_DOWN are ignored.
                ret = false;
                currentStatus = STATUS_IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                ret = true;
                if (currentStatus == STATUS_MOVE) {
                    // Example: oldx 100 and x 112 give dx 12, then oldx becomes 112, so each move
                    // shifts the layer by the distance since the previous event, not since
                    // touch-down.
                    float dx = x - oldx;
                    float dy = y - oldy;
                    if (currentItem != null) {
                        currentItem.updatePos(dx, dy);
                        invalidate();
                    }
                    oldx = x;
                    oldy = y;
                } else if (currentStatus == STATUS_ROTATE) {
                    float dx = x - oldx;
                    float dy = y - oldy;
                    if (currentItem != null) {
                        // The previous point is passed along with the delta, leaving WatermarkItem
                        // to derive the new angle and scale from both.
                        currentItem.updateRotateAndScale(oldx, oldy, dx, dy);
                        invalidate();
                    }
                    oldx = x;
                    oldy = y;
                }
                break;
        }
        return ret;
    }

    /**
     * Returns the live list, not a copy, so callers that change it alter what is drawn on the next
     * invalidate.
     */
    public ArrayList<WatermarkItem> getBank() {
        return bank;
    }

    /**
     * Removes every layer but leaves selectItem and currentItem still set to the removed layers
     * until they are next replaced or reFresh runs.
     */
    public void clear() {
        bank.clear();
        invalidate();
    }

    /**
     * Drops the selection and hides the selected layer's helper tools; does nothing when no layer
     * is selected, even if currentItem is still set.
     */
    public void reFresh() {
        if (selectItem != null) {
            selectItem.isDrawHelpTool = false;
            selectItem = null;
            currentItem = null;
            invalidate();
        }
    }

    /**
     * Receives true when a watermark layer is added or touched, and false when it is deleted or
     * deselected by a tap elsewhere.
     */
    public interface IsShowAlpha {
        void isShow(boolean isShowAlpha);
    }


    /**
     * Receives true when a sticker layer is touched, including on its delete handle, and false
     * when a tap elsewhere deselects it.
     */
    public interface IsShowStirckerFragment {
        void isShow(boolean isShow);
    }

    /**
     * Same calls as the sticker listener, for LABEL layers.
     */
    public interface IsShowLabelFragment {
        void isShow(boolean isShow);
    }

    /**
     * Same calls as the sticker listener, for QRCODE layers.
     */
    public interface IsShowQrcodeFragment {
        void isShow(boolean isShow);
    }

    /**
     * Each listener is optional; every notification checks for null and skips an unset one.
     */
    public void setIsShowAlphaListener(IsShowAlpha isShowAlpha) {
        this.isShowAlpha = isShowAlpha;
    }

    public void setIsShowStirckerFragmentListener(IsShowStirckerFragment isShowStirckerFragment) {
        this.isShowStirckerFragment = isShowStirckerFragment;
    }

    public void setIsShowLabelFragmentListener(IsShowLabelFragment isShowLabelFragment) {
        this.isShowLabelFragment = isShowLabelFragment;
    }

    public void setIsShowQrcodeFragmentListener(IsShowQrcodeFragment isShowQrcodeFragment) {
        this.isShowQrcodeFragment = isShowQrcodeFragment;
    }

}

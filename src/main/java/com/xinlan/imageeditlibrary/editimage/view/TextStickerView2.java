/*
 * Hosts a list of text stickers, draws them in list order and routes touches to them. addText
 * creates a sticker at the view center on the next pre-draw and makes it the current one. On
 * ACTION_DOWN, onTouchEvent hit-tests each sticker's corner buttons and help box to choose a
 * status. ACTION_MOVE then moves or rotates and scales currentItem until ACTION_UP or
 * ACTION_CANCEL returns the status to idle. The SelectEditText listener is static, so one listener
 * serves every instance and is told when editing starts or ends.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 支持多个文字贴图的视图
 *
 */

public class TextStickerView2 extends View {
    private static int STATUS_IDLE = 0;
    private static int STATUS_MOVE = 1;
    private static int STATUS_DELETE = 2;
    private static int STATUS_ROTATE = 3;
    private static int STATUS_EDIT = 4;
    private static int STATUS_CHANGE = 5;
    /**
     * 当前组件支持的手势，空闲，移动，删除，旋转，编辑，横竖切换 - 6种状态.
     */
    private int currentStatus;

    private Context mContext;

    private Paint rectPaint = new Paint();
    /**
     * The sticker whose help box is shown; each new choice in this class first hides the previous
     * one's box.
     */
    public TextStickerItem2 currentItem;

    private Paint boxPaint = new Paint();

    /**
     * Set once the pending addText listener has added its sticker.
     */
    private boolean hasMeasured;

    /**
     * Static, so a listener set through any instance is shared by all views of this class.
     */
    private static SelectEditText selectEditText;
    /**
     * Last touch point; moves use the difference from it and update it on each event.
     */
    private float oldx;
    private float oldy;
    /**
     * Stickers in drawing order, with the last one drawn on top.
     */
    private ArrayList<TextStickerItem2> bank = new ArrayList<>();
    /**
     * Last sticker touched; onDraw moves it to the end of bank so it paints above the others.
     */
    private TextStickerItem2 selectItem = null;

    public TextStickerView2(Context context) {
        super(context);
        this.init(context);
    }

    public TextStickerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public TextStickerView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    private void init(Context context) {
        mContext = context;

        currentStatus = STATUS_IDLE;

        rectPaint.setColor(Color.RED);
        rectPaint.setAlpha(100);
    }

    /**
     * Defers creation to the next pre-draw so the measured size is known and the new sticker
     * starts at the view center; each listener removes itself at its first pre-draw, and
     * hasMeasured keeps it to one sticker per call.
     */
    public void addText() {
        // Two calls before the next pre-draw register two listeners. The first to run adds the
        // sticker and sets this flag, and the second only removes itself, so one sticker results.
        hasMeasured = false;
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!hasMeasured) {
                    TextStickerItem2 textStickerItem2 = new TextStickerItem2(getContext(),
                            TextStickerView2.this.getMeasuredWidth() / 2,
                            TextStickerView2.this.getMeasuredHeight() / 2);
                    // Empty rather than null, because drawing calls trim on the text.
                    textStickerItem2.setText("");
                    if (currentItem != null) {
                        currentItem.isShowHelpBox = false;
                    }
                    textStickerItem2.isShowHelpBox = true;
                    currentItem = textStickerItem2;
                    bank.add(textStickerItem2);
                    invalidate();
                    hasMeasured = true;
                }
                // Returning true lets the current frame draw, now including the new sticker.
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Implement this to do your drawing.
     *
     * @param canvas the canvas on which the background will be drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(selectItem != null) {
            try {
                // 最后点击的显示于最顶
                bank.remove(bank.indexOf(selectItem));
                bank.add(selectItem);
            }catch (Exception e){

            }
        }
        Iterator<TextStickerItem2> stickerItemIterator = bank.iterator();//获取该图层中的所有贴图的遍历器
        while (stickerItemIterator.hasNext()) { //遍历各贴图
            TextStickerItem2 item = (TextStickerItem2) stickerItemIterator.next();
            // Each item recomputes its layout inside drawContent, so the rects used by the next
            // touch come from this pass.
            item.drawContent(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ret starts from the default View handling and becomes true when a sticker part is hit,
        // which keeps the rest of the gesture's events coming here.
        boolean ret = super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //按下
                TextStickerItem2 deleteItem = null;
                // Every sticker is tested without stopping, so where stickers overlap, the last
                // one in bank wins. For each sticker the checks go delete, rotate, edit, help box,
                // then switch, so the part of the switch button inside the help box starts a move
                // instead.
                for (TextStickerItem2 single : bank) {
                    if (single.mDeleteDstRect.contains(x, y)) {
                        selectItem = null;
                        deleteItem = single;
                        currentStatus = STATUS_DELETE;
                        if (selectEditText != null) {
                            selectEditText.select(false);
                        }
                    } else if (single.mRotateDstRect.contains(x, y)) {
                        this.selectItem = single;
                        ret = true;
                        invalidate();
                        if (currentItem != null) {
                            currentItem.isShowHelpBox = false;
                        }
                        currentItem = single;
                        currentItem.isShowHelpBox = true;
                        currentStatus = STATUS_ROTATE;
                        oldx = x;
                        oldy = y;
                    }
                    else if (single.mEditDstRect.contains(x, y)) {
                        this.selectItem = single;
                        ret = true;
                        invalidate();
                        if (selectEditText != null) {
                            selectEditText.select(true);
                        }
                        if (currentItem != null) {
                            currentItem.isShowHelpBox = false;
                        }
                        currentItem = single;
                        currentItem.isShowHelpBox = true;
                        currentStatus = STATUS_EDIT;
                        oldx = x;
                        oldy = y;
                    }
                    else if (single.mHelpBoxRect.contains(x, y)) {
                        this.selectItem = single;
                        invalidate();
                        ret = true;
                        if (currentItem != null) {
                            currentItem.isShowHelpBox = false;
                        }
                        currentItem = single;
                        currentItem.isShowHelpBox = true;
                        currentStatus = STATUS_MOVE;
                        oldx = x;
                        oldy = y;
                    }
                    else if (single.mChangeDstRect.contains(x, y)) {
                        this.selectItem = single;
                        // Toggles the layout at once on the tap; the new box size appears at the
                        // next draw.
                        single.setVertical(!single.isVertical());
                        invalidate();
                        ret = true;
                        if (currentItem != null) {
                            currentItem.isShowHelpBox = false;
                        }
                        currentItem = single;
                        currentItem.isShowHelpBox = true;
                        currentStatus = STATUS_CHANGE;
                        oldx = x;
                        oldy = y;
                    }
                    else {
                        // Runs for each sticker not hit, so a miss ends editing in the listener
                        // unless an earlier sticker in this loop set STATUS_EDIT.
                        if (selectEditText != null && currentStatus != STATUS_EDIT) {
                            selectEditText.select(false);
                        }
                    }
                }

                // A tap that hits no sticker part deselects the current sticker. A true ret from
                // the base View still keeps it selected.
                if (!ret && currentItem != null && currentStatus == STATUS_IDLE) {
                    currentItem.isShowHelpBox = false;
                    currentItem = null;
                    invalidate();
                }

                // Removal waits until after the loop, since removing from bank inside the for-each
                // would throw ConcurrentModificationException.
                if (deleteItem != null && currentStatus == STATUS_DELETE) {
                    //删除点中的文字
                    bank.remove(deleteItem);
                    currentStatus = STATUS_IDLE;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Returns false and goes idle, so the next gesture starts from a fresh hit test.
                ret = false;
                currentStatus = STATUS_IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                ret = true;
                if (currentStatus == STATUS_MOVE) { //移动
                    float dx = x - oldx;
                    float dy = y - oldy;
                    if (currentItem != null) {
                        // The cast drops fractions while oldx and oldy still advance, so moves
                        // under one pixel per event are lost rather than added up.
                        currentItem.setLayout_x(currentItem.getLayout_x() + (int) dx);
                        currentItem.setLayout_y(currentItem.getLayout_y() + (int) dy);
                        invalidate();
                    }
                    oldx = x;
                    oldy = y;
                } else if (currentStatus == STATUS_ROTATE) { //旋转、缩放
                    float dx = x - oldx;
                    float dy = y - oldy;
                    if (currentItem != null) {
                        // The delta is applied to the rotate button center where the last draw put
                        // it.
                        currentItem.updateRotateAndScale(dx, dy);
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
     * Returns the live list, so changes made by the caller affect drawing and hit testing.
     */
    public ArrayList<TextStickerItem2> getBank() {
        return bank;
    }

    /**
     * Removes every sticker but leaves currentItem and selectItem as they were.
     */
    public void clear() {
        bank.clear();
        invalidate();
    }

    public static void setIsSelectEditListener(SelectEditText selectEditListener) {
        selectEditText = selectEditListener;
    }

    /**
     * Receives true when an edit button is hit, and false on a delete or on a tap that misses a
     * sticker.
     */
    public interface SelectEditText {
        void select(boolean select);
    }
}

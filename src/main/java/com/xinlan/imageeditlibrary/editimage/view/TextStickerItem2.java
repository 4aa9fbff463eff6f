/*
 * Measures, lays out and draws one text sticker on a canvas. The sticker is a string centered at
 * layout_x/layout_y, with a padded help box around it and four corner buttons for delete,
 * rotate/scale, edit and a horizontal/vertical switch. drawContent first calls test to recompute
 * mTextRect and mHelpBoxRect from the current text, paint, position and scale. It then places the
 * button rects on the box corners, draws the box, and draws the text through drawText. The public
 * button rects and mHelpBoxRect are the hit areas a touch handler reads. updateRotateAndScale
 * turns a drag of the rotate button into changes of mScale and mRotateAngle that the next draw
 * uses.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.utils.RectUtil;

public class TextStickerItem2 {
    /**
     * Text paint. The CENTER alignment set in initView makes layout_x the horizontal middle of the
     * text, and the paint's size and typeface decide every measured rect.
     */
    private TextPaint mPaint = new TextPaint();

    private Paint debugPaint = new Paint();
    //编辑区域的边框画笔paint
    private Paint mHelpPaint = new Paint();

    private String mText;    //组件中显示的内容

    /**
     * Bounds from getTextBounds, first relative to the baseline and then moved to the layout
     * position; rebuilt on every measure.
     */
    private Rect mTextRect = new Rect();    //内容所占的矩形区域
    /**
     * Text bounds grown by PADDING on each side and then passed to RectUtil.scaleRect with the
     * scale; it is both the drawn box and the move hit area.
     */
    public RectF mHelpBoxRect = new RectF();

    //关闭按钮所占的矩形区域
    private Rect mDeleteRect = new Rect();
    //缩放按钮所占的矩形区域
    private Rect mRotateRect = new Rect();
    //编辑区域所占的矩形区域
    private Rect mEditRect = new Rect();
    //横放区域所占的矩形区域
    private Rect mChangeRect = new Rect();

    /**
     * Screen rects of the four buttons, each two STICKER_BTN_HALF_SIZE wide; drawContent
     * recomputes them every frame, so values read between draws belong to the last frame.
     */
    public RectF mDeleteDstRect = new RectF();
    public RectF mRotateDstRect = new RectF();
    public RectF mEditDstRect = new RectF();
    public RectF mChangeDstRect = new RectF();
    /**
     * 组件当前支持的手势，空闲，移动，旋转，删除，状态.
     */
    private final static int IDLE_MODE = 2;
    private final static int MOVE_MODE = 3;
    private final static int ROTATE_MODE = 4;
    private final static int DELETE_MODE = 5;
    private int mCurrentMode = IDLE_MODE;
    public static final float TEXT_SIZE_DEFAULT = 50.0f;    //默认字体大小

    /**
     * 方向图标，旋转图标，删除图标，编辑图标及横放图标
     */
    private Bitmap mVerticalBitmap;
    private Bitmap mRotateBitmap;
    private Bitmap mDeleteBitmap;
    private Bitmap mEditBitmap;
    private Bitmap mHorizontalBitmap;

    /**
     * Anchor of the text: x is its horizontal center and y its baseline, in view coordinates.
     */
    public int layout_x = 0;
    public int layout_y = 0;

    private float oldx = 0;
    private float oldy = 0;
    /**
     * Degrees applied around the help box center; updateRotateAndScale adds to it.
     */
    public float mRotateAngle = 0;
    public float mScale = 1;
    /**
     * Half the side of a corner button in pixels, set from screen density in initView.
     */
    private int STICKER_BTN_HALF_SIZE;
    private boolean isInitLayout = true;

    public boolean isShowHelpBox = true;

    // 是否竖放
    private boolean isVertical;
    // 是否有背景
    private boolean isHaveBg;
    private EditText mEditText;
    // 内容高度
    private int textHeight;

    /**
     * Gap in pixels between the text bounds and the help box on every side, before scaling.
     */
    public final static int PADDING = 16; //编辑框的内边距

    public TextStickerItem2(Context context, int pLayout_x, int pLayout_y) {
        this.layout_x = pLayout_x;
        this.layout_y = pLayout_y;
        initView(context);
    }

    /**
     * The AttributeSet forms ignore their attributes and leave the anchor at 0,0.
     */
    public TextStickerItem2(Context context, AttributeSet attrs) {
        initView(context);
    }

    public TextStickerItem2(Context context, AttributeSet attrs, int defStyle) {
        initView(context);
    }


    public void setEditText(EditText mEditText) {
        this.mEditText = mEditText;
    }

    public void setLayout_x(int layout_x) {
        this.layout_x = layout_x;
    }

    public void setLayout_y(int layout_y) {
        this.layout_y = layout_y;
    }

    public int getLayout_x() {
        return layout_x;
    }

    public int getLayout_y() {
        return layout_y;
    }

    /**
     * Loads the five button bitmaps, sizes the source and screen rects and sets the default
     * paints; every rect drawContent uses depends on this having run.
     */
    private void initView(Context context) {
        debugPaint.setColor(Color.parseColor("#66ff0000"));

        // The cast binds to density before the multiply, so a density of 2.75 gives 2 * 10 = 20
        // pixels.
        STICKER_BTN_HALF_SIZE = (int) context.getResources()
                .getDisplayMetrics().density * 10;

        //初始化资源Bitmap对象
        mDeleteBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.cancel_view);
        mRotateBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.rotate_view);
        mEditBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.edit_view);
        mVerticalBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.vertical);
        mHorizontalBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.horizontal);

        //设置矩形边界
        mDeleteRect.set(0, 0, mDeleteBitmap.getWidth(),
                mDeleteBitmap.getHeight());
        mRotateRect.set(0, 0, mRotateBitmap.getWidth(),
                mRotateBitmap.getHeight());
        mEditRect.set(0, 0, mEditBitmap.getWidth(), mEditBitmap.getHeight());
        mChangeRect.set(0, 0, mVerticalBitmap.getWidth(), mVerticalBitmap.getHeight());

        //初始化屏幕位置
        mDeleteDstRect = new RectF(0, 0, STICKER_BTN_HALF_SIZE << 1,
                STICKER_BTN_HALF_SIZE << 1);
        mRotateDstRect = new RectF(0, 0, STICKER_BTN_HALF_SIZE << 1,
                STICKER_BTN_HALF_SIZE << 1);
        mEditDstRect = new RectF(0, 0, STICKER_BTN_HALF_SIZE << 1,
                STICKER_BTN_HALF_SIZE << 1);
        mChangeDstRect = new RectF(0, 0, STICKER_BTN_HALF_SIZE << 1,
                STICKER_BTN_HALF_SIZE << 1);
        // 设置文字相关属性
        mPaint.setColor(context.getResources().getColor(R.color.color_item1));

        // CENTER alignment is why later code draws at x itself and moves the measured bounds left
        // by half their width.
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TEXT_SIZE_DEFAULT);
        mPaint.setAntiAlias(true); // 抗锯齿

        //设置边框画笔属性
        mHelpPaint.setColor(Color.TRANSPARENT);
        mHelpPaint.setStyle(Paint.Style.STROKE);
        mHelpPaint.setAntiAlias(true);
        mHelpPaint.setStrokeWidth(2);
    }

    /**
     * Only stores the string; the rects change on the next draw. Null must not be passed, since
     * drawContent calls trim on mText.
     */
    public void setText(String pText) {
        mText = pText;
    }

    // 设置背景颜色是否存在
    public void setHaveBg(boolean haveBg) {
        isHaveBg = haveBg;
    }

    /**
     * 设置组件字体色.
     *
     * @param pColor the new text color
     */
    public void setTextColor(int pColor) {
        mPaint.setColor(pColor);
    }

    /**
     * 设置组件背景色.
     *
     * @param pColor the new background color
     */
    public void setBgColor(int pColor) {
        // This color is used only while a background is on. Drawing without a background sets this
        // paint to white, so after switching the background back on, the color must be set again.
        mHelpPaint.setColor(pColor);
    }

    /**
     * 设置文字字体.
     *
     * @param tf the typeface
     */
    public void setTypeface(Typeface tf) {
        mPaint.setTypeface(tf);
    }

    // 设置字体大小
    public void setTextSize(int textSize) {
        mPaint.setTextSize(textSize);
    }

    // 设置是横放是竖放
    public void setVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }

    public boolean isVertical() {
        return isVertical;
    }

    /**
     * Recomputes the layout from current state on each call, so changes to text, size, position,
     * scale or angle show on the next invalidate.
     */
    public void drawContent(Canvas canvas) {
        // Measuring before anything is drawn keeps the button rects in step with the current box,
        // even when the text itself is drawn after them.
        test(layout_x, layout_y, mScale);
        // For blank text, drawText runs before the box, so a background fill lies over it.
        // Non-blank text is drawn last, on top.
        if (TextUtils.isEmpty(mText.trim())) {
            drawText(canvas); // 若文字为空，先绘制文字，再绘制边框
        }
        // Moving each button rect by half its width puts its center on a box corner. With a
        // 60-pixel button, the delete rect's top-left lands 30 pixels up and left of the box's
        // top-left.
        int paddingHalf = (int) mDeleteDstRect.width() >> 1;
        mDeleteDstRect.offsetTo(mHelpBoxRect.left - paddingHalf, mHelpBoxRect.top - paddingHalf);
        mRotateDstRect.offsetTo(mHelpBoxRect.right - paddingHalf, mHelpBoxRect.bottom - paddingHalf);
        mEditDstRect.offsetTo(mHelpBoxRect.left - paddingHalf, mHelpBoxRect.bottom - paddingHalf);
        mChangeDstRect.offsetTo(mHelpBoxRect.right - paddingHalf, mHelpBoxRect.top - paddingHalf);

        //随旋转角度调整四个角落按钮的位置
        RectUtil.rotateRect(mDeleteDstRect, mHelpBoxRect.centerX(),
                mHelpBoxRect.centerY(), mRotateAngle);
        RectUtil.rotateRect(mRotateDstRect, mHelpBoxRect.centerX(),
                mHelpBoxRect.centerY(), mRotateAngle);
        RectUtil.rotateRect(mEditDstRect, mHelpBoxRect.centerX(),
                mHelpBoxRect.centerY(), mRotateAngle);
        RectUtil.rotateRect(mChangeDstRect, mHelpBoxRect.centerX(),
                mHelpBoxRect.centerY(), mRotateAngle);

        // The box is drawn on a canvas rotated about its center. The buttons are drawn after
        // restore, because their rects were already passed through RectUtil.rotateRect with the
        // same center and angle.
        if (isShowHelpBox) {
            canvas.save();
            canvas.rotate(mRotateAngle, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());

            //绘制边框
            if (!isHaveBg) {
                mHelpPaint.setStyle(Paint.Style.STROKE);
                mHelpPaint.setColor(Color.WHITE);
                mHelpPaint.setStrokeWidth(2);
                canvas.drawRect(mHelpBoxRect, mHelpPaint);
            } else {
                mHelpPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(mHelpBoxRect, mHelpPaint);
            }

            canvas.restore();
            canvas.drawBitmap(mDeleteBitmap, mDeleteRect, mDeleteDstRect, null);
            canvas.drawBitmap(mRotateBitmap, mRotateRect, mRotateDstRect, null);
            canvas.drawBitmap(mEditBitmap, mEditRect, mEditDstRect, null);
            if (isVertical) {
                // Shows the icon for the layout a tap would switch to: horizontal while vertical,
                // vertical otherwise.
                canvas.drawBitmap(mHorizontalBitmap, mEditRect, mChangeDstRect, null);
            } else {
                canvas.drawBitmap(mVerticalBitmap, mEditRect, mChangeDstRect, null);
            }
        } else {
            // With the help box hidden, only a background fill stays visible, so an unselected
            // sticker keeps its colored box.
            if (isHaveBg) {
                canvas.save();
                canvas.rotate(mRotateAngle, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());
                mHelpPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(mHelpBoxRect, mHelpPaint);
                canvas.restore();
            }
        }

        //绘制文字内容
        if (!TextUtils.isEmpty(mText.trim())) {
            drawText(canvas);
        }
    }

    //在画布中绘制文字
    private void drawText(Canvas canvas) {
        drawText(canvas, layout_x, layout_y, mScale, mRotateAngle);
    }

    //在画布中绘制文字
    public void drawText(Canvas canvas, int _x, int _y, float scale, float rotate) {
        int x = _x;
        int y = _y;

        // An empty string has no bounds, so the two-character sample supplies a height that keeps
        // the help box a usable size.
        if (TextUtils.isEmpty(mText)) {
            // 伪内容
            mPaint.getTextBounds("11", 0, 2, mTextRect);//确定text的高度textHeight
            textHeight = mTextRect.bottom - mTextRect.top;
        } else if (isVertical) {
            // 竖放 高度要做一个叠加
            mPaint.getTextBounds(mText, 0, 1, mTextRect);
            // Vertical text takes the first character's height as the line step and stretches the
            // bounds down by one step per extra character. For three characters of height 40, the
            // bounds grow by 80; the width stays that of the first character.
            textHeight = mTextRect.bottom - mTextRect.top;
            for (int i = 0; i < mText.length() - 1; i++) {
                mTextRect.bottom = mTextRect.bottom + textHeight;
            }
        } else {
            mPaint.getTextBounds(mText, 0, mText.length(), mTextRect);//确定text的宽度textWidth和高度textHeight
        }
        // Centers the bounds on x to match CENTER alignment, and shifts them by y because
        // getTextBounds measures from the baseline. For example, a 200-wide text at x = 540 spans
        // about 440 to 640.
        mTextRect.offset(x - (mTextRect.width() >> 1), y);
        mHelpBoxRect.set(mTextRect.left - PADDING, mTextRect.top - PADDING, mTextRect.right + PADDING, mTextRect.bottom + PADDING);
        RectUtil.scaleRect(mHelpBoxRect, scale);

        canvas.save();
        // Scale and rotation share the help box center, so the text turns and grows inside the box
        // that drawContent draws.
        canvas.scale(scale, scale, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());
        canvas.rotate(rotate, mHelpBoxRect.centerX(), mHelpBoxRect.centerY());

        // Each character is drawn one textHeight below the previous baseline, the same step used
        // to stretch the bounds.
        if (isVertical) {
            // 竖放
            for (int i = 0; i < mText.length(); i++) {
                if (i > 0) {
                    y += textHeight;
                }
                char single = mText.charAt(i);
                canvas.drawText(String.valueOf(single), x, y, mPaint);
            }
        } else {
            canvas.drawText(mText, x, y, mPaint);
        }
        canvas.restore();
    }

    // 只计算文字区域及编辑框，不绘制
    private void test(int x, int y, float scale) {
        if (TextUtils.isEmpty(mText)) {
            // 伪内容
            mPaint.getTextBounds("11", 0, 2, mTextRect);//确定text的高度textHeight
            textHeight = mTextRect.bottom - mTextRect.top;
        } else if (isVertical) {
            // 竖放 高度要做一个叠加
            mPaint.getTextBounds(mText, 0, 1, mTextRect);
            textHeight = mTextRect.bottom - mTextRect.top;
            for (int i = 0; i < mText.length() - 1; i++) {
                mTextRect.bottom = mTextRect.bottom + textHeight;
            }
        } else {
            mPaint.getTextBounds(mText, 0, mText.length(), mTextRect);//确定text的宽度textWidth和高度textHeight
        }
        mTextRect.offset(x - (mTextRect.width() >> 1), y);
        mHelpBoxRect.set(mTextRect.left - PADDING, mTextRect.top - PADDING, mTextRect.right + PADDING, mTextRect.bottom + PADDING);
        RectUtil.scaleRect(mHelpBoxRect, scale);
    }

    /**
     * 清除文字内容.
     */
    public void clearTextContent() {
        // Clears only the bound EditText, if one is set; mText keeps its value until setText is
        // called.
        if (mEditText != null) {
            mEditText.setText(null);
        }
    }

    /**
     * dx and dy are the finger's movement since the last event, applied to the rotate button
     * center as it is dragged around the help box center. The ratio of new to old distance
     * multiplies mScale, and the signed angle between the two vectors is added to mRotateAngle.
     * Example: with the center at 0,0, the button at 100,0 and a drag of 0,100, the lengths are
     * 100 and about 141.4. So mScale grows by about 1.414, cos is about 0.707, and 45 degrees is
     * added.
     */
    public void updateRotateAndScale(float dx, float dy) {
        //根据触屏位置，此Item旋转角度及缩放，大小
        float c_x = mHelpBoxRect.centerX();
        float c_y = mHelpBoxRect.centerY();
        float x = mRotateDstRect.centerX();
        float y = mRotateDstRect.centerY();
        float n_x = x + dx; // new point
        float n_y = y + dy;

        float xa = x - c_x;
        float ya = y - c_y;
        float xb = n_x - c_x;
        float yb = n_y - c_y;

        float srcLen = (float) Math.sqrt(xa * xa + ya * ya);
        float curLen = (float) Math.sqrt(xb * xb + yb * yb);

        float scale = curLen / srcLen;
        mScale *= scale;

        // Rejects a scale that would leave the help box narrower than 70 pixels, and skips the
        // rotation for that step as well.
        if (mHelpBoxRect.width() * mScale < 70) {
            mScale /= scale;// 小于最小宽度，还原缩放
        } else {
            double cosValue = (xa * xb + ya * yb) / (srcLen * curLen);
            // Rounding can push the ratio just outside -1..1, where acos has no value. The step
            // then keeps the new scale but adds no angle.
            if (cosValue > 1.0 || cosValue < -1.0) {
                return;
            }
            float newAngle = (float) Math.toDegrees((Math.acos(cosValue)));
            // The sign of the 2D cross product gives the turn direction; a positive value means
            // clockwise on screen, where y points down.
            float zx = xa * yb - xb * ya;
            if (zx > 0) {
                newAngle *= 1;
            } else {
                newAngle *= -1;
            }
            mRotateAngle += newAngle;
        }
    }

    public float getScale() {
        return mScale;
    }

    public float getRotateAngle() {
        return mRotateAngle;
    }

}

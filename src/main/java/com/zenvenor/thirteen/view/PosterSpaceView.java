/*
 * Shows one bitmap that the user drags, pinches, twists and steps with buttons, and draws it
 * through matrix. setPics supplies the bitmap and the size the view measures itself to, while
 * setBitmap only swaps the bitmap; before either runs the view draws nothing. The touch and
 * zoom-button handlers share one pattern: copy matrix into savedMatrix, build a candidate in
 * matrix1 from that snapshot, and copy matrix1 back only if matrixCheck accepts it, then redraw.
 * rotateImage copies its candidate back without that check.
 */
package com.zenvenor.thirteen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.util.PuzzleLogUtils;

/**
 * 圖片编辑操作区域
 *
 */
public class PosterSpaceView extends View {

    /**
     * Where the drag pointer was when the current drag phase began; MOVE offsets are measured from
     * here, not from the previous event.
     */
    float x_down = 0;
    float y_down = 0;
    int mode = 0;// x 是模式 NONE DRAG ZOOM 0,1,2 没有动作、移动、缩放

    private final static int NONE = 0;
    private final static int DRAG = 1;
    private final static int ZOOM = 2;

    /**
     * matrix is what onDraw uses, matrix1 is the candidate built on each step, and savedMatrix is
     * the snapshot taken when a gesture phase starts, so each MOVE rebuilds from it instead of
     * compounding small steps.
     */
    Matrix matrix = new Matrix();
    Matrix matrix1 = new Matrix();
    Matrix savedMatrix = new Matrix();

    float scale;
    float newDist;

    private Bitmap bitmap;
    private String path;
    private int viewWdh;
    private int viewHgt;
    /**
     * Button zoom factor for bigImage and smallImage; a pinch resets it to 1, so the next button
     * step starts at 1.1 or 0.9.
     */
    private float mScale = 1F;
    float rotation;
    private float degrees = 0;
    // 第1，2点 的中点
    PointF mid = new PointF();
    // 初始的两指间距,两个手指的开始距离
    float oldDist = 1f;
    // 两指的起始旋转角度
    float oldRotation = 0;
    private boolean matrixCheck = false;
    private DissLayoutInter dissLayoutInter;

    public PosterSpaceView(Context context) {
        super(context);
    }

    public PosterSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterSpaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs and uses the size given to setPics, so the view is 0
        // by 0 until setPics runs.
        setMeasuredDimension(viewWdh, viewHgt);
        PuzzleLogUtils.info("view", "mosaicView --  onMeasure");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        PuzzleLogUtils.info("view", "mosaicView  --   onLayout");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PuzzleLogUtils.info("view", "mosaicView   --  onDraw");
        // Nothing is drawn until a bitmap is supplied; a failed decode also leaves it null.
        if (bitmap != null) {
            canvas.save();
            canvas.drawBitmap(bitmap, matrix, null);
            canvas.restore();
        }

    }

    /**
     * Only stores the bitmap; wdh and hgt are ignored, and matrix and the measured size keep their
     * current values.
     */
    public void setBitmap(Bitmap bitmap, int wdh, int hgt) {
        this.bitmap = bitmap;
    }

    public void setPics(String path, int wdh, int hgt, int isTag) {
        // The view size is stored on both branches because getBgBitmap and matrixCheck read it.
        viewWdh = wdh;
        viewHgt = hgt;
        if (path != null) {
            this.path = path;
            this.viewWdh = wdh;
            this.viewHgt = hgt;
            // The picture is decoded for a box 200 pixels larger than the view on each axis, e.g.
            // a 600 by 400 view asks for 800 by 600.
            int reqWdh = viewWdh + 200;
            int reqHgt = viewHgt + 200;
            // A new picture starts from an identity matrix at the top-left; the placeholder branch
            // keeps whatever matrix was there.
            matrix = new Matrix();

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // This first pass reads only the file's dimensions, so the sample size is chosen
            // before any pixels are loaded.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(this.path, opt);

            int bmpWdh = opt.outWidth;
            int bmpHgt = opt.outHeight;
            int size = caculateSampleSize(bmpWdh, bmpHgt, reqWdh, reqHgt);
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = size;
            Bitmap bitmap = BitmapFactory.decodeFile(this.path, opt);
            // scaleImage then stretches the sampled bitmap to cover the requested box, and it
            // returns null if decoding failed.
            this.bitmap = scaleImage(bitmap, reqWdh, reqHgt);
        } else {
            // With no path, a bundled placeholder chosen by isTag is fitted to the view size.
            this.bitmap = getBgBitmap(isTag);
        }
    }

    /**
     * Scales uniformly by the larger of the two ratios, so the result covers the target box and
     * may overflow it on one axis. Example: 1000 by 500 into 800 by 600 gives ratios 0.8 and 1.2,
     * so 1.2 wins and the result is 1200 by 600.
     */
    private static Bitmap scaleImage(Bitmap bm, int newWidth, int newHeight) {
        if (bm == null) {
            return null;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        float scale = scaleWidth >= scaleHeight ? scaleWidth : scaleHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;

    }

    /**
     * 根据控件大小，按比例缩放图片大小
     *
     * @param picWdh
     * @param picHgt
     * @param showWdh
     * @param showHgt
     * @return
     */
    private int caculateSampleSize(int picWdh, int picHgt, int showWdh, int showHgt) {
        // The result is the largest power of two below the smaller whole-number ratio, or 1 when
        // that ratio is 2 or less. It is 0 when the picture is not larger than the box on both
        // axes, and BitmapFactory treats 0 like 1. Example: 4000 by 3000 into 1000 by 800 gives
        // ratios 4 and 3, minimum 3; i goes 2 then 4, so the result is 2.
        int sampleSize = 0;
        if (showWdh < picWdh && showHgt < picHgt) {
            int samplex = picWdh / showWdh;
            int sampley = picHgt / showHgt;
            int sampleTemp = samplex > sampley ? sampley : samplex;
            int i = 2;
            do {
                if (sampleTemp > i) {
                    i = i * 2;
                } else {
                    break;
                }
            } while (true);
            sampleSize = i >> 1;
        }
        return sampleSize;
    }



    /**
     * 图片缩放
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 主点按下
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // One finger starts a drag, remembering the touch point and the matrix it applies
                // to.
                mode = DRAG;
                x_down = event.getX();
                y_down = event.getY();
                savedMatrix.set(matrix);
                break;
            // 副点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to zoom; the distance, angle and midpoint of pointers 0
                // and 1 here are the reference for every following MOVE.
                mode = ZOOM;
                oldDist = spacing(event);
                oldRotation = rotation(event);
                savedMatrix.set(matrix);
                midPoint(mid, event);
                break;
            // 副点抬起  剩下的手指继续移动
            case MotionEvent.ACTION_POINTER_UP:
                mode = DRAG;
                // When one of two fingers lifts, the drag continues from the other: if index 0
                // lifts, pointer 1 is used, otherwise pointer 0. Taking a fresh snapshot here
                // stops the image jumping back to the old drag origin.
                x_down = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                y_down = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                savedMatrix.set(matrix);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ZOOM) {
                    // A pinch resets the button zoom step, so bigImage and smallImage start again
                    // from 1.
                    mScale = 1F;
                    Log.i("logtest", "下面打印，最大最小");
                    matrix1.set(savedMatrix);
                    rotation = rotation(event) - oldRotation;
                    newDist = spacing(event);
                    // Example: fingers that start 200 px apart and move to 300 px while turning 15
                    // degrees give a candidate scaled by 1.5 and rotated 15 degrees about the
                    // starting midpoint.
                    scale = newDist / oldDist;
                    matrix1.postScale(scale, scale, mid.x, mid.y);// 縮放
                    matrix1.postRotate(rotation, mid.x, mid.y);// 旋轉

                    if (bitmap != null) {
                        // A rejected candidate is dropped and matrix keeps the last accepted
                        // state, so the image stops at the limit rather than snapping back.
                        matrixCheck = matrixCheck();
                        if (matrixCheck == false) {
                            matrix.set(matrix1);
                            invalidate();
                        }
                    }
                } else if (mode == DRAG) {
                    matrix1.set(savedMatrix);
                    // The offset is from the drag start and is applied to the snapshot, so the
                    // whole drag counts rather than the last step.
                    float x = event.getX() - x_down;
                    float y = event.getY() - y_down;

                    matrix1.postTranslate(x, y);

                    if (bitmap != null) {
                        matrixCheck = matrixCheck();
                        if (matrixCheck == false) {
                            matrix.set(matrix1);
                            invalidate();
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    // 触碰两点间距离
    private float spacing(MotionEvent event) {
        float x = 0;
        float y = 0;
        // With fewer than two pointers getX(1) throws; the catch leaves both deltas at 0, so the
        // distance comes out 0.
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        } catch (IllegalArgumentException e) {
            System.out.print("多点触控越界");
        }

        return (float) Math.sqrt(x * x + y * y);
    }

    // 取手势中心点
    private void midPoint(PointF point, MotionEvent event) {
        // Called only on a second pointer down, when indices 0 and 1 both exist.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 取旋转角度
     */
    private float rotation(MotionEvent event) {
        try {
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            // atan2 gives the angle of the line from pointer 1 to pointer 0 in the range -180 to
            // 180 degrees; the difference of two such angles is the twist applied in ZOOM.
            double radians = Math.atan2(delta_y, delta_x);

            return (float) Math.toDegrees(radians);

        } catch (IllegalArgumentException e) {
            System.out.print("多点触控越界");
        }
        // Reached only when the second pointer is missing.
        return 0.0f;
    }

    /**
     * 放大
     */
    public void bigImage() {
        // The button zoom pivots on the view centre, computed by integer division.
        savedMatrix.set(matrix);
        matrix1.set(savedMatrix);
        // The zoom factor is reset to 1 and then rises by 0.1 per call up to about 5. It
        // multiplies onto the current matrix, so the overall zoom compounds with each call until
        // matrixCheck rejects the step, as with the fingers.
        if (mScale < 1.0) {
            mScale = 1;
        }
        if (mScale < 5) {
            mScale += 0.1;
        }
        matrix1.postScale(mScale, mScale, viewWdh / 2, viewHgt / 2);
        // savedMatrix equals matrix here, so a rejected step leaves the image unchanged; with no
        // bitmap the step is applied unchecked.
        matrix.set(bitmap != null && matrixCheck() ? savedMatrix : matrix1);
        postInvalidate();
    }

    /**
     * 缩小
     */
    public void smallImage() {
        savedMatrix.set(matrix);
        matrix1.set(savedMatrix);
        // Any factor above 1 resets to 1 first, so the first call multiplies by 0.9 and the next
        // by 0.8, down to 0.1. As with the fingers, a step that matrixCheck rejects is not applied.
        if (mScale > 1.0) {
            mScale = 1;
        }
        if (mScale > 0.2) {
            mScale -= 0.1;
        }
        matrix1.postScale(mScale, mScale, viewWdh / 2, viewHgt / 2);
        matrix.preRotate(rotation, viewWdh / 2, viewHgt / 2);
        matrix.set(bitmap != null && matrixCheck() ? savedMatrix : matrix1);
        postInvalidate();
    }

    /**
     * 旋转
     */
    public void rotateImage() {
        // degrees is set to 90 before use, so each call turns the current matrix a further 90
        // degrees about the view centre, with no matrixCheck.
        savedMatrix.set(matrix);
        matrix1.set(savedMatrix);
        degrees += 90;
        if (degrees > 360) {
            degrees = 90;
        }
        degrees = 90;
        matrix1.postRotate(degrees, viewWdh / 2, viewHgt / 2);
        matrix.set(matrix1);
        postInvalidate();
    }

    /**
     * 判断图片移动后的位置
     *
     */
    private boolean matrixCheck() {

        // Returns true to reject and tests matrix1, so the bitmap must be non-null. Corners come
        // from the affine part of the matrix, and the top edge's length is taken as the on-screen
        // width. Example with a 600 px wide view: that width must stay between 200 and 1800, and
        // the image is rejected if all four corners have x below 200 or all above 400; heights are
        // checked against viewHgt the same way.
        float[] f = new float[9];
        matrix1.getValues(f);
        // 图片4个顶点的坐标
        float x1 = f[0] * 0 + f[1] * 0 + f[2];
        float y1 = f[3] * 0 + f[4] * 0 + f[5];
        float x2 = f[0] * bitmap.getWidth() + f[1] * 0 + f[2];
        float y2 = f[3] * bitmap.getWidth() + f[4] * 0 + f[5];
        float x3 = f[0] * 0 + f[1] * bitmap.getHeight() + f[2];
        float y3 = f[3] * 0 + f[4] * bitmap.getHeight() + f[5];
        float x4 = f[0] * bitmap.getWidth() + f[1] * bitmap.getHeight() + f[2];
        float y4 = f[3] * bitmap.getWidth() + f[4] * bitmap.getHeight() + f[5];
        // 图片现宽度
        double width = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));


        // 缩放比率判断
        if (width < viewWdh / 3 || width > viewWdh * 3) {
            return true;
        }
        // 出界判断
        if ((x1 < viewWdh / 3 && x2 < viewWdh / 3 && x3 < viewWdh / 3 && x4 < viewWdh / 3)
                || (x1 > viewWdh * 2 / 3 && x2 > viewWdh * 2 / 3 && x3 > viewWdh * 2 / 3 && x4 > viewWdh * 2 / 3)
                || (y1 < viewHgt / 3 && y2 < viewHgt / 3 && y3 < viewHgt / 3 && y4 < viewHgt / 3)
                || (y1 > viewHgt * 2 / 3 && y2 > viewHgt * 2 / 3 && y3 > viewHgt * 2 / 3 && y4 > viewHgt * 2 / 3)) {
            return true;
        }
        return false;
    }

    /**
     * 控件內圖片點擊區域操作接口
     *
     */
    public interface DissLayoutInter {
        void dissLayout();
    }

    /**
     * A null listener is ignored, and the previous one stays.
     */
    public void setDissLayoutInter(DissLayoutInter dissLayoutInter) {
        if (dissLayoutInter != null) {
            this.dissLayoutInter = dissLayoutInter;
        }
    }


    /**
     * 获取默认bitmap
     *
     * @return Bitmap
     */
    public Bitmap getBgBitmap(int isTag) {
        // isTag values 2, 3 and 5 pick a bundled image, and any other value returns null; the
        // bounds pass covers tags 2 and 3.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        if (isTag==2) {
            BitmapFactory.decodeResource(getResources(), R.mipmap.poster_add_image_bg, opt);
        } else if (isTag==3) {
            BitmapFactory.decodeResource(getResources(), R.mipmap.poster_add_code_bg, opt);
        }
        int bmpWdh = opt.outWidth;
        int bmpHgt = opt.outHeight;
        int size = caculateSampleSize(bmpWdh, bmpHgt, viewWdh, viewHgt);
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = size;
        Bitmap bitmapBg = null;
        if (isTag==2) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.poster_add_image_bg, opt);
            // Placeholders are fitted to the view itself, not to the 200 px larger box used for
            // pictures.
            bitmapBg = scaleImage(bitmap, viewWdh, viewHgt);
        } else if (isTag==3) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.poster_add_code_bg, opt);
            bitmapBg = scaleImage(bitmap, viewWdh, viewHgt);
        }else if (isTag== 5) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.poster_add_video_bg, opt);
            bitmapBg = scaleImage(bitmap, viewWdh, viewHgt);
        }
       
        return bitmapBg;
    }

}

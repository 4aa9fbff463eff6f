/*
 * Shows one picture fitted to cover a fixed width and height and lets buttons zoom and rotate it.
 * setPics must run first: it creates matrix and sets bitmap and the base copy myBitmap1 that the
 * other methods read. There are two zoom paths: bigImage, smallImage and rotateImage change matrix
 * and draw the same bitmap through it, while picBig, picSmall and picPost resample a new bitmap
 * from myBitmap1 using Scale. Touch input only records where a finger last lifted, and that point
 * is the pivot for zoom steps.
 */
package com.zenvenor.thirteen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.ImageBean;
import com.zenvenor.thirteen.util.PuzzleLogUtils;
import com.zenvenor.thirteen.util.PuzzleUtils;

import java.util.List;

public class PuzzleEditImageView extends View {
    /**
     * Null until setPics; onDraw and the button methods draw and edit through it.
     */
    Matrix matrix;
    private Bitmap bitmap,myBitmap1,first,second;
    private String path;
    private int viewWdh;
    private int viewHgt;
    private List<ImageBean> pics;
    /**
     * Matrix zoom, kept in 0.1 steps between minScale and maxScale by bigImage and smallImage.
     */
    private float scale = 1.0f;
    private float maxScale = 1.5f;
    private float minScale = 1.0f;
    /**
     * Last ACTION_UP position, used as the zoom pivot; it is 0,0 until the first touch.
     */
    private float x;
    private float y;
    /**
     * True from setPics until the next onDraw, which then draws once without matrix.
     */
    private boolean isCreate = false;
    private List<Bitmap> bitmaps;
    float downNum = 1f;			//初始滑动距离
    private int clickTotal = 5; //点击次数总量
    private int clickNum;		//点击次数
    private float bigScale = 1f;	//放大倍数
    private float smalllScale = 1f;	//缩小倍数
    private Paint paint;
    /**
     * Quarter turns counted by rotateImage and put back after each setScale.
     */
    private int roteDegree;

    Matrix savedMatrix=new Matrix();
    Matrix m=new Matrix();
    private Context context;
    /**
     * Resample zoom used by picBig, picSmall and picPost, separate from scale.
     */
    float Scale=1.0f;
    Matrix matrixNew=new Matrix();
    private boolean isPicOK=false;		//调整是否完成
    private boolean orientationTag;		//图片方向

    public PuzzleEditImageView(Context context) {
        super(context);
        this.context =context;
        PuzzleLogUtils.info("view", "mosaicView 开始构造 1");
    }

    public PuzzleEditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context =context;
        PuzzleLogUtils.info("view", "mosaicView 开始构造 2");
    }

    public PuzzleEditImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context =context;
        PuzzleLogUtils.info("view", "mosaicView 开始构造 3");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is the one given to setPics, and 0 by 0 before that.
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
        if (bitmap == null) {//还没有图片或图片解码失败
            return;
        }
        canvas.save();
        // Right after setPics, the bitmap is drawn untransformed once. After that, drawing uses
        // matrix.
        if (isCreate) {
            //画出图片的位置  默认偏移值
            canvas.drawBitmap(bitmap, 0f, 0f, null);
        } else {
            canvas.drawBitmap(bitmap, matrix, null);
        }
        canvas.restore();
        isCreate = false;
    }

    public void setPics(String path, int wdh, int hgt) {
        // Each call starts over with an identity matrix.
        isCreate = true;
        matrix = new Matrix();

        this.path = path;
        this.viewWdh = wdh;
        this.viewHgt = hgt;
        /**
         * 如果选择图片不为空
         */
        if (path != null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);

            int bmpWdh = opt.outWidth;
            int bmpHgt = opt.outHeight;
            // The file is sampled down toward the view size, and then scaleImage makes it cover
            // the view.
            int size = caculateSampleSize(bmpWdh, bmpHgt, viewWdh, viewHgt);
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = size;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
            // myBitmap1 keeps the unscaled base that picBig and picSmall resample from.
            this.bitmap = scaleImage(bitmap, viewWdh, viewHgt);
            myBitmap1 = this.bitmap;
        } else {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            // With no path, a bundled default image fills the view instead.
            BitmapFactory.decodeResource(getResources(), R.mipmap.poster_edit_add_image_default, opt);

            int bmpWdh = opt.outWidth;
            int bmpHgt = opt.outHeight;
            int size = caculateSampleSize(bmpWdh, bmpHgt, viewWdh, viewHgt);
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = size;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.poster_add_image_bg);
            this.bitmap = scaleImage(bitmap, viewWdh, viewHgt);
            myBitmap1 = this.bitmap;
        }
    }


    /**
     * The result is the largest power of two below the smaller whole ratio, 1 when that ratio is 2
     * or less, and 0 when the picture does not exceed the view on both axes. Example: 3200 by 2400
     * into 800 by 600 gives ratio 4 and sample size 2.
     */
    private int caculateSampleSize(int picWdh, int picHgt, int showWdh, int showHgt) {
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
     * Scales uniformly by the larger ratio so the view is covered; e.g. 400 by 400 into 800 by 600
     * scales by 2 to 800 by 800.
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
     * 放大
     */
    public void bigImage() {
        // A scale below 1 is raised to 1 first. Steps run 1.0, 1.1 and so on up to 1.5, then stop
        // at maxScale; the pivot is the last lift point.
        if (scale < 1.0) {
            scale = 1;
        }
        if (scale < maxScale) {
            // Rounding to one decimal keeps repeated 0.1 steps from drifting. As in smallImage,
            // setScale replaces the scale and the rotation is put back.
            scale = Math.round(scale * 10) / 10f;//4舍5入保留一位小数
            scale += 0.1;	//范围一位小数
            matrix.setScale(scale, scale, x, y);
            matrix.postRotate(roteDegree, bitmap.getWidth()/2, bitmap.getHeight()/2);
            invalidate();
        }
    }

    /**
     * 缩小
     */
    public void smallImage() {
        if (scale < 1.0) {
            scale = 1;
        }
        // Steps back down by 0.1 and stops at minScale 1.0.
        if (scale > minScale) {
            scale = Math.round(scale * 10) / 10f;//4舍5入保留一位小数
            scale -= 0.1;	//范围一位小数
            matrix.setScale(scale, scale, x, y);
            matrix.postRotate(roteDegree, bitmap.getWidth()/2, bitmap.getHeight()/2);
            invalidate();
        }
    }

    /**
     * 旋转
     */
    public void rotateImage() {
        // roteDegree runs 90, 180, 270, 360, 450 and then back to 90, while matrix gains a further
        // 90 degrees about the bitmap centre on every call.
        if (roteDegree > 360) {
            roteDegree = 90;
        } else {
            roteDegree += 90;
        }
        matrix.postRotate(90f, bitmap.getWidth()/2, bitmap.getHeight()/2);
        invalidate();
    }

    /**
     * 获取当前缩放倍数
     */
    private float getScale() {
        // MSCALE_X holds the zoom times the cosine of the rotation, so it equals the zoom only
        // when the image is unrotated or turned a full 360 degrees.
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * 回收此View中bitmap
     */
    public void recycleBitmap() {
        // Only the entries of bitmaps are recycled; bitmap and myBitmap1 are left alone, and a
        // null list does nothing.
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.size(); i++) {
                PuzzleUtils.recycleBitmap(bitmaps.get(i));
            }
            System.gc();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift is acted on; returning true for every event keeps the gesture coming
        // to this view so that the lift arrives.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                x = event.getX();
                y = event.getY();

                break;
        }
        return true;
    }

    /**
     * 判断bitmap是否存在
     * @return
     */
    public boolean noBitmap() {
        // True before setPics or when decoding failed.
        if (bitmap == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 图片行缩放   1
     */
    public void picBig(){
        // Scale grows by 0.1 per call with no upper limit. Each call resamples from myBitmap1, so
        // steps do not compound: an 800 by 600 base at Scale 1.2 becomes 960 by 720, which is
        // still drawn through matrix.
        Scale+=0.1;
        matrixNew.reset();
        matrixNew.postScale(Scale, Scale,x,y);
        bitmap=Bitmap.createBitmap(myBitmap1,0,0, myBitmap1.getWidth(), myBitmap1.getHeight(), matrixNew,true);
        isPicOK=false;
        invalidate();
    }

    public void picSmall(){
            // Shrinks only while Scale is above 1.0, so the resampled bitmap stays at or above the
            // base size.
            if(Scale>1.0) {
                Scale-=0.1;
                matrixNew.reset();
                matrixNew.postScale(Scale, Scale,x,y);
                bitmap=Bitmap.createBitmap(myBitmap1,0,0, myBitmap1.getWidth(), myBitmap1.getHeight(), matrixNew,true);
                isPicOK=false;
                invalidate();
            }
    }

    public void picRotate(){
        int width= bitmap.getWidth();
        int height= bitmap.getHeight();
        // Unlike picBig and picSmall, this turns matrix about the centre of the current bitmap,
        // and it sets isPicOK instead of clearing it.
        matrix.postRotate(90f, width/2, height/2);
        isPicOK=true;
        invalidate();
    }

    public void picPost(int nPostExtent){
        int width= bitmap.getWidth();
        int height= bitmap.getHeight();
        matrixNew.reset();
        // Rebuilds from a view-sized region of myBitmap1, applying the current Scale and then the
        // given rotation about the current bitmap's centre.
        matrixNew.postScale(Scale, Scale);
        matrixNew.postRotate(nPostExtent, width/2, height/2);
        bitmap=Bitmap.createBitmap(myBitmap1,0,0,viewWdh,viewHgt, matrixNew,true);
        isPicOK=false;
        invalidate();
    }

    public void changeBit(){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);

        int bmpWdh = opt.outWidth;
        int bmpHgt = opt.outHeight;
        opt.inJustDecodeBounds = false;
        int Wdh = opt.outWidth;
        int Hgt = opt.outHeight;
        // The file's own bounds are passed as both picture and target, so the size check fails and
        // the sample size is 0, which means the file is decoded without subsampling.
        int size = caculateSampleSize(Wdh, Hgt, bmpWdh,  bmpHgt);
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = size;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
       this.bitmap=bitmap;
        /**
         * 图片旋转90度
         */
        m=new Matrix();
        int width= this.bitmap.getWidth();
        int height= this.bitmap.getHeight();
        m.setRotate(90f);
        // The decoded file is rotated 90 degrees in its pixels, then rescaled to cover the view.
        this.bitmap=Bitmap.createBitmap(this.bitmap,0,0,width,height,m,true);

        // The result is drawn through matrix as before; myBitmap1 still holds the earlier base, so
        // picBig and picSmall resample from that.
        this.bitmap = scaleImageCh(this.bitmap, viewWdh, viewHgt);
        invalidate();
    }

    /**
     * Uses the same covering rule as scaleImage, where the larger ratio wins.
     */
    private static Bitmap scaleImageCh(Bitmap bm, int newWidth, int newHeight) {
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

}

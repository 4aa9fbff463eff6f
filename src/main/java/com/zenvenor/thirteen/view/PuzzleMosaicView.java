/*
 * Shows a set of image files joined into one strip, either stacked top to bottom or placed side by
 * side, with a stroked frame drawn around each tile. setPics decodes each path into a downsampled
 * bitmap scaled to a fixed width (vertical) or height (horizontal), keeps the ones that decoded,
 * and works out the view size from them. onMeasure reports that size and onDraw paints the tiles
 * in list order, so setPics must run before the view is measured or drawn. recycleBitmap frees the
 * tiles when the caller is done.
 */
package com.zenvenor.thirteen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenvenor.thirteen.bean.ImageBean;
import com.zenvenor.thirteen.util.PuzzleLogUtils;
import com.zenvenor.thirteen.util.PuzzleUtils;
import com.zenvenor.thirteen.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有的拼接图效果
 */
public class PuzzleMosaicView extends View {
	private int pathNum;
	private List<ImageBean> pics;
	private Bitmap first;
	private Bitmap second;
	private Context context;
	
	/**
	 * Size of the joined image, set only by setPics; onMeasure and onDraw both use it.
	 */
	private int viewWdh;
	private int viewHgt;
	
	//图片的显示区域
	private int contentWidth; 
	private int contentHeight;
	//边线的信息
	private int frameWidth; //边线的框
	private int frameColor;
	private boolean orientationTag; //标识拼接的方向  true：纵向拼接 false：横向拼接
	/**
	 * Tiles that decoded, in the same order as the ImageBean list; failed paths leave no gap in
	 * this list.
	 */
	private List<Bitmap> bitmaps;
	
	
	private ChangeLayoutInter changeLayoutInter;	
	public PuzzleMosaicView(Context context) {
		super(context);
		this.context = context;
		PuzzleLogUtils.info("view", "mosaicView 开始构造 1");
	}

	public PuzzleMosaicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		PuzzleLogUtils.info("view", "mosaicView 开始构造 2");
	}

	public PuzzleMosaicView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		PuzzleLogUtils.info("view", "mosaicView 开始构造 3");
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces the size from super with the joined size, ignoring the parent's measure specs.
		this.setMeasuredDimension(viewWdh, viewHgt);
		PuzzleLogUtils.info("view", "mosaicView --  onMeasure");
		
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		PuzzleLogUtils.info("view", "mosaicView  --   onLayout");
	}
	
	private RectF rf;
	private Paint paint;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PuzzleLogUtils.info("view", "mosaicView   --  onDraw");
		canvas.save();
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(frameColor);
		paint.setStrokeWidth(frameWidth);
		// Tiles are first painted onto an offscreen bitmap of the full view size, then copied to
		// the view canvas in one call.
		Bitmap result = Bitmap.createBitmap(viewWdh, viewHgt, Bitmap.Config.RGB_565);
		Canvas canvasBit = new Canvas(result);
		if(orientationTag) {
			int heightAdd = 0;
			for (int i = 0; i < bitmaps.size(); i++) {
				if(i <= 0){
					canvasBit.drawBitmap(bitmaps.get(i), 0, 0, null);
					rf = new RectF(0, 0,  viewWdh, bitmaps.get(i).getHeight());
				} else{
					// The running offset is the sum of all earlier tile heights; with heights 300,
					// 200 and 400 the tiles start at y = 0, 300 and 500.
					heightAdd = heightAdd+bitmaps.get(i-1).getHeight();
					canvasBit.drawBitmap(bitmaps.get(i), 0, heightAdd, null);
					rf = new RectF(0, heightAdd,  viewWdh, heightAdd+bitmaps.get(i).getHeight());
				}
				// Each frame spans the whole view width, even for a tile narrower than the view.
				canvasBit.drawRect(rf, paint);
			}
		} else{
			int widthAdd = 0;
			for (int i = 0; i < bitmaps.size(); i++) {
				if(i <= 0){
					canvasBit.drawBitmap(bitmaps.get(i), 0, 0, null);
					rf = new RectF(0, 0, bitmaps.get(i).getWidth(), viewHgt);
				} else{
					widthAdd = widthAdd+bitmaps.get(i-1).getWidth();
					canvasBit.drawBitmap(bitmaps.get(i), widthAdd, 0, null);
					rf = new RectF(widthAdd, 0, widthAdd+bitmaps.get(i).getWidth(), viewHgt);
				}
				canvasBit.drawRect(rf, paint);
			}
		}
		canvas.drawBitmap(result, 0, 0, null);
		canvas.restore();
		
		
	}
	
	
	public void setContetWH(int btmWidth , int btmHeight){
		// Content size is taken from the screen size; only picToBitmap reads these fields.
		this.contentWidth = ScreenUtils.getScreenWidth(context);
		this.contentHeight = ScreenUtils.getScreenHeight(context);
	}
	
	/**
	 * Set the image resources
	 * @param pics 图片的路径集合
	 * @param tag 是否是纵向拼接
	 * @param frameWidth 边线
	 * @param frameColor 边线的颜色
	 */
	public void setPics(List<ImageBean> pics, boolean tag,int frameWidth,int frameColor,int size) {
		// size is the fixed cross dimension: the view width for vertical joining, the view height
		// for horizontal joining.
		pathNum = pics.size();
		this.frameWidth = frameWidth;
		this.frameColor = frameColor;
		this.orientationTag = tag;
		this.pics = pics;
		bitmaps = new ArrayList<Bitmap>();
		Bitmap bitmap;
		for (int i = 0; i < pics.size(); i++) {
			bitmap = picToBitmap1(pics.get(i).path,size,tag);
			if (bitmap != null) {//读不出的图片不拼接
				bitmaps.add(bitmap);
			}
		}
		
		int widthHor = 0;
		int heightHor = 0;
		int widthVer = 0;
		int heightVer = 0;
		// Both candidate sizes are summed or maxed in one pass, and the orientation below picks
		// which pair becomes the view size.
		for (int i = 0; i < bitmaps.size(); i++) {
			widthHor += bitmaps.get(i).getWidth();
			heightHor = Math.max(heightHor, bitmaps.get(i).getHeight());
			widthVer = Math.max(widthVer, bitmaps.get(i).getWidth());
			heightVer += bitmaps.get(i).getHeight();
		}
		if(orientationTag) {
			viewWdh = size;
			// For example, with size 720 and tile heights 500 and 400, the view is 720 by 900.
			viewHgt = heightVer;
		} else {
			viewWdh = widthHor;
			viewHgt = size;
		}
	}
	
	
	/**
     * 等比例压缩图片宽度
     * @param bm    位图像
     * @param newWidth 新的宽度
     * @param newHeight   新的高度
     * @return 新的位图图像.
     */
    private  Bitmap scaleImage(Bitmap bm, int newWidth ,int newHeight) {
    	if (bm == null) {
			return null;
		}
        // 获得图片的宽,高
        int width = bm.getWidth();
        int height = bm.getHeight();
        
        
        //缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        
        
        Matrix matrix = new Matrix();
        // When both factors enlarge, only the factor along the fixed side is used; otherwise the
        // larger factor is used, so the result covers the target box with its aspect ratio kept.
        if(scaleWidth > 1 && scaleHeight > 1){
        	if(orientationTag) {
        		matrix.postScale(scaleWidth, scaleWidth);
        	} else {
        		matrix.postScale(scaleHeight, scaleHeight);
        	}
        } else {
        	float scale = Math.max(scaleWidth, scaleHeight);
            matrix.postScale(scale, scale);
        }
        
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }
    
    /**
	 * 根据路径得到图片的bitmap
	 * @param path 图片的路径
	 * @return bitmap 可以是空
	 */
	private Bitmap picToBitmap(String path) {
		if(path == null || new File(path) == null) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Bounds-only decode reads outWidth and outHeight without allocating pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path,opt);
		
		int bmpWdh = opt.outWidth;
	 	int bmpHgt = opt.outHeight;
	 	
	 	opt.inSampleSize = 1;
	 	// The sample size comes from a 300 by 300 target.
	 	int size = PuzzleUtils.caculateSampleSize(bmpWdh, bmpHgt, 300, 300);
	 	
	 	opt.inJustDecodeBounds = false;
	 	
	 	opt.inSampleSize = size;
        Bitmap bit = null;
		try {
	 		bit = PuzzleUtils.imageZoom(BitmapFactory.decodeFile(path,opt));
	 	} catch (Exception e) {
	 		e.printStackTrace();
	 	}
		// Result depends on contentWidth and contentHeight, so setContetWH has to run first.
		Bitmap scaleBit = scaleImage(bit, contentWidth, contentHeight);
		return scaleBit;
	}
	
	
	private Bitmap picToBitmap1(String path , int showSize, boolean tag) {
		
		if(path == null ) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path,opt);
		
		int bmpWdh = opt.outWidth;
	 	int bmpHgt = opt.outHeight;
	 	
	 	
	 	// The sample size is worked out for a 200 by 200 target before the real decode.
	 	int size = caculateSampleSize(bmpWdh, bmpHgt, 200, 200);
	 	//取得调整的尺寸
	 	int useWidth;
	 	int useHeight;
	 	// Vertical joining fixes the width to showSize; horizontal joining fixes the height.
	 	if(tag) { //纵向拼接，宽度固定
	 		useWidth = showSize;
	 		float rate = useWidth/bmpWdh;
	 		useHeight = (int) (bmpHgt*rate);
	 	} else {
	 		useHeight = showSize;
	 		float rate = useHeight/bmpHgt;
	 		useWidth = (int) (bmpWdh*rate);
	 	}
	 	
	 	
	 	opt.inJustDecodeBounds = false;
	 	opt.inSampleSize = size;
        // A file that cannot be decoded gives null here, which scaleImage1 passes back, and
        // setPics then leaves it out.
        Bitmap scaleBit = scaleImage1(BitmapFactory.decodeFile(path,opt), useWidth, useHeight);
		return scaleBit;
	}
	
	private int caculateSampleSize(int bmpWdh,int bmpHgt,int showWdh,int showHgt){
		 	
		 	int size = 0;
		 	// Returns 0 unless the image is larger than the target in both directions;
		 	// BitmapFactory treats a sample size of 1 or less as no downsampling.
		 	if(showWdh < bmpWdh && showHgt < bmpHgt) {
		 		int widthRatio = bmpWdh/showWdh;
		 		int hgtRatio = bmpHgt/showHgt;
		 		// Uses the smaller of the two ratios, then takes the largest power of two that is
		 		// below it, or 1 at most. Example: 1000 by 900 against 200 by 200 gives ratios 5
		 		// and 4, base 4, num rises to 4, size 2.
		 		int baceR = widthRatio>hgtRatio?hgtRatio:widthRatio;
		 		
		 		int num = 2;
		 		while (baceR > num) {
		 			num *= 2;
				}
		 		size = num>>1;
		 	}
		 	
	 	return size;
	}
	
	
	 private static Bitmap scaleImage1(Bitmap bm, int newWidth ,int newHeight) {
	    	if (bm == null) {
				return null;
			}
	        // 获得图片的宽,高
	        int width = bm.getWidth();
	        int height = bm.getHeight();
	        
	        
	        //缩放比例
	        float scaleWidth = ((float) newWidth) / width;
	        float scaleHeight = ((float) newHeight) / height;
	        // The larger factor makes the result at least newWidth by newHeight; 400 by 300 scaled
	        // toward 200 by 200 uses 0.667 and gives 267 by 200.
	        float scale = scaleWidth>=scaleHeight?scaleWidth:scaleHeight;
	        
	        Matrix matrix = new Matrix();
	        matrix.postScale(scale, scale);
	        Bitmap newbmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	        return newbmp;
	    }
	
	/**
     * 调试：设置边线
     * @param canvas
     */
    private void setBitmapBorder(Canvas canvas){
		// Frames the canvas clip bounds in a 20 px blue stroke.
		Rect rect = canvas.getClipBounds();//拿到画布的边界
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(20);
		canvas.drawRect(rect , paint);         
    }


    /**
     * 清理内存
     */
    public void recycleBitmap(){
    	// Each decoded tile is handed to PuzzleUtils.recycleBitmap, then a garbage collection is
    	// requested.
    	if(bitmaps!=null){
	    	for (int i = 0; i < bitmaps.size(); i++) {
	    		PuzzleUtils.recycleBitmap(bitmaps.get(i));
			}
	    	System.gc();
    	}
    }
	
    //设置关闭对话框的回调
    public void setChangeLayoutInter(ChangeLayoutInter changeLayoutInter){
    	this.changeLayoutInter = changeLayoutInter;
    }
    
	
	/**
	 * Callback a caller can register to have a dialog dismissed.
	 */
	public interface ChangeLayoutInter{
		public void dissDialog();
	}
	
	
}

/*
 * Hosts the doodle controls for an edit activity: it inflates a panel of color, pen-size and
 * eraser choices and forwards each choice to the activity's shared SketchpadView, which does the
 * drawing. The activity must be supplied through newInstance, because view creation reads its
 * brush view and gallery. Listeners are attached in onActivityCreated, after onCreateView has
 * filled the fields and the color table. Leaving the panel goes through the activity's gallery and
 * top layout rather than fragment navigation. Static helpers copy a bitmap, overlay one bitmap on
 * another, or render a view to a bitmap.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.view.SketchpadView;

/**
 *
 * 涂鸦crawl
 */
public class BrushFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = StirckerFragment.class.getName();
	/**
	 * Position of this panel in the activity's bottom gallery; onCreateView registers the inflated
	 * view at it.
	 */
	public static final int INDEX = 12;
	public static final String STICKER_FOLDER = "stickers";

	private SketchpadView mDrawView;
	private ImageView mClearView;
	private EditImageActivity activity;
	private View mainView;
	private RadioGroup color_group,mColorType,pen_layout;
	private ImageView mCancel;
	private int[] colors;
	private CheckBox mRubber;

	/**
	 * The activity is kept in a plain field rather than in fragment arguments, and onCreateView
	 * dereferences it, so the fragment must be built through this method.
	 */
	public static BrushFragment newInstance(EditImageActivity activity) {
		BrushFragment fragment = new BrushFragment();
		fragment.activity = activity;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_edit_image_brush, null);
		// The drawing surface is owned by the activity and shared; this fragment only changes its
		// stroke settings or clears it.
		mDrawView = activity.mBrushView;
		color_group = (RadioGroup) mainView.findViewById(R.id.color_group);
		mClearView = (ImageView) mainView.findViewById(R.id.clear_view);
		activity.bottomGallery.setObjectForPosition(mainView, BrushFragment.INDEX);
		mRubber = (CheckBox) mainView.findViewById(R.id.rubber);
		mColorType = (RadioGroup) mainView.findViewById(R.id.color_type);
		pen_layout = (RadioGroup) mainView.findViewById(R.id.pen_layout);
		mCancel = (ImageView) mainView.findViewById(R.id.cancel);
		// Index i holds the color for radio button color_item(i+1), e.g. color_item3 selects
		// colors[2], which is the resource color_item9, so the order here must match the listener
		// in onActivityCreated.
		colors = new int[]{getActivity().getResources().getColor(R.color.color_item2),
				getActivity().getResources().getColor(R.color.color_item7),
				getActivity().getResources().getColor(R.color.color_item9),
				getActivity().getResources().getColor(R.color.color_item10),
				getActivity().getResources().getColor(R.color.color_item11),
				getActivity().getResources().getColor(R.color.color_item12),
				getActivity().getResources().getColor(R.color.color_item13)};
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		color_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id not in this chain leaves the stroke color unchanged.
				if (checkedId==R.id.color_item1){
					mDrawView.setStrokeColor(colors[0]);
				}else if (checkedId==R.id.color_item2){
					mDrawView.setStrokeColor(colors[1]);
				}else if (checkedId==R.id.color_item3){
					mDrawView.setStrokeColor(colors[2]);
				}else if (checkedId==R.id.color_item4){
					mDrawView.setStrokeColor(colors[3]);
				}else if (checkedId==R.id.color_item5){
					mDrawView.setStrokeColor(colors[4]);
				}else if (checkedId==R.id.color_item6){
					mDrawView.setStrokeColor(colors[5]);
				}else if (checkedId==R.id.color_item7){
					mDrawView.setStrokeColor(colors[6]);
				}
			}
		});
		mClearView.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		// 12: 画笔, 2: 橡皮擦
		mDrawView.setStrokeType(12);
		// Checking switches the view to eraser mode; unchecking goes back to the pen mode set as
		// the default just above.
		mRubber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked){
					mDrawView.setStrokeType(2);
				}else {
					mDrawView.setStrokeType(12);
				}
			}
		});

		// Toggles between the color row and the pen-size row so only one of them is visible at a
		// time; other ids change nothing.
		mColorType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if(checkedId==R.id.color){
					color_group.setVisibility(View.VISIBLE);
					pen_layout.setVisibility(View.GONE);
				}else if(checkedId==R.id.pen_type){
					color_group.setVisibility(View.GONE);
					pen_layout.setVisibility(View.VISIBLE);
				}
			}
		});

		pen_layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Three fixed stroke widths, 5, 10 and 20; the fragment sets no width until one of
				// these is checked.
				if(checkedId==R.id.pen1){
					mDrawView.setStrokeSize(5);
				}else if(checkedId==R.id.pen2){
					mDrawView.setStrokeSize(10);
				}else if(checkedId==R.id.pen3){
					mDrawView.setStrokeSize(20);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Clear removes all strokes from the shared view; cancel shows the top bar again, disables
		// the brush view and returns the gallery to item 0, without resetting activity.mode.
		if (v.getId()==R.id.clear_view){
			mDrawView.clearAllStrokes();
		}else if (v.getId()==R.id.rubber){
			mDrawView.setStrokeType(2);
		}else if (v.getId()==R.id.cancel){
			activity.topLayout.setVisibility(View.VISIBLE);
			activity.mBrushView.setEnabled(false);
			activity.bottomGallery.setCurrentItem(0);
		}
	}

	/**
	 * A fuller exit than cancel: it also sets the activity mode to 0 and both banner flippers to
	 * their first child, but does not touch the brush view's enabled state.
	 */
	public void backToMain() {
		activity.mode = 0;
        activity.bottomGallery.setCurrentItem(0);
		activity.bannerFlipper.setDisplayedChild(0);
		activity.bannerFlipper2.setDisplayedChild(0);
		activity.topLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 将前景图缩放叠加到背景图的副本上
	 */
	public static Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
		// Null or recycled input on either side returns null after logging both references, so
		// callers must check the result.
		if (backBitmap == null || backBitmap.isRecycled()
				|| frontBitmap == null || frontBitmap.isRecycled()) {
			Log.e(TAG, "backBitmap=" + backBitmap + ";frontBitmap="
					+ frontBitmap);
			return null;
		}
		// Drawing goes onto a mutable ARGB_8888 copy, so backBitmap itself is left unchanged.
		Bitmap bitmap = backBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		Rect baseRect = new Rect(0, 0, backBitmap.getWidth(),
				backBitmap.getHeight());
		Rect frontRect = new Rect(0, 0, frontBitmap.getWidth(),
				frontBitmap.getHeight());
		// frontRect to baseRect stretches the whole front image to the back's size on each axis
		// separately: a 500x400 front over a 1000x800 back is scaled by 2 both ways, and when the
		// ratios differ the aspect ratio is not kept.
		canvas.drawBitmap(frontBitmap, frontRect, baseRect, null);
		return bitmap;
	}

	/**
	 * 按指定宽高将View绘制为bmp
	 */
	public Bitmap getViewBitmap(View comBitmap, int newWidth, int newHeight) {
		// Focus, pressed state, cache flag, cache background color and alpha are changed only for
		// the capture; the originals are saved first so they can be restored after copying.
		if (comBitmap != null) {
			// 去掉焦点
			comBitmap.clearFocus();
			// 去掉点击效果
			comBitmap.setPressed(false);
			boolean willNotCache = comBitmap.willNotCacheDrawing();

			comBitmap.setWillNotCacheDrawing(false);
			int color = comBitmap.getDrawingCacheBackgroundColor();
			comBitmap.setDrawingCacheBackgroundColor(0);

			float alpha = comBitmap.getAlpha();
			// 把alpha置为1.0, 使得截取的图像是完全不透明的
			comBitmap.setAlpha(1.0f);

			// A nonzero background color means an existing cache may contain that color, so the
			// cache is dropped before it is rebuilt with color 0.
			if (color != 0) {
				comBitmap.destroyDrawingCache();
			}
			// EXACTLY specs force the view to measure and lay out at newWidth by newHeight
			// regardless of its layout params, so the cache has that size.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(newWidth,
					View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(newHeight,
					View.MeasureSpec.EXACTLY);
			comBitmap.measure(widthSpec, heightSpec);
			comBitmap.layout(0, 0, newWidth, newHeight);
			comBitmap.buildDrawingCache();
			Bitmap cacheBitmap = comBitmap.getDrawingCache();
			if (cacheBitmap == null) {
				Log.e("view.ProcessImageToBlur", "failed getViewBitmap("
						+ comBitmap + ")", new RuntimeException());
				return null;
			}
			// The cache bitmap is destroyed right after this, so a separate Bitmap is made from it
			// to hand back.
			Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
			// 恢复视图原来的设置
			comBitmap.destroyDrawingCache();
			comBitmap.setAlpha(alpha);
			comBitmap.setWillNotCacheDrawing(willNotCache);
			comBitmap.setDrawingCacheBackgroundColor(color);
			return bitmap;
		}
		return null;
	}

	/**
	 * 获取View绘图缓存的副本
	 */
	private Bitmap saveViewBitmap(View view) {
		// 启用绘图缓存
		view.setDrawingCacheEnabled(true);
		// The copy is taken before the cache bitmap is recycled; reversing those steps would draw
		// from a recycled bitmap.
		view.buildDrawingCache(true);
		Bitmap viewBitmap = view.getDrawingCache(true);

		Bitmap bmp = duplicateBitmap(viewBitmap);

		if (viewBitmap != null && !viewBitmap.isRecycled()) {
			viewBitmap.recycle();
		}
		view.setDrawingCacheEnabled(false);
		return bmp;
	}

	/**
	 * 复制图片
	 */
	public static Bitmap duplicateBitmap(Bitmap bmpSrc) {
		// Returns null for null input; otherwise a new ARGB_8888 bitmap of the same size with the
		// source drawn at 1:1, so the copy is ARGB_8888 whatever config the source used.
		if (null == bmpSrc) {
			return null;
		}

		int bmpSrcWidth = bmpSrc.getWidth();
		int bmpSrcHeight = bmpSrc.getHeight();

		Bitmap bmpDest = Bitmap.createBitmap(bmpSrcWidth, bmpSrcHeight,
				Bitmap.Config.ARGB_8888);
		if (null != bmpDest) {
			Canvas canvas = new Canvas(bmpDest);
			final Rect rect = new Rect(0, 0, bmpSrcWidth, bmpSrcHeight);
			canvas.drawBitmap(bmpSrc, rect, rect, null);
		}
		return bmpDest;
	}

	/**
	 * Click handler that only runs backToMain.
	 */
	private final class BackToMenuClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			backToMain();
		}
	}

}

/*
 * Bottom-gallery panel for drawing arrows on the DrawView that the activity owns, reached at
 * gallery position INDEX. onCreateView takes that shared DrawView, registers this fragment as its
 * EditArrow listener and loads seven palette colors; the radio group then sets the default color
 * and recolors the selected item. The DrawView reports through isEditArrow whether an arrow is
 * being looked at, which switches the activity's mode and gallery page. Saving renders the
 * DrawView into a bitmap with getViewBitmap, stretches it over the main bitmap with mergeBitmap
 * and passes the result to changeMainBitmap. Cancel and backToMain both return to mode 0 and page
 * 0, but only backToMain clears and hides the DrawView.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.task.StickerTask;
import com.xinlan.imageeditlibrary.editimage.view.DrawView;
import com.xinlan.imageeditlibrary.editimage.view.DrawViewItem;

import java.util.ArrayList;

public class ArrowFragment extends Fragment implements DrawView.EditArrow{
	public final static String TAG = StirckerFragment.class.getName();
	/**
	 * Used both as the gallery position and as the activity mode value; isEditArrow compares
	 * activity.mode against it.
	 */
	public final static int INDEX = 8;
	public final static String STICKER_FOLDER = "stickers";

	private EditImageActivity activity;
	private View mainView;

	private SaveStickersTask mSaveTask;
	private DrawView mDrawView;

	private ImageView mCancel ;

	private RadioGroup color_group;

	/**
	 * Filled in onCreateView with seven entries; radio button color_itemN selects colors[N-1].
	 */
	private int[] colors ;


	public static ArrowFragment newInstance(EditImageActivity edit) {
		ArrowFragment fragment = new ArrowFragment();
		fragment.activity = edit;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_edit_image_arrow,
				null);
		// The DrawView is shared with the activity rather than created here, so items drawn on it
		// outlive this panel's view until it is cleared.
		mDrawView = activity.drawView;
		mDrawView.setEditArrowListener(this);
		mCancel = (ImageView) mainView.findViewById(R.id.cancel);

		color_group = (RadioGroup) mainView.findViewById(R.id.color_group);
		activity.bottomGallery.setObjectForPosition(mainView, INDEX);
		colors = new int[7];
		colors[0] = getActivity().getResources().getColor(R.color.color_item2);
		colors[1] = getActivity().getResources().getColor(R.color.color_item7);
		colors[2] = getActivity().getResources().getColor(R.color.color_item9);
		colors[3] = getActivity().getResources().getColor(R.color.color_item10);
		colors[4] = getActivity().getResources().getColor(R.color.color_item11);
		colors[5] = getActivity().getResources().getColor(R.color.color_item12);
		colors[6] = getActivity().getResources().getColor(R.color.color_item13);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		color_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				// Each branch sets the color for new items and recolors the selected item if there
				// is one, then redraws; an unmatched id changes nothing.
				if (id == R.id.color_item1){
					mDrawView.setDefaultColor(colors[0]);
                    if(mDrawView.currentItem != null){
                        mDrawView.currentItem.setdstPaintColor(colors[0]);
                    }
					mDrawView.invalidate();
				}else if (id == R.id.color_item2){
					mDrawView.setDefaultColor(colors[1]);
					if(mDrawView.currentItem != null){
						mDrawView.currentItem.setdstPaintColor(colors[1]);
					}
					mDrawView.invalidate();
				}else if (id == R.id.color_item3){
					mDrawView.setDefaultColor(colors[2]);
					if(mDrawView.currentItem != null){
						mDrawView.currentItem.setdstPaintColor(colors[2]);
					}
					mDrawView.invalidate();
				}else if (id == R.id.color_item4){
					mDrawView.setDefaultColor(colors[3]);
					if(mDrawView.currentItem != null){
						mDrawView.currentItem.setdstPaintColor(colors[3]);
					}
					mDrawView.invalidate();
				}else if (id == R.id.color_item5){
					mDrawView.setDefaultColor(colors[4]);
					if(mDrawView.currentItem != null){
						mDrawView.currentItem.setdstPaintColor(colors[4]);
					}
					mDrawView.invalidate();
				}else if (id == R.id.color_item6){
					mDrawView.setDefaultColor(colors[5]);
					if(mDrawView.currentItem != null){
						mDrawView.currentItem.setdstPaintColor(colors[5]);
					}
					mDrawView.invalidate();
				}else if (id == R.id.color_item7){
					mDrawView.setDefaultColor(colors[6]);
					if(mDrawView.currentItem != null){
						mDrawView.currentItem.setdstPaintColor(colors[6]);
					}
					mDrawView.invalidate();
				}
			}
		});

		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel leaves the drawn items in place and the DrawView visible, unlike
				// backToMain, which clears and hides it.
				mDrawView.refresh();
				activity.bottomGallery.setCurrentItem(0);
				activity.mode = 0;
				mDrawView.setMode(activity.mode);
				mDrawView.setAdd(false);
				activity.topLayout.setVisibility(View.VISIBLE);
			}
		});

	}


	public void swipToStickerDetails(int bid) {
		// The resource id bid goes to the DrawView unchanged, with the fixed values 200 and 200.
		mDrawView.addView(bid,200,200);
	}

	/**
	 * return the stickerView
	 */
	public DrawView getmStickerView() {
		return mDrawView;
	}

	/**
	 * set the stickerView
	 */
	public void setmStickerView(DrawView mStickerView) {
		// Replacing this reference does not change activity.drawView, which backToMain and
		// saveWireframeImage still use as well.
		this.mDrawView = mStickerView;
	}

	@Override
	public void isEditArrow(boolean isLook) {
		// Only acts while not already in arrow mode, so repeated callbacks in that mode do not
		// reset the gallery or the top bar.
		if (activity.mode != INDEX) {
			// Opening: the gallery shows this panel, both the activity and the DrawView switch to
			// INDEX, and the top bar is hidden.
			if (isLook) {
				activity.bottomGallery.setCurrentItem(INDEX);
				activity.mode = INDEX;
				mDrawView.setMode(activity.mode);
				activity.topLayout.setVisibility(View.INVISIBLE);
			}else{
				// Closing sets the gallery and the DrawView back to 0 but leaves activity.mode as
				// it was.
				activity.bottomGallery.setCurrentItem(0);
				mDrawView.setMode(0);
			}
		}
	}

	public void backToMain() {
		// Resets both the activity and the shared DrawView to mode 0, removes every drawn item and
		// hides the view, so nothing drawn is kept.
		activity.mode = 0;
		activity.drawView.setMode(activity.mode);
		activity.bottomGallery.setCurrentItem(0);
		mDrawView.clear();
		mDrawView.setVisibility(View.GONE);
		mDrawView.setAdd(false);
		activity.drawView.setVisibility(View.GONE);
		activity.topLayout.setVisibility(View.VISIBLE);
	}

	public static Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
		// Returns null when either bitmap is missing or already recycled, so callers must handle a
		// null result.
		if (backBitmap == null || backBitmap.isRecycled() || frontBitmap == null
				|| frontBitmap.isRecycled()) {
			Log.e(TAG, "backBitmap=" + backBitmap + ";frontBitmap="
					+ frontBitmap);
			return null;
		}

		// Copied as mutable ARGB_8888 so the Canvas can draw on it while backBitmap itself stays
		// unchanged.
		Bitmap bitmap = backBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		Rect baseRect = new Rect(0, 0, backBitmap.getWidth(),
				backBitmap.getHeight());
		Rect frontRect = new Rect(0, 0, frontBitmap.getWidth(),
				frontBitmap.getHeight());
		// The front bitmap is stretched to the back bitmap's full size; for example a 500x400
		// front over a 1000x800 back is drawn at twice its size.
		canvas.drawBitmap(frontBitmap, frontRect, baseRect, null);
		return bitmap;
	}

	public Bitmap getViewBitmap(View comBitmap, int w, int h) {
		Bitmap bitmap = null;
		if (comBitmap == null)
			return bitmap;
		comBitmap.clearFocus();
		comBitmap.setPressed(false);
		// The cache flag, background color and alpha are saved here and forced to caching on,
		// color 0 and full opacity, so the capture is unfaded, then restored after the copy.
		boolean willNotCache = comBitmap.willNotCacheDrawing();
		comBitmap.setWillNotCacheDrawing(false);
		int color = comBitmap.getDrawingCacheBackgroundColor();
		comBitmap.setDrawingCacheBackgroundColor(0);
		float alpha = comBitmap.getAlpha();
		comBitmap.setAlpha(1.0f);
		// An existing cache was built with a non-zero background, so it is dropped to make sure
		// the next build uses the new color 0.
		if (color != 0) {
			comBitmap.destroyDrawingCache();
		}
		int heightMeasureSpec = View.MeasureSpec
				.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
		int widthMeasureSpec = View.MeasureSpec
				.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
		// Measuring and laying out at exactly w by h makes the cache that size whatever the view's
		// parent would give it.
		comBitmap.measure(widthMeasureSpec, heightMeasureSpec);

		comBitmap.layout(0, 0, w, h);
		comBitmap.buildDrawingCache();
		Bitmap cacheBitmap = comBitmap.getDrawingCache();
		if (cacheBitmap == null) {
			Log.e("view.ProcessImageToBlur", "failed getViewBitmap(" + comBitmap
					+ ")", new RuntimeException());
			return bitmap;
		}

		// A copy is taken because the drawing cache is destroyed on the next line.
		bitmap = Bitmap.createBitmap(cacheBitmap);
		// 恢复视图原来的设置
		comBitmap.destroyDrawingCache();
		comBitmap.setAlpha(alpha);
		comBitmap.setWillNotCacheDrawing(willNotCache);
		comBitmap.setDrawingCacheBackgroundColor(color);
		return bitmap;
	}

	// 保存图片
	private Bitmap saveViewBitmap(View view) {
		// Builds the drawing cache, copies it with duplicateBitmap, then recycles the cache bitmap
		// and turns caching off; only the copy is returned.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(true);
		Bitmap temBitmap = view.getDrawingCache(true);
		Bitmap bmp = duplicateBitmap(temBitmap);
		if (null != temBitmap && !temBitmap.isRecycled()) {
			temBitmap.recycle();
		}
		view.setDrawingCacheEnabled(false);
		return bmp;
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the same size with the source drawn 1:1, or null for a
	 * null source.
	 */
	public static Bitmap duplicateBitmap(Bitmap bmpSrc) {
		if (bmpSrc == null) {
			return null;
		}
		int bmpSrcWidth = bmpSrc.getWidth();
		int bmpSrcHeight = bmpSrc.getHeight();
		Bitmap bmpDest = Bitmap.createBitmap(bmpSrcWidth, bmpSrcHeight,
				Bitmap.Config.ARGB_8888);
		if (bmpDest != null) {
			Canvas canvas = new Canvas(bmpDest);
			final Rect rect = new Rect(0, 0, bmpSrcWidth, bmpSrcHeight);
			canvas.drawBitmap(bmpSrc, rect, rect, null);
		}
		return bmpDest;
	}

	/**
	 * leave wireframe mode and go back to the main menu
	 */
	public void saveWireframeImage() {
		// The DrawView is refreshed first so the captured bitmap reflects its current items, then
		// it is captured at its current width and height and merged onto mainBitmap.
		mDrawView.refresh();
		activity.changeMainBitmap(mergeBitmap(activity.mainBitmap, getViewBitmap(mDrawView, mDrawView.getWidth(), mDrawView.getHeight())));
		activity.bottomGallery.setCurrentItem(0);
		activity.mode = 0;
		activity.drawView.setMode(activity.mode);
		activity.bottomGallery.setCurrentItem(0);
		// Leaves the panel in mode 0 with the add flag off, but does not clear the DrawView's
		// items.
		mDrawView.setAdd(false);
	}

	private final class SaveWireframeTask extends StickerTask {

		public SaveWireframeTask(EditImageActivity activity) {
			super(activity);
		}

		@Override
		public void handleImage(Canvas canvas, Matrix m) {
			// Reads translation and scale out of the 3x3 matrix values; the translation is
			// truncated to whole pixels.
			float[] f = new float[9];
			m.getValues(f);
			int dx = (int) f[Matrix.MTRANS_X];
			int dy = (int) f[Matrix.MTRANS_Y];
			float scale_x = f[Matrix.MSCALE_X];
			float scale_y = f[Matrix.MSCALE_Y];
			canvas.save();
			canvas.translate(dx, dy);
			canvas.scale(scale_x, scale_y);
			canvas.restore();
		}

		@Override
		public void onPostResult(Bitmap result) {
			// After the result replaces the main bitmap, the activity and DrawView return to mode
			// 0 and gallery page 0.
			activity.changeMainBitmap(result);
			activity.mode = 0;
			mDrawView.setMode(activity.mode);
			activity.bottomGallery.setCurrentItem(0);
			mDrawView.setAdd(false);
		}

	}

	private final class SaveStickersTask extends StickerTask {

		public SaveStickersTask(EditImageActivity activity) {
			super(activity);
		}

		@Override
		public void handleImage(Canvas canvas, Matrix m) {
			ArrayList<DrawViewItem> addItems = mDrawView
					.getBank();
			for (DrawViewItem item : addItems) {
				// Appends m to each item's own matrix in place, so each item's transform is
				// followed by m.
				item.matrix.postConcat(m);
			}
		}

		@Override
		public void onPostResult(Bitmap result) {
			// Items are removed from the DrawView before the result becomes the main bitmap.
			mDrawView.clear();
			activity.changeMainBitmap(result);
		}

	}

	private final class BackToMenuClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			backToMain();
		}
	}
}

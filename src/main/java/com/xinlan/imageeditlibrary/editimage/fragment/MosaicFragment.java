/*
 * Runs the mosaic-smearing panel of the image editor. loadImage shows a waiting dialog and starts
 * an ImageThread, which copies the activity's main bitmap into a new MosaicImageView and posts it
 * to the GetImage handler; the handler puts the view into the activity's image container and
 * closes the dialog. The radio group or selectedStickerItem switches between the default mosaic
 * and eleven texture backgrounds. saveMosaicImage combines the smeared bitmap with the source,
 * then SaveImageTask writes it as PNG off the UI thread and, on success, makes it the activity's
 * main bitmap before backToMain restores the main view. onCreateView must run before loadImage,
 * because it creates the dialog and handler.
 */
package com.xinlan.imageeditlibrary.editimage.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.view.MosaicImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MosaicFragment extends Fragment {
	/**
	 * Position under which onCreateView registers mainView with bottomGallery.
	 */
	public static final int INDEX = 5;

	private EditImageActivity activity;
	public static final String ACTION_INIT = "action_init";

	private MosaicImageView touchView;// 涂抹视图控件
	/**
	 * Eleven drawable ids. Radio item2..item12 map to typeBg[0]..typeBg[10], and
	 * selectedStickerItem(n) maps to typeBg[n-1].
	 */
	private int[] typeBg;
	/**
	 * Base image for cancelDrawImage. It holds the last combined result, or activity.mainBitmap
	 * after backToMain.
	 */
	private Bitmap currentBitmap;// 当前正在处理的图片
	private Dialog dialog;
	private View mainView;
	/**
	 * Created on the thread running onCreateView, so messages from ImageThread are handled there.
	 */
	private GetImage handler;
	private RadioGroup mRadioGroup;

	/**
	 * The activity is set straight into a field rather than passed through arguments, so instances
	 * must come from this factory.
	 */
	public static MosaicFragment newInstance(EditImageActivity activity) {
		MosaicFragment fragment = new MosaicFragment();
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
		// Created here so loadImage has a dialog to show. Calling loadImage before onCreateView
		// would hit a null dialog.
		dialog = EditImageActivity.getLoadingDialog(getActivity(),
				R.string.waiting, false);
		typeBg = new int[] { R.drawable.picedit_img_masicbg1,
				R.drawable.picedit_img_masicbg2,
				R.drawable.picedit_img_masicbg3,
				R.drawable.picedit_img_masicbg4,
				R.drawable.picedit_img_masicbg5,
				R.drawable.picedit_img_masicbg6,
				R.drawable.picedit_img_masicbg7,
				R.drawable.picedit_img_masicbg8,
				R.drawable.picedit_img_masicbg9,
				R.drawable.picedit_img_masicbg10,
				R.drawable.picedit_img_masicbg11 };
		mainView = inflater.inflate(R.layout.draw_photo, null);
		mRadioGroup = (RadioGroup) mainView.findViewById(R.id.radiogroup);
		handler = new GetImage();
		// Lets the activity's bottom gallery show this layout at INDEX.
		activity.bottomGallery.setObjectForPosition(mainView, MosaicFragment.INDEX);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// touchView is only set once the loader thread has posted message 1.
				if (touchView == null) {
					return;
				}
				// Each item picks a fixed texture. For example, item2 uses typeBg[0] and item12
				// uses typeBg[10]. item1 decodes nothing.
				if (i == R.id.item1) {
					touchView.setMosaicDefault(true);
				} else if (i == R.id.item2) {
					touchView.setMosaicDefault(false);
					try {
						// Default mode is switched off before decoding. If decoding runs out of
						// memory, the error is swallowed and the style is not changed.
						touchView.setMosaicStyle(BitmapFactory
								.decodeResource(getResources(), typeBg[0]));
					} catch (OutOfMemoryError e) {

					}
				} else if (i == R.id.item3) {
					touchView.setMosaicDefault(false);
					try {
						touchView.setMosaicStyle(BitmapFactory
								.decodeResource(getResources(), typeBg[1]));
					} catch (OutOfMemoryError e) {

					}
				} else if (i == R.id.item4) {
					touchView.setMosaicDefault(false);
					try {
						touchView.setMosaicStyle(BitmapFactory
								.decodeResource(getResources(), typeBg[2]));
					} catch (OutOfMemoryError e) {

					}
				} else if (i == R.id.item5) {
					touchView.setMosaicDefault(false);
					try {
						touchView.setMosaicStyle(BitmapFactory
								.decodeResource(getResources(), typeBg[3]));
					} catch (OutOfMemoryError e) {

					}
				} else if (i == R.id.item6) {
					touchView.setMosaicDefault(false);
					try {
						touchView.setMosaicStyle(BitmapFactory
								.decodeResource(getResources(), typeBg[4]));
					} catch (OutOfMemoryError e) {

					}
				} else if (i == R.id.item7) {
					touchView.setMosaicDefault(false);
					try {
						touchView.setMosaicStyle(BitmapFactory
								.decodeResource(getResources(), typeBg[5]));
					} catch (OutOfMemoryError e) {

					}
				} else if (i == R.id.item8) {
					touchView.setMosaicDefault(false);
					try {
						touchView.setMosaicStyle(BitmapFactory
								.decodeResource(getResources(), typeBg[6]));
					} catch (OutOfMemoryError e) {

					}
				} else if (i == R.id.item9) {
					touchView.setMosaicDefault(false);
					try {
						touchView.setMosaicStyle(BitmapFactory
								.decodeResource(getResources(), typeBg[7]));
					} catch (OutOfMemoryError e) {

					}
				} else if (i == R.id.item10) {
					touchView.setMosaicDefault(false);
					try {
						touchView.setMosaicStyle(BitmapFactory
								.decodeResource(getResources(), typeBg[8]));
					} catch (OutOfMemoryError e) {

					}
				} else if (i == R.id.item11) {
					touchView.setMosaicDefault(false);
					try {
						touchView.setMosaicStyle(BitmapFactory
								.decodeResource(getResources(), typeBg[9]));
					} catch (OutOfMemoryError e) {

					}
				} else if (i == R.id.item12) {
					touchView.setMosaicDefault(false);
					try {
						touchView.setMosaicStyle(BitmapFactory
								.decodeResource(getResources(), typeBg[10]));
					} catch (OutOfMemoryError e) {

					}
				}
			}
		});
	}

	/**
	 * Shows the dialog first; GetImage case 1 dismisses it once the view is in place.
	 */
	public void loadImage() {
		dialog.show();
		ImageThread thread = new ImageThread();
		thread.start();
	}

	/**
	 * Undoes the panel's changes to the activity: mode and gallery go back to 0, zoom is
	 * re-enabled, and touchView is removed from a now hidden container. currentBitmap is reset to
	 * activity.mainBitmap, so it becomes the next revert base.
	 */
	public void backToMain() {
		currentBitmap = activity.mainBitmap;
		activity.mainImage.setImageBitmap(activity.mainBitmap);
		activity.mainImage.setVisibility(View.VISIBLE);
		activity.mode = 0;
		activity.bottomGallery.setCurrentItem(0);
		activity.mainImage.setScaleEnabled(true);
		activity.imageContent.removeView(touchView);
		activity.imageContent.setVisibility(View.GONE);

	}

	/**
	 * 撤销涂抹,恢复为当前图片
	 *
	 */
	public void cancelDrawImage() {
		touchView.destroyDrawingCache();
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		int screenHeight = getActivity().getWindowManager()
				.getDefaultDisplay().getHeight();

		// Restores the view to currentBitmap. The view is re-added only when the container is
		// empty, so it is never added twice.
		touchView.revocation(currentBitmap);
		if (activity.imageContent.getChildCount() == 0)
			activity.imageContent.addView(touchView);
		
	}

	public void saveMosaicImage() {
		// 合成涂抹后的图片,保存后再设置到mainImage上
		if (touchView.isDefault()) {
			currentBitmap = touchView.combineBitmap(touchView.sourceBitmapCopy,
					touchView.sourceBitmap);
		} else {
			currentBitmap = touchView.combineBitmap(touchView.mosaicPicBitmap,
					touchView.sourceBitmap);
		}
		SaveImageTask saveTask = new SaveImageTask();
		// The result is applied to the activity only in SaveImageTask.onPostExecute, on the UI
		// thread.
		saveTask.execute(currentBitmap);
	}

	/**
	 * Removes any existing file, then writes PNG. The quality value 100 has no effect for lossless
	 * PNG. The method returns true only if open, compress, flush and close all complete without an
	 * IOException. A missing directory gives false.
	 */
	public static boolean saveBitmap(Bitmap bm, String filePath) {
		boolean ifSaveSuccess = false;
		File bmpFile = new File(filePath);
		if (bmpFile.exists()) {
			bmpFile.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(bmpFile);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			ifSaveSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ifSaveSuccess;
	}

	// 下面是自定义的线程类,该线程类为IO线程
	private class ImageThread extends Thread {

		@Override
		public void run() {
			try {
				Message msg = new Message();
				// what 0 falls into the handler's default branch and is ignored.
				msg.what = 0;
				handler.sendMessage(msg);
				// Produces an editable RGB_565 copy, so the activity's main bitmap itself is never
				// smeared.
				Bitmap bitmap = Bitmap.createBitmap(activity.mainBitmap.copy(
						Bitmap.Config.RGB_565, true));
				touchView = new MosaicImageView(getActivity(), null, bitmap);

				Message msg1 = new Message();
				msg1.what = 1;
				// The new view travels in obj; case 1 casts it back to MosaicImageView.
				msg1.obj = touchView;
				handler.sendMessage(msg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 处理加载图片线程发来的消息
	private class GetImage extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// what 1 installs the posted view. what 2 starts another load without showing the
			// dialog. Every other value is ignored.
			switch (msg.what) {
			case 1:
				if (touchView != null) {
					activity.imageContent.removeView(touchView);
				}
				touchView = (MosaicImageView) msg.obj;
				touchView.destroyDrawingCache();
				activity.imageContent.addView(touchView);
				// 让弹出框消失
				dialog.dismiss();
				break;
			case 2:
				ImageThread thread = new ImageThread();
				thread.start();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	public Bitmap getCurrentBitmap() {
		return currentBitmap;
	}

	public void setCurrentBitmap(Bitmap currentBitmap) {
		this.currentBitmap = currentBitmap;
	}

	/**
	 * typeIndex 0 selects the default mosaic; 1..11 select typeBg[0]..typeBg[10]. For example, 3
	 * uses typeBg[2]. Values above 11 throw ArrayIndexOutOfBoundsException.
	 */
	public void selectedStickerItem(int typeIndex) {
		if (typeIndex == 0) {
			touchView.setMosaicDefault(true);
		} else {
			touchView.setMosaicDefault(false);
			try {
				touchView.setMosaicStyle(BitmapFactory.decodeResource(
						getResources(), typeBg[typeIndex - 1]));
			} catch (OutOfMemoryError e) {

			}
		}
	}

	private final class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {

		/**
		 * Separate from the fragment's waiting dialog. It is shown in onPreExecute and closed on
		 * completion or cancel.
		 */
		private Dialog dialog;

		@Override
		protected Boolean doInBackground(Bitmap... params) {
			// Runs off the UI thread and writes to the activity's saveFilePath.
			return saveBitmap(params[0], activity.saveFilePath);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
		}

		@Override
		protected void onCancelled(Boolean result) {
			super.onCancelled(result);
			dialog.dismiss();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// On failure, the main bitmap and the panel stay as they are.
			if (result) {

				if (activity.mainBitmap != null
						&& !activity.mainBitmap.isRecycled()) {
					// The old main bitmap is recycled before replacement, unless it is already
					// recycled.
					activity.mainBitmap.recycle();

				}
				activity.mainBitmap = currentBitmap;
				activity.mainImage.setImageBitmap(currentBitmap);
				// backToMain copies activity.mainBitmap into currentBitmap, which is now the
				// combined image.
				backToMain();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = EditImageActivity.getLoadingDialog(getActivity(),
					R.string.saving_image, false);
			dialog.show();
		}

	}
	
	
}

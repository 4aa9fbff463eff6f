/*
 * Runs the wireframe panel at position INDEX of the host's bottom gallery. It lets the user add
 * shapes of a chosen type and colour to the host's shared DrawView, then bake them into the main
 * bitmap. It registers as the DrawView's EditWireframe listener, so selecting or deselecting a
 * shape calls isEditWireframe, which moves the host into or out of this mode. saveWireframeImage
 * captures the DrawView at its current size, stretches it over a copy of the main bitmap with
 * mergeBitmap, and hands the result to changeMainBitmap. Host state such as mode, bottomGallery,
 * topLayout and drawView is written directly, with mode 0 meaning the main menu.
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

public class WireframeFragment extends Fragment implements DrawView.EditWireframe {
  /**
   * Serves both as the gallery position and as the activity.mode value meaning this panel is
   * active.
   */
  public static final int INDEX = 7;

  public static final String TAG = StirckerFragment.class.getName();
  public static final String STICKER_FOLDER = "stickers";

  /**
   * Assigned only in newInstance; onCreateView dereferences it right away.
   */
  private EditImageActivity activity;
  private DrawView mDrawView;
  private SaveWireframeTask mSaveTask;

  private View mainView;
  private ImageView mCancel;
  private RadioGroup mTypeRadioGroup, color_group;
  /**
   * Built in onCreateView. Indexes 0 to 6 match the buttons color_item1 to color_item7 in order.
   */
  private int[] colors;

  public static WireframeFragment newInstance(EditImageActivity _activity) {
    WireframeFragment fragment = new WireframeFragment();
    fragment.activity = _activity;
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    mainView = inflater.inflate(R.layout.fragment_edit_image_wireframe, null);
    // The host's own DrawView, not a copy; every change made here is visible to the host and its
    // other panels.
    mDrawView = activity.drawView;
    mDrawView.setEditWireframeListener(this);
    mTypeRadioGroup = (RadioGroup) mainView.findViewById(R.id.type_group);
    mCancel = (ImageView) mainView.findViewById(R.id.cancel);
    color_group = (RadioGroup) mainView.findViewById(R.id.color_group);
    activity.bottomGallery.setObjectForPosition(mainView, INDEX);
    colors = new int[]{
            getActivity().getResources().getColor(R.color.color_item2),
            getActivity().getResources().getColor(R.color.color_item7),
            getActivity().getResources().getColor(R.color.color_item9),
            getActivity().getResources().getColor(R.color.color_item10),
            getActivity().getResources().getColor(R.color.color_item11),
            getActivity().getResources().getColor(R.color.color_item12),
            getActivity().getResources().getColor(R.color.color_item13)
    };
    return mainView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The buttons map to draw types out of order: radio1→1, radio2→0, radio3→2, radio4→4,
        // radio5→3.
        if (checkedId == R.id.radio1) {
          mDrawView.setDrawType(1);
        } else if (checkedId == R.id.radio2) {
          mDrawView.setDrawType(0);
        } else if (checkedId == R.id.radio3) {
          mDrawView.setDrawType(2);
        } else if (checkedId == R.id.radio4) {
          mDrawView.setDrawType(4);
        } else if (checkedId == R.id.radio5) {
          mDrawView.setDrawType(3);
        }
      }
    });
    color_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each colour becomes the default for new shapes and also recolours the selected shape, if
        // there is one. invalidate then redraws it.
        if (checkedId == R.id.color_item1) {
          mDrawView.setDefaultColor(colors[0]);
          if (mDrawView.currentItem != null)
            mDrawView.currentItem.setdstPaintColor(colors[0]);
          mDrawView.invalidate();
        } else if (checkedId == R.id.color_item2) {
          mDrawView.setDefaultColor(colors[1]);
          if (mDrawView.currentItem != null)
            mDrawView.currentItem.setdstPaintColor(colors[1]);
          mDrawView.invalidate();
        } else if (checkedId == R.id.color_item3) {
          mDrawView.setDefaultColor(colors[2]);
          if (mDrawView.currentItem != null)
            mDrawView.currentItem.setdstPaintColor(colors[2]);
          mDrawView.invalidate();
        } else if (checkedId == R.id.color_item4) {
          mDrawView.setDefaultColor(colors[3]);
          if (mDrawView.currentItem != null)
            mDrawView.currentItem.setdstPaintColor(colors[3]);
          mDrawView.invalidate();
        } else if (checkedId == R.id.color_item5) {
          mDrawView.setDefaultColor(colors[4]);
          if (mDrawView.currentItem != null)
            mDrawView.currentItem.setdstPaintColor(colors[4]);
          mDrawView.invalidate();
        } else if (checkedId == R.id.color_item6) {
          mDrawView.setDefaultColor(colors[5]);
          if (mDrawView.currentItem != null)
            mDrawView.currentItem.setdstPaintColor(colors[5]);
          mDrawView.invalidate();
        } else if (checkedId == R.id.color_item7) {
          mDrawView.setDefaultColor(colors[6]);
          if (mDrawView.currentItem != null)
            mDrawView.currentItem.setdstPaintColor(colors[6]);
          mDrawView.invalidate();
        }
      }
    });
    mCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Resets the radio groups to their first buttons. When that changes the selection, the
        // listeners above reset the draw type to 1 and the colour to colors[0]. The host then goes
        // back to mode 0 with the top bar shown.
        mDrawView.refresh();
        mTypeRadioGroup.check(R.id.radio1);
        color_group.check(R.id.color_item1);
        activity.bottomGallery.setCurrentItem(0);
        activity.mode = 0;
        mDrawView.setMode(activity.mode);
        mDrawView.setAdd(false);
        activity.topLayout.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * 在画板上添加指定类型的图形
   */
  public void swipToStickerDetails(final int type) {
    // Adds a shape of the given draw type, passing the fixed values 200 and 200.
    mDrawView.addView(type, 200, 200);
  }

  public DrawView getmStickerView() {
    return mDrawView;
  }

  /**
   * Only swaps the reference used here; it does not call setEditWireframeListener on the new view.
   */
  public void setmStickerView(DrawView mStickerView) {
    this.mDrawView = mStickerView;
  }

  /**
   * 线框进入或退出编辑状态
   */
  @Override
  public void isEditWireframe(boolean isEdit) {
    // Acts only while the host is not in this mode. Once mode is INDEX, later calls do nothing,
    // and leaving goes through cancel, save or backToMain. On exit activity.mode is left as is,
    // because the guard means it already differs from INDEX.
    if (activity.mode != INDEX) {
      if (isEdit == true) {
        activity.bottomGallery.setCurrentItem(INDEX);
        activity.mode = INDEX;
        mDrawView.setMode(INDEX);
        activity.topLayout.setVisibility(View.INVISIBLE);
      } else {
        activity.bottomGallery.setCurrentItem(0);
        mDrawView.setMode(0);
      }
    }
  }

  /**
   * Unlike cancel, this clears all shapes and hides the draw view. mDrawView and activity.drawView
   * are normally the same object.
   */
  public void backToMain() {
    activity.mode = 0;
    activity.drawView.setMode(activity.mode);
    activity.bottomGallery.setCurrentItem(0);
    mDrawView.clear();
    mDrawView.setVisibility(View.GONE);
    mDrawView.setAdd(false);
    activity.drawView.setVisibility(View.GONE);
    activity.topLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Bitmap水印,处理合成
   *
   * @param backBitmap  背景Bitmap对象
   * @param frontBitmap 水印图片的Bitmap对象
   * @return 水印处理后合并的新Bitmap对象
   */
  public static Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
    Bitmap bitmap = null;
    // Returns null, after logging both arguments, if either bitmap is missing or recycled.
    if (backBitmap == null || backBitmap.isRecycled()
            || frontBitmap == null
            || frontBitmap.isRecycled()) {
      Log.e(TAG, "backBitmap=" + backBitmap + ";frontBitmap="
              + frontBitmap);
      return bitmap;
    }
    // Works on a mutable ARGB_8888 copy, so backBitmap itself is never drawn on.
    bitmap = backBitmap.copy(Bitmap.Config.ARGB_8888, true);
    Canvas canvas = new Canvas(bitmap);
    Rect baseRect = new Rect(0, 0, backBitmap.getWidth(),
            backBitmap.getHeight());
    Rect frontRect = new Rect(0, 0, frontBitmap.getWidth(),
            frontBitmap.getHeight());
    //此处可以调整canvas画图的覆盖方式  合成方式
    canvas.drawBitmap(frontBitmap, frontRect, baseRect, null);

    return bitmap;
  }

  /**
   * Forces the view to measure and lay out at exactly width x height, then copies its drawing
   * cache into a new bitmap.
   */
  public Bitmap getViewBitmap(View comBitmap, int width, int height) {
    Bitmap bitmap = null;

    if (null != comBitmap) {
      comBitmap.clearFocus();
      comBitmap.setPressed(false);

      // The view's caching flag, background colour and alpha are adjusted so the capture is opaque
      // and uncached; the saved originals are put back after the copy.
      boolean willNotCache = comBitmap.willNotCacheDrawing();
      comBitmap.setWillNotCacheDrawing(false);

      int color = comBitmap.getDrawingCacheBackgroundColor();
      comBitmap.setDrawingCacheBackgroundColor(0);

      float alpha = comBitmap.getAlpha();
      comBitmap.setAlpha(1.0f);

      // A cache built with a non-zero background colour is discarded so that it gets rebuilt with
      // background 0.
      if (color != 0) {
        comBitmap.destroyDrawingCache();
      }
      int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

      comBitmap.measure(widthSpec, heightSpec);
      // Lays the view out at (0,0) with the given size; it stays laid out that way after this
      // method returns.
      comBitmap.layout(0, 0, width, height);
      comBitmap.buildDrawingCache();
      Bitmap cacheBitmap = comBitmap.getDrawingCache();
      // getDrawingCache gives null when the view has zero size or the cache cannot be built, and
      // then this method returns null.
      if (cacheBitmap == null) {
        Log.e("view.ProcessImageToBlur", "failed getViewBitmap(" + comBitmap + ")",
                new RuntimeException());
        return null;
      }

      // Copies the pixels out of the cache before destroyDrawingCache releases it, then puts back
      // the saved alpha, cache flag and background colour.
      bitmap = Bitmap.createBitmap(cacheBitmap);
      comBitmap.destroyDrawingCache();
      comBitmap.setAlpha(alpha);
      comBitmap.setWillNotCacheDrawing(willNotCache);
      comBitmap.setDrawingCacheBackgroundColor(color);
    }
    return bitmap;
  }

  private Bitmap saveViewBitmap(View view) {

    view.setDrawingCacheEnabled(true);
    view.buildDrawingCache(true);
    Bitmap bitmap = view.getDrawingCache(true);

    // The cache bitmap is copied first and only then recycled, so the returned bitmap does not
    // depend on it.
    Bitmap bmp = duplicateBitmap(bitmap);
    if (bitmap != null && !bitmap.isRecycled()) {
      bitmap.recycle();
    }
    view.setDrawingCacheEnabled(false);
    return bmp;

  }

  /**
   * 复制Bitmap到一个新的Bitmap对象
   */
  public static Bitmap duplicateBitmap(Bitmap bmpSrc) {
    // A null source gives a null result.
    if (null == bmpSrc)
      return null;

    int bmpSrcWidth = bmpSrc.getWidth();
    int bmpSrcHeight = bmpSrc.getHeight();

    // The copy is always ARGB_8888 with the source's size, and the source is drawn onto it 1:1.
    Bitmap bmpDest = Bitmap.createBitmap(bmpSrcWidth, bmpSrcHeight,
            Bitmap.Config.ARGB_8888);
    if (null != bmpDest) {
      Canvas canvas = new Canvas(bmpDest);
      final Rect rect = new Rect(0, 0, bmpSrcWidth, bmpSrcHeight);

      canvas.drawBitmap(bmpSrc, rect, rect, null);
    }

    return bmpDest;
  }

  public void saveWireframeImage() {
    mDrawView.refresh();
    // If the capture fails or the main bitmap is missing or recycled, mergeBitmap returns null,
    // and that null goes to changeMainBitmap.
    activity.changeMainBitmap(mergeBitmap(activity.mainBitmap, getViewBitmap(mDrawView, mDrawView.getWidth(), mDrawView.getHeight())));
    // The gallery gets set to item 0 twice here.
    activity.bottomGallery.setCurrentItem(0);
    activity.mode = 0;
    activity.drawView.setMode(activity.mode);
    activity.bottomGallery.setCurrentItem(0);
    mDrawView.setAdd(false);
  }

  private final class SaveWireframeTask extends StickerTask {
    public SaveWireframeTask(EditImageActivity activity) {
      super(activity);
    }

    @Override
    public void handleImage(Canvas canvas, Matrix m) {
      // Reads only the translation and scale entries of the matrix. The translation is cut to int,
      // so 12.7 becomes 12.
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
      // Appends the image matrix to each shape's own matrix, taking the shapes from view
      // coordinates into bitmap coordinates.
      ArrayList<DrawViewItem> addItems = mDrawView.getBank();
      for (DrawViewItem item : addItems) {
        item.matrix.postConcat(m);
      }
    }

    @Override
    public void onPostResult(Bitmap result) {
      // Clears the shapes once the result bitmap has been built, then replaces the main bitmap
      // with it.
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

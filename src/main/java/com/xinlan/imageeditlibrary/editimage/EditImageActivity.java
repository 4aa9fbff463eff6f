/*
 * Loads the picture named by "file_path" at reduced size, shapes the work area to it, and adds
 * every editing panel as a fragment in bottom_gallery. A menu click goes through openPanel, which
 * records the slot in mode, switches both banners to their panel child and shows the overlay view
 * that panel draws on. "应用" and "取消" go through closePanel, which uses mode to merge that overlay
 * into mainBitmap or drop it, then puts the banners back. mode is the state that save checks: it
 * refuses while mode is not 0. mainBitmap and framedBitmap are public so the panels and
 * ImageFrameAdder can read or replace them.
 */
package com.xinlan.imageeditlibrary.editimage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fragment.AddBorderFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.ArrowFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.BrushFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.LabelFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.MosaicFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.QRcodeFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.WatermarkFragment;
import com.xinlan.imageeditlibrary.editimage.fragment.WireframeFragment;
import com.xinlan.imageeditlibrary.editimage.view.BottomGallery;
import com.xinlan.imageeditlibrary.editimage.view.DrawView;
import com.xinlan.imageeditlibrary.editimage.view.SketchpadView;
import com.xinlan.imageeditlibrary.editimage.view.TextStickerView2;
import com.xinlan.imageeditlibrary.editimage.view.WatermarkView;
import com.xinlan.imageeditlibrary.editimage.view.ZoomImageView;

import java.io.File;

/**
 * 图片编辑: the picture ("file_path") over a bottom area that shows the main menu (slot 0) or the open panel. A
 * panel's changes lie over the picture until "应用" puts them in, or "取消" drops them ("撤销" takes back the last
 * strokes of the mosaic and the brush); "保存" writes the picture and shows it.
 */
public class EditImageActivity extends AppCompatActivity implements View.OnClickListener {
    /** The text panel's slot; the others are each panel's INDEX. */
    public static final int TEXT_INDEX = 14;
    /**
     * The open panel's slot, 0 for the main menu; set by openPanel and read by closePanel, undo
     * and save.
     */
    public int mode;
    public WatermarkView mWatermarkView;
    public BottomGallery bottomGallery;
    public View topLayout;
    public DrawView drawView;
    public SketchpadView mBrushView;
    /**
     * The current picture; changeMainBitmap keeps this field and mainImage in step.
     */
    public Bitmap mainBitmap;
    /** The picture with the frame that the frame panel last showed. */
    public Bitmap framedBitmap;
    public ZoomImageView mainImage;
    public ViewGroup imageContent;
    public String saveFilePath;
    public int screenWidth;
    public View ratate_layout;
    public ViewFlipper bannerFlipper;
    public ViewFlipper bannerFlipper2;
    private MosaicFragment mosaicFragment;
    private BrushFragment brushFragment;
    private WireframeFragment wireframeFragment;
    private ArrowFragment arrowFragment;
    private AddBorderFragment addBorderFragment;
    private WatermarkFragment watermarkFragment;
    private LabelFragment labelFragment;
    private QRcodeFragment qrcodeFragment;
    private TextStickerView2 textStickerView;
    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The panels are made anew below on each create, so the system is not to rebuild the old ones.
        super.onCreate(null);
        setContentView(R.layout.activity_edit_image);
        topLayout = findViewById(R.id.top_layout);
        bottomGallery = (BottomGallery) findViewById(R.id.bottom_gallery);
        drawView = (DrawView) findViewById(R.id.draw_view);
        mBrushView = (SketchpadView) findViewById(R.id.brush_view);
        mainImage = (ZoomImageView) findViewById(R.id.main_image);
        imageContent = (ViewGroup) findViewById(R.id.image_content);
        ratate_layout = findViewById(R.id.ratate_layout);
        bannerFlipper = (ViewFlipper) findViewById(R.id.banner_flipper);
        bannerFlipper2 = (ViewFlipper) findViewById(R.id.banner_flipper2);
        mWatermarkView = (WatermarkView) findViewById(R.id.watermark_view);
        textStickerView = (TextStickerView2) findViewById(R.id.text_sticker_view);
        textInput = (EditText) findViewById(R.id.text_input);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing edits only the selected sticker; with none selected the text field
                // changes nothing.
                if (textStickerView.currentItem != null) {
                    textStickerView.currentItem.setText(s.toString());
                    textStickerView.invalidate();
                }
            }
        });
        // The listener is set on the class, not on this view; selecting a sticker moves focus to
        // the text field so typing edits it.
        TextStickerView2.setIsSelectEditListener(new TextStickerView2.SelectEditText() {
            @Override
            public void select(boolean select) {
                if (select) {
                    textInput.requestFocus();
                }
            }
        });
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        File dir = new File(Environment.getExternalStorageDirectory(), "thirteen");
        dir.mkdirs();
        // A fresh name such as "edit_<millis>.png" in the "thirteen" folder is chosen on each
        // create, and "保存" writes there.
        saveFilePath = new File(dir, "edit_" + System.currentTimeMillis() + ".png").getPath();

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // First pass reads only the size, so the sample size can be chosen before any pixels are
        // decoded.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getIntent().getStringExtra("file_path"), opt);
        // Keeps the decode at about twice the screen width at most: a 4320-wide picture on a 1080
        // screen gives 4320/2160 = 2 (half size), while 2000/2160 = 0 is raised to 1 (full size).
        // The decoder may round a value such as 3 down to a power of two.
        opt.inSampleSize = Math.max(1, opt.outWidth / (2 * screenWidth));
        opt.inJustDecodeBounds = false;
        mainBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("file_path"), opt);
        // The work area takes the picture's shape, so the views over it map onto the picture by scale alone.
        int maxHeight = getResources().getDisplayMetrics().heightPixels * 3 / 5;
        // The smaller of the two ratios fits both bounds: a 2160x2880 picture on a 1080x1920
        // screen gives maxHeight 1152 and min(0.5, 0.4) = 0.4, so the area is 864x1152.
        float scale = Math.min((float) screenWidth / mainBitmap.getWidth(), (float) maxHeight / mainBitmap.getHeight());
        ratate_layout.getLayoutParams().width = (int) (mainBitmap.getWidth() * scale);
        ratate_layout.getLayoutParams().height = (int) (mainBitmap.getHeight() * scale);
        mainImage.setImageBitmap(mainBitmap);

        // Registers the main menu and the text field as the views for slot 0 and TEXT_INDEX, the
        // slots openPanel and closePanel switch to.
        bottomGallery.setObjectForPosition(findViewById(R.id.main_menu), 0);
        bottomGallery.setObjectForPosition(findViewById(R.id.text_input), TEXT_INDEX);
        // Each panel gets this activity so it can reach the public views and bitmaps.
        mosaicFragment = MosaicFragment.newInstance(this);
        brushFragment = BrushFragment.newInstance(this);
        wireframeFragment = WireframeFragment.newInstance(this);
        arrowFragment = ArrowFragment.newInstance(this);
        addBorderFragment = AddBorderFragment.newInstance(this);
        watermarkFragment = WatermarkFragment.newInstance(this);
        labelFragment = LabelFragment.newInstance(this);
        qrcodeFragment = QRcodeFragment.newInstance(this);
        // All eight panels go into bottom_gallery in one transaction; commit schedules it rather
        // than running it at once.
        FragmentTransaction panels = getSupportFragmentManager().beginTransaction();
        for (Fragment panel : new Fragment[] {mosaicFragment, brushFragment, wireframeFragment, arrowFragment,
                addBorderFragment, watermarkFragment, labelFragment, qrcodeFragment}) {
            panels.add(R.id.bottom_gallery, panel);
        }
        panels.commit();

        // One listener serves every button, and onClick dispatches on the view id.
        int[] clickable = {R.id.back, R.id.save, R.id.apply, R.id.cancel_panel, R.id.undo, R.id.menu_mosaic, R.id.menu_brush,
                R.id.menu_wireframe, R.id.menu_arrow, R.id.menu_border, R.id.menu_watermark, R.id.menu_label,
                R.id.menu_qrcode, R.id.menu_text};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Builds a progress dialog with the message from the string resource; the caller shows and
     * dismisses it.
     */
    public static Dialog getLoadingDialog(Context context, int stringRes, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(stringRes));
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Panels replace the picture through here so that the field and the shown image never differ.
     */
    public void changeMainBitmap(Bitmap bitmap) {
        mainBitmap = bitmap;
        mainImage.setImageBitmap(bitmap);
    }

    /** Opens the panel of that slot over the picture. */
    private void openPanel(int index) {
        // mode is set first so that closePanel and undo know which panel is open.
        mode = index;
        bottomGallery.setCurrentItem(index);
        // Child 1 of each banner is the panel bar; closePanel returns both to child 0.
        bannerFlipper.setDisplayedChild(1);
        bannerFlipper2.setDisplayedChild(1);
        // Zooming stays off while a panel is open; closePanel turns it back on.
        mainImage.setScaleEnabled(false);
        // Undo is shown only for the mosaic and brush panels; closePanel hides it again.
        if (index == MosaicFragment.INDEX || index == BrushFragment.INDEX) {
            findViewById(R.id.undo).setVisibility(View.VISIBLE);
        }
        if (index == MosaicFragment.INDEX) {
            imageContent.setVisibility(View.VISIBLE);
            mosaicFragment.loadImage();
        } else if (index == BrushFragment.INDEX) {
            mBrushView.setVisibility(View.VISIBLE);
            mBrushView.setEnabled(true);
        } else if (index == TEXT_INDEX) {
            textStickerView.setVisibility(View.VISIBLE);
            textInput.setText("");
            textStickerView.addText();
        } else if (index == WireframeFragment.INDEX || index == ArrowFragment.INDEX) {
            drawView.setVisibility(View.VISIBLE);
            // The arrow panel sets draw type 5 and the wireframe panel sets 1, and both put the
            // view in adding mode.
            drawView.setDrawType(index == ArrowFragment.INDEX ? 5 : 1);
            drawView.setMode(index);
            drawView.setAdd(true);
        }
    }

    /** What the strokes over the picture look like, at the work area's size. */
    private static Bitmap drawing(View view) {
        // The bitmap has the view's on-screen size (e.g. 864x1152), not the picture's; mergeBitmap
        // receives both.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Puts what lies over the picture into it. */
    private void merge(View overlay) {
        // Going through changeMainBitmap means the view shows the merged result at once.
        changeMainBitmap(BrushFragment.mergeBitmap(mainBitmap, drawing(overlay)));
    }

    /** Puts the open panel's changes into the picture ("应用"), or drops them ("取消"). */
    private void closePanel(boolean apply) {
        if (mode == MosaicFragment.INDEX) {
            if (apply) {
                mosaicFragment.saveMosaicImage();
            } else {
                mosaicFragment.backToMain();
            }
        } else if (mode == BrushFragment.INDEX) {
            if (apply) {
                // The merge must come before clearAllStrokes; clearing first would leave nothing
                // to merge.
                merge(mBrushView);
            }
            mBrushView.clearAllStrokes();
            mBrushView.setVisibility(View.GONE);
            brushFragment.backToMain();
        } else if (mode == WireframeFragment.INDEX) {
            if (apply) {
                wireframeFragment.saveWireframeImage();
            }
            wireframeFragment.backToMain();
        } else if (mode == ArrowFragment.INDEX) {
            if (apply) {
                arrowFragment.saveWireframeImage();
            }
            arrowFragment.backToMain();
        } else if (mode == WatermarkFragment.INDEX || mode == LabelFragment.INDEX || mode == QRcodeFragment.INDEX) {
            // Watermark, label and QR code share mWatermarkView and the watermark fragment's
            // backToMain. reFresh runs ahead of the merge, and it runs on cancel too.
            mWatermarkView.reFresh();
            if (apply) {
                merge(mWatermarkView);
            }
            mWatermarkView.clear();
            watermarkFragment.backToMain();
        } else if (mode == TEXT_INDEX) {
            // The help box is turned off before drawing so that it is not merged into the picture.
            if (textStickerView.currentItem != null) {
                textStickerView.currentItem.isShowHelpBox = false;
            }
            if (apply) {
                merge(textStickerView);
            }
            textStickerView.clear();
            textStickerView.setVisibility(View.GONE);
            // The text panel has no fragment, so closePanel itself returns mode to 0 and the
            // gallery to slot 0.
            mode = 0;
            bottomGallery.setCurrentItem(0);
        } else if (mode == AddBorderFragment.INDEX) {
            // The frame is kept only when applying and the view still shows framedBitmap itself (a
            // reference compare). Otherwise mainBitmap is shown again, which drops a previewed
            // frame; if the download failed, the view never changed and nothing changes.
            Bitmap shown = ((BitmapDrawable) mainImage.getDrawable()).getBitmap();
            changeMainBitmap(apply && shown == framedBitmap ? shown : mainBitmap);
            addBorderFragment.backToMain();
        }
        // Runs for every mode, so the banners, undo button and zoom come back even if mode matched
        // no branch.
        bannerFlipper.setDisplayedChild(0);
        bannerFlipper2.setDisplayedChild(0);
        findViewById(R.id.undo).setVisibility(View.GONE);
        mainImage.setScaleEnabled(true);
    }

    /** Saves the picture with any watermark, label or QR code still lying over it. */
    private boolean saveWithOverlay() {
        // Items still lying in the watermark view are merged first, so the saved file includes
        // them.
        if (!mWatermarkView.getBank().isEmpty()) {
            mWatermarkView.reFresh();
            merge(mWatermarkView);
            mWatermarkView.clear();
        }
        // The caller leaves the screen only when this save succeeds.
        return MosaicFragment.saveBitmap(mainBitmap, saveFilePath);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.save) {
            // Saving is refused while a panel is open, because its changes are not yet in
            // mainBitmap.
            if (mode != 0) {
                Toast.makeText(this, "请先应用或取消当前的编辑", Toast.LENGTH_SHORT).show();
            } else if (saveWithOverlay()) {
                Intent intent = new Intent();
                // The screen that follows is started by class name and given the saved path as
                // "filePath"; finish() keeps back from returning to the editor.
                intent.setClassName(this, "com.zenvenor.thirteen.activity.SaveSuccessActivity");
                intent.putExtra("filePath", saveFilePath);
                startActivity(intent);
                finish();
            }
        } else if (id == R.id.undo) {
            // Undo is visible only for mosaic and brush, so any other mode here means the brush.
            if (mode == MosaicFragment.INDEX) {
                mosaicFragment.cancelDrawImage();
            } else {
                mBrushView.Back();
            }
        } else if (id == R.id.apply || id == R.id.cancel_panel) {
            // Both buttons share closePanel, and the flag says whether to apply.
            closePanel(id == R.id.apply);
        } else if (id == R.id.menu_mosaic) {
            openPanel(MosaicFragment.INDEX);
        } else if (id == R.id.menu_brush) {
            openPanel(BrushFragment.INDEX);
        } else if (id == R.id.menu_wireframe) {
            openPanel(WireframeFragment.INDEX);
        } else if (id == R.id.menu_arrow) {
            openPanel(ArrowFragment.INDEX);
        } else if (id == R.id.menu_border) {
            openPanel(AddBorderFragment.INDEX);
        } else if (id == R.id.menu_watermark) {
            openPanel(WatermarkFragment.INDEX);
        } else if (id == R.id.menu_label) {
            openPanel(LabelFragment.INDEX);
        } else if (id == R.id.menu_qrcode) {
            openPanel(QRcodeFragment.INDEX);
        } else if (id == R.id.menu_text) {
            openPanel(TEXT_INDEX);
        }
    }
}

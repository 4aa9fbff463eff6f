/*
 * Builds an editable poster from a template fetched from the server. The template supplies its
 * size, a template image, a background and a list of items. `findPosterById` derives one scale
 * rate from the displayed width and hands each item to `addItemView`, which places text fields,
 * image, QR-code, video or watermark views at scaled positions. Touches choose the current text
 * (`editTextIng`) or slot (`imageViewIng`); picker results, popup actions and the style panels act
 * on that selection. Watermark removal checks membership and purchase, and may open a pay popup.
 * Saving either snapshots the poster layout to a JPEG, or, once a video was accepted, snapshots it
 * with video slots hidden and passes that plus the chosen clips to `FfmpegUtils`, whose `diss`
 * callback opens the success screen.
 */
package com.zenvenor.thirteen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.GoldBuyBean;
import com.zenvenor.thirteen.bean.ImageBean;
import com.zenvenor.thirteen.bean.PosterEditBean;
import com.zenvenor.thirteen.bean.PosterLogoPayBean;
import com.zenvenor.thirteen.bean.PosterPayBean;
import com.zenvenor.thirteen.bean.PostersByTypeBean;
import com.zenvenor.thirteen.util.FileUtil;
import com.zenvenor.thirteen.util.KeyboardUtil;
import com.zenvenor.thirteen.util.PuzzleLogUtils;
import com.zenvenor.thirteen.util.PuzzleUtils;
import com.zenvenor.thirteen.util.ScreenUtils;
import com.zenvenor.thirteen.util.Tool;
import com.zenvenor.thirteen.view.CustomEditView;
import com.zenvenor.thirteen.view.PosterImageFramelayout;
import com.zenvenor.thirteen.view.PosterSpaceView;
import com.ihubin.ffmpegstudy.FfmpegUtils;
import com.ihubin.ffmpegstudy.VideoBean;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.xinlan.imageeditlibrary.editimage.utils.QRCodeEncoder;
import com.xinlan.imageeditlibrary.editimage.view.MyRadioGroup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 大咖秀图
 */
public class PosterEditActivity extends PuzzleBaseActivity implements View.OnClickListener, View.OnFocusChangeListener, KeyboardUtil.DisLayoutLintener, View.OnTouchListener,
        RadioGroup.OnCheckedChangeListener, MyRadioGroup.OnCheckedChangeListener, PosterSpaceView.DissLayoutInter, FfmpegUtils.DissDia {
    /**
     * Close icon of the pay popup. It is created in `initPop`, and its click is handled in
     * `onClick`, which dismisses the popup.
     */
    private ImageView mImageViewPayCancle;
    /**
     * Placeholder shown over the poster area until the template image finishes loading. The image
     * loader's completion hides it, and so does either outcome of the Picasso callback below.
     */
    private FrameLayout posterDefaultLayout;
    /**
     * Item type codes compared with the template item's type in `addItemView`. Image and video
     * items share one branch, and a type not listed here adds no view.
     */
    private final int TEXT_TAG = 1;
    private final int IMAGE_TAG = 2;
    private final int CODE_TAG = 3;
    private final int MARK_TAG = 4;
    private final int NO_TAG = 0;
    private final int VIDEO_TAG = 5;
    /**
     * Count of video clips accepted in `onActivityResult`. Saving a video poster requires
     * `videoList.size()` to equal this count before the snapshot is appended to the list.
     */
    private int videoNum = 0;
    /**
     * True while the soft keyboard is treated as open. The size, style and colour buttons toggle
     * the keyboard only when this is true and then clear it, so a second panel switch does not
     * reopen the keyboard. Touching a text field or the keyboard button sets it back to true.
     */
    private boolean showKey = true;
    /**
     * Tag strings that `onTouch`, `onActivityResult` and `noShowItem` compare against to decide
     * what kind of view was touched or must be hidden. A slot's tag changes from ImageView to
     * VideoImageView once a clip is accepted.
     */
    private final String VIEW_ET_TAG = "EditText";
    private final String VIEW_IMAGE_TAG = "ImageView";
    private final String VIEW_MARK_TAG = "MarkView";
    private final String VIEW_CODE_TAG = "CodeImageView";
    private final String VIEW_VIDEO_TAG = "VideoImageView";
    private final String VIEW_Grey_LAYER_TAG = "GrayLayer";
    private int keyType;
    private int rotateNum = 0;
    private float scaleWidth = 1.0f;
    private float scaleHeight = 1.0f;
    private int minWidth = 10;
    /**
     * Screen width in pixels, used only to compute `videoWidthRate` when the template arrives.
     */
    private int screenWidth;
    /**
     * Template-to-screen scale factors. After the template loads, `widthRate` and `heightRate`
     * both hold the same rate, so items keep the template's aspect ratio.
     */
    private float widthRate, heightRate, videoWidthRate;
    /**
     * Popup with change, rotate, shrink and enlarge buttons for a filled image slot. It is built
     * once in `initPopupWindow`, and its dismissal also hides the selection frame.
     */
    private PopupWindow popupWindow;
    private ImageView selectIv;
    /**
     * Pointer position at ACTION_DOWN. `onTouch` measures later MOVE positions against it to tell
     * a tap from a drag.
     */
    private float down_x;
    private float down_y;
    /**
     * Cleared when the pointer has moved more than 50 px since ACTION_DOWN. This stops a drag on a
     * filled slot from also opening the action popup on release.
     */
    private boolean showPopMenu = true;
    /**
     * The QR-code slot currently being filled. `decode` reads its layout size and writes the
     * regenerated code into it.
     */
    private PosterSpaceView codeImageView;
    private ImageView bgImageView;
    /**
     * Watermark item from the template. It stays null when the template has none, and the
     * watermark button is then hidden once the template image loads.
     */
    private PosterEditBean.DataBean.ListItemBean markBean = null;
    /**
     * Text size in px of the text field touched last. It becomes the seek bar's maximum, so the
     * slider can only set sizes up to the field's size at that touch.
     */
    private int txtSizeTop;
    /**
     * Seek-bar values at or below this many px are ignored, which keeps text from shrinking to an
     * unreadable size.
     */
    private int txtSizeBtm = 5;
    private PopupWindow mPopupWindowPay;
    private Button payBtn;
    private TextView accountTv, worthTv;
    private RelativeLayout keyMenuLay;
    /**
     * Text field touched last. The seek bar, font group and colour group all apply their changes
     * to it.
     */
    private EditText editTextIng;
    /**
     * Overlay that draws a rectangle around the selected item. It is tagged as the grey layer, so
     * touching or clicking it clears the selection.
     */
    private PosterImageFramelayout editFrame;
    /**
     * Height given to the size, style and colour panels so they occupy the area the keyboard used.
     */
    public static int keyHeight;
    private int codeColor;
    private Context context;
    /**
     * Every text field created from the template, in template order.
     */
    private List<EditText> etList;
    private int screenHight;
    private TextView txtStyle;
    private TextView txtColor;
    private TextView txtSize;
    private RelativeLayout txtSizeLayout;
    private RelativeLayout txtStyleLayout;
    private RelativeLayout txtColorLayout;
    private SeekBar progresss;
    private RadioGroup fontLayout;
    private RelativeLayout textsize_layout;
    private MyRadioGroup colorLayout;
    private int[] colors;
    private RelativeLayout outLay;
    /**
     * Slots that already hold content. Tapping a slot in this list toggles the action popup, while
     * tapping any other slot opens the media picker instead.
     */
    private List<PosterSpaceView> editImageList;
    private ImageView markIv;
    private RelativeLayout btmLayout;
    /**
     * Slot touched last. Picker results, rotate, shrink, enlarge and change are all applied to it.
     */
    private PosterSpaceView imageViewIng;
    private final int REQUEST_CODE = 0;
    private FrameLayout.LayoutParams videoParams = null;
    private ScrollView scrollView;
    private PostersByTypeBean.DataBean.PostersListBean bean;
    private FrameLayout bgLay;
    private RelativeLayout contentLayout;
    /**
     * Clips to merge for a video poster, each with its slot's margins and size. On save the poster
     * snapshot is appended as the last entry at 0,0.
     */
    List<VideoBean> videoList = new ArrayList<VideoBean>();
    private LinearLayout rootLayout;
    /**
     * Handler created on the main thread with the activity, used to delay the finish step after
     * video processing.
     */
    private Handler handler = new Handler();
    /**
     * True once any clip has been accepted. It switches the save button from the JPEG path to the
     * video path.
     */
    private boolean posterType = false;
    private FrameLayout itemLayout;
    private TextView keyTv;
    private ImageBean imageBean;
    /**
     * Picasso callback that hides the placeholder on both outcomes and shows a network-error toast
     * on failure.
     */
    com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
        @Override
        public void onSuccess() {
            posterDefaultLayout.setVisibility(View.GONE);
        }

        @Override
        public void onError() {
            posterDefaultLayout.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "网络异常，请稍后重试。", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Displayed poster size, set from the template. It is attached to each clip and to the
     * snapshot entry as the output frame size.
     */
    private int videoWidth;
    private int videoHight;
    private FrameLayout imageLayout;
    private int ivWidth;
    /**
     * Displayed poster bounds, passed to the edit frame together with each selection rectangle.
     */
    private int conHeight;
    private int conWidth;
    private ImageView posterIv;
    /**
     * Last picker result. It is passed back to the picker through `selectionMedia` in `addPic`,
     * and its first entry is the file that gets used.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poster_edit_layout);
        context = this;
        // The waiting dialog stays up until the template image finishes loading in
        // `findPosterById`.
        showWaitingDialog(context);
        initProgress();
        titleBackIb = (ImageButton) findViewById(R.id.titleBackIb);
        titleSaveTv = (TextView) findViewById(R.id.titleSaveTv);
        titleSaveTv.setText("完成");
        titleSaveTv.setVisibility(View.VISIBLE);
        titleSaveTv.setOnClickListener(this);
        super.initTitle(this, null, "大咖秀图", titleBackIb);
        titleBackIb.setOnClickListener(this);
        screenWidth = ScreenUtils.getScreenWidth(context);
        scaleHeight = ScreenUtils.getScreenHeight(context);
        editImageList = new ArrayList<>();
        // Palette for text colours. Index n-1 belongs to radio button color_item n in the
        // `MyRadioGroup` handler, so this order must match the layout.
        colors = new int[]{
                getResources().getColor(R.color.color_item1),
                getResources().getColor(R.color.color_item2),
                getResources().getColor(R.color.color_item3),
                getResources().getColor(R.color.color_item4),
                getResources().getColor(R.color.color_item5),
                getResources().getColor(R.color.color_item6),
                getResources().getColor(R.color.color_item7),
                getResources().getColor(R.color.color_item8),
                getResources().getColor(R.color.color_item9),
                getResources().getColor(R.color.color_item10),
                getResources().getColor(R.color.color_item11),
                getResources().getColor(R.color.color_item12),
                getResources().getColor(R.color.color_item13)
        };

        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollViewId);
        keyMenuLay = (RelativeLayout) findViewById(R.id.keyMenuLay);
        txtSizeLayout = (RelativeLayout) findViewById(R.id.txtSizeLayout);
        txtStyleLayout = (RelativeLayout) findViewById(R.id.txtStyleLayout);
        txtColorLayout = (RelativeLayout) findViewById(R.id.txtColorLayout);

        btmLayout = (RelativeLayout) findViewById(R.id.btmLayout);

        keyTv = (TextView) findViewById(R.id.keyTv);
        keyTv.setOnClickListener(this);
        txtSize = (TextView) findViewById(R.id.txtSize);
        txtSize.setOnClickListener(this);
        txtStyle = (TextView) findViewById(R.id.txtStyle);
        txtStyle.setOnClickListener(this);
        txtColor = (TextView) findViewById(R.id.txtColor);
        txtColor.setOnClickListener(this);

        fontLayout = (RadioGroup) findViewById(R.id.font_layout);
        fontLayout.setOnCheckedChangeListener(this);
        textsize_layout = (RelativeLayout) findViewById(R.id.textsize_layout);
        progresss = (SeekBar) findViewById(R.id.progresss);
        // Applies the slider value as a pixel text size to the current field, and only when that
        // field has text. The maximum is the field's size at touch time. Example: touching a 48 px
        // field sets max 48, dragging to 30 sets 30 px, and dragging to 4 changes nothing because
        // 4 is not above 5.
        progresss.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (editTextIng != null && editTextIng.getText() != null && !editTextIng.getText().toString().equals("")) {
                    if (progress > txtSizeBtm) {
                        PuzzleLogUtils.info("event", progress + "字体大小");
                        editTextIng.setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
                        editTextIng.invalidate();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        colorLayout = (MyRadioGroup) findViewById(R.id.color_layout);
        colorLayout.setOnCheckedChangeListener(this);
        editFrame = (PosterImageFramelayout) findViewById(R.id.editFrame);
        // The tag lets `onTouch` recognise touches on this overlay and clear the current
        // selection.
        editFrame.setTag(VIEW_Grey_LAYER_TAG);
        editFrame.setOnTouchListener(this);
        bgLay = (FrameLayout) findViewById(R.id.bgLay);
        bgImageView = (ImageView) findViewById(R.id.bgImageView);

        etList = new ArrayList<>();
        outLay = (RelativeLayout) findViewById(R.id.outLay);
        LayoutInflater.from(context).inflate(R.layout.poster_edit_key_menu, null);

        // Hands the content and bottom panel layouts to `KeyboardUtil` and registers this activity
        // as its listener; the `disLayout` callback does nothing here.
        KeyboardUtil.controlKeyboardLayout(context, contentLayout, btmLayout);
        KeyboardUtil.setDisLayoutLintener(this);

        // Template entry chosen on the previous screen. `findPosterById` sends its id to the
        // server.
        bean = (PostersByTypeBean.DataBean.PostersListBean) getIntent().getSerializableExtra("bean");
        itemLayout = (FrameLayout) findViewById(R.id.itemLayout);
        posterIv = (ImageView) findViewById(R.id.posterIv);
        // FIT_XY stretches the template image to exactly the size set on this view once the
        // template's dimensions are known.
        posterIv.setScaleType(ImageView.ScaleType.FIT_XY);

        imageLayout = (FrameLayout) findViewById(R.id.imageLayout);
        titleMarkTv = (TextView) findViewById(R.id.titleMarkTv);
        titleMarkTv.setOnClickListener(this);
        titleMarkTv.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setVisibility(View.GONE);
        posterDefaultLayout = (FrameLayout) findViewById(R.id.posterDefaultLayout);
        // The image popup must exist before any touch arrives, since `onTouch` and `onClick` call
        // it without a null check.
        initPopupWindow();
        // Any failure while building or sending the request is caught here, so the screen stays
        // open instead of crashing.
        try {
            findPosterById();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Posts the user and poster ids, then handles the template response. The scale rates must be
     * set before the item loop, because `addItemView` sizes and places every view from `widthRate`
     * and `heightRate`.
     */
    private void findPosterById() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId", userId);
            ob.put("posterId", bean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        x.http().post(Tool.getParams(data, context, "http://app.poster-server.example:8080/13/rest/poster/download.shtml"), new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                PosterEditBean baseBean = gson.fromJson(result, PosterEditBean.class);
                if (baseBean.getRet() == SUCCESS_RET) {
                    int cntWidth = posterIv.getWidth();
                    int cntHeight = posterIv.getHeight();
                    widthRate = (float) cntWidth / baseBean.getData().getWidth();
                    heightRate = (float) cntHeight / baseBean.getData().getHeight();
                    videoWidthRate = (float) screenWidth / baseBean.getData().getWidth();

                    // One uniform rate is used for both axes. Example: posterIv 1080 px wide,
                    // template 750x1334 gives rate 1.44 and a display height of 1920 after
                    // truncating 1920.96. This overrides the separate rates computed just above.
                    float imageWidth = posterIv.getWidth();
                    float rate = imageWidth / baseBean.getData().getWidth();
                    float imageHeight = baseBean.getData().getHeight() * rate;
                    conWidth = (int) imageWidth;
                    conHeight = (int) imageHeight;

                    videoWidth = conWidth;
                    videoHight = conHeight;
                    widthRate = rate;
                    heightRate = rate;

                    try {
                        // The template image path from the response is appended to the server base
                        // address.
                        String url1 = "http://app.poster-server.example:8080/13" + baseBean.getData().getTemp();
                        // The poster view is resized to the computed size before loading, so the
                        // image and the item layers line up.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) posterIv.getLayoutParams();
                        params.width = (int) imageWidth;
                        params.height = (int) imageHeight;
                        posterIv.setLayoutParams(params);
                        ImageSize size = new ImageSize((int) imageWidth, (int) imageHeight);
                        // Loads the template image decoded at the display size. Failure toasts and
                        // closes the screen. Success shows the bitmap, hides the placeholder,
                        // dismisses the waiting dialog and hides the watermark button when no
                        // watermark item was found.
                        ImageLoader.getInstance().loadImage(url1, size, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                Toast.makeText(getApplicationContext(), "网络异常，请稍后重试。", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                posterIv.setImageBitmap(loadedImage);
                                posterDefaultLayout.setVisibility(View.GONE);
                                if (waitingDialog != null) {
                                    waitingDialog.dismiss();
                                }
                                if (markBean == null) {
                                    titleMarkTv.setVisibility(View.GONE);
                                }

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(context, "网络异常，请稍后重试。");
                        finish();
                    }
                    try {
                        // Background image, centre-cropped to the same display size as the
                        // template image.
                        String url = "http://app.poster-server.example:8080/13" + baseBean.getData().getBackground();
                        Picasso.with(context).load(url).
                                centerCrop().
                                resize((int) imageWidth, (int) imageHeight).
                                into(bgImageView);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        showToast(context, "网络异常，请稍后重试。");
                        finish();
                    }

                    // Each template item becomes a view placed with the rates computed above.
                    for (PosterEditBean.DataBean.ListItemBean bean : baseBean.getData().getList()) {
                        addItemView(bean);
                    }
                } else {
                    // A non-success result code shows the server's message and leaves the screen
                    // open.
                    showToast(context, baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                showToast(context, "网络异常，请稍后重试。");
                finish();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Places one template item. The points string holds "x,y" template pixels, which become scaled
     * margins, and the item's size is scaled the same way. Example: points "100,200", size 300x80
     * and rate 1.44 give margins 144 and 288 and a 432x115 view.
     */
    private void addItemView(PosterEditBean.DataBean.ListItemBean bean) {
        String[] pointArr = bean.getProints().split(",");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (bean.getWidth() * widthRate), (int) (bean.getHeight() * heightRate));
        params.leftMargin = (int) (Integer.valueOf(pointArr[0]) * widthRate);
        params.topMargin = (int) (Integer.valueOf(pointArr[1]) * heightRate);
        switch (bean.getType()) {
            case TEXT_TAG:
                // Text items become borderless `CustomEditView`s that users type into directly.
                final CustomEditView tv = new CustomEditView(this, bean.getFont() * widthRate);
                int gravity1 = 0;
                int gravity2 = 0;

                // Alignment and vertical strings map to gravity bits. An unrecognised value
                // contributes 0 for that axis.
                if (bean.getAlign().equals("left")) {
                    gravity1 = Gravity.LEFT;
                } else if (bean.getAlign().equals("center")) {
                    gravity1 = Gravity.CENTER_HORIZONTAL;
                } else if (bean.getAlign().equals("right")) {
                    gravity1 = Gravity.RIGHT;
                }
                if (bean.getVertical().equals("top")) {
                    gravity2 = Gravity.TOP;
                } else if (bean.getVertical().equals("middle")) {
                    gravity2 = Gravity.CENTER_VERTICAL;
                } else if (bean.getVertical().equals("bottom")) {
                    gravity2 = Gravity.BOTTOM;
                }
                tv.setPadding(0, 0, 0, 0);
                tv.setGravity(gravity1 | gravity2);
                // `Color.parseColor` throws `IllegalArgumentException` for a colour string it
                // cannot parse.
                tv.setTextColor(Color.parseColor(bean.getColor()));
                tv.setBackground(null);
                tv.setTag(VIEW_ET_TAG);
                // Literal backslash-n sequences in the template text become real line breaks.
                tv.setText(bean.getRemark().replace("\\n", "\n"));
                // The font is set after the text because `setStyle` skips fields whose text is
                // empty.
                setStyle(tv, bean.getAlias());
                // Template font pixels are converted to sp and scaled by 1.5 and the rate.
                // Example: if `px2sp` returns 20 and the rate is 1.44, the size is 43.2 sp.
                tv.setTextSize((float) ScreenUtils.px2sp(context, bean.getFont()) * 1.5f * widthRate);
                tv.setOnTouchListener(this);
                etList.add(tv);
                tv.setOnFocusChangeListener(this);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                // Text goes into `itemLayout`, while slots go into `imageLayout`. `noShowItem`
                // only scans the slot layer.
                itemLayout.addView(tv, params);
                break;
            // Image and video items both start as empty image slots. A slot is retagged as video
            // only when the user picks an accepted clip for it.
            case IMAGE_TAG:
            case VIDEO_TAG:
                PosterSpaceView iv = new PosterSpaceView(context);
                iv.setTag(VIEW_IMAGE_TAG);
                iv.setOnTouchListener(this);
                iv.setPics(null, params.width, params.height, 2);
                imageLayout.addView(iv, params);
                break;
            // QR-code slots get their own tag, so a picked photo is decoded and redrawn as a code
            // instead of shown as is.
            case CODE_TAG:
                PosterSpaceView codeIv = new PosterSpaceView(context);
                codeIv.setTag(VIEW_CODE_TAG);
                codeIv.setOnTouchListener(this);
                codeIv.setPics(null, params.width, params.height, 3);
                imageLayout.addView(codeIv, params);
                break;
            // The watermark is remembered in `markBean` and `markIv`, so the title button can hide
            // it later. A second watermark item would replace both references.
            case MARK_TAG:
                markBean = bean;
                markIv = new ImageView(context);
                markIv.setTag(VIEW_MARK_TAG);
                itemLayout.addView(markIv, params);
                // Both watermark sides use `widthRate`, which equals `heightRate` after the
                // template loads.
                float markWidth = bean.getWidth() * widthRate;
                float markHeight = bean.getHeight() * widthRate;
                try {
                    String url = "http://app.poster-server.example:8080/13" + bean.getImg();
                    Picasso.with(context).load(url).
                            centerCrop().
                            resize((int) markWidth, (int) markHeight).
                            into(markIv);
                } catch (Throwable e) {
                    e.printStackTrace();
                    showToast(context, "水印加载失败");
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            // Pay popup close button.
            case R.id.iv_dialog_cancledialog:
                mPopupWindowPay.dismiss();
                break;

            // The pay button's tag comes from `getBalance`: "pay" buys watermark removal and "add"
            // opens the gold top-up screen. The popup is dismissed in either case, and also when
            // the tag is not set yet.
            case R.id.btn_paygodl_sure:
                if ("pay".equals(v.getTag())) {
                    removeLogo();
                } else if ("add".equals(v.getTag())) {
                    Intent intent = new Intent(context, MineGoldActivity.class);
                    startActivity(intent);
                }
                if (mPopupWindowPay.isShowing()) {
                    mPopupWindowPay.dismiss();
                }
                break;
            // The action popup's buttons act on the slot touched last.
            case R.id.popChangeBtn:
                addPic();
                break;
            case R.id.poprotateBtn:
                imageViewIng.rotateImage();
                break;

            case R.id.popSamllBtn:
                imageViewIng.smallImage();
                break;
            case R.id.popLargeBtn:
                imageViewIng.bigImage();
                break;
            // Clicking the overlay clears the selection: the popup closes and the frame hides.
            case R.id.editFrame:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (editFrame.getVisibility() == View.VISIBLE) {
                    editFrame.setVisibility(View.GONE);
                }
                break;
            // Returns from a style panel to typing: the panels close, the bottom bar stays, and
            // the keyboard is toggled back.
            case R.id.keyTv:
                showKey = true;
                KeyboardUtil.SHOW_BOTTOM_PAN_TAG = false;
                btmLayout.setVisibility(View.VISIBLE);
                txtSizeLayout.setVisibility(View.GONE);
                txtStyleLayout.setVisibility(View.GONE);
                txtColorLayout.setVisibility(View.GONE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            // Opens the size panel in place of the keyboard. The keyboard is toggled closed only
            // when `showKey` says it is open, and the panel takes `keyHeight` so the layout does
            // not jump. The style and colour cases below follow the same pattern.
            case R.id.txtSize:
                KeyboardUtil.SHOW_BOTTOM_PAN_TAG = true;
                if (showKey) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    showKey = false;
                }
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) txtSizeLayout.getLayoutParams();
                param.height = keyHeight;
                txtSizeLayout.setLayoutParams(param);
                txtSizeLayout.setVisibility(View.VISIBLE);
                txtStyleLayout.setVisibility(View.GONE);
                txtColorLayout.setVisibility(View.GONE);
                btmLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.txtStyle:
                KeyboardUtil.SHOW_BOTTOM_PAN_TAG = true;
                if (showKey) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    showKey = false;
                }
                RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) txtStyleLayout.getLayoutParams();
                param1.height = keyHeight;
                txtStyleLayout.setLayoutParams(param1);
                txtSizeLayout.setVisibility(View.GONE);
                txtStyleLayout.setVisibility(View.VISIBLE);
                txtColorLayout.setVisibility(View.GONE);
                btmLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.txtColor:
                KeyboardUtil.SHOW_BOTTOM_PAN_TAG = true;
                if (showKey) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    showKey = false;
                }
                RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) txtColorLayout.getLayoutParams();
                param2.height = keyHeight;
                txtColorLayout.setLayoutParams(param2);
                txtSizeLayout.setVisibility(View.GONE);
                txtStyleLayout.setVisibility(View.GONE);
                txtColorLayout.setVisibility(View.VISIBLE);
                btmLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.memberBtn:
                Intent intent = new Intent(context, MineHuiYuanActivity.class);
                startActivity(intent);
                if (mPopupWindowPay.isShowing()) {
                    mPopupWindowPay.dismiss();
                }
                break;
            // Watermark removal needs a login and a watermark item. A member whose membership
            // check passes has it hidden at once, while non-members and members who fail that
            // check go through the purchase check. A user who is not logged in is sent to the
            // phone login screen.
            case R.id.titleMarkTv:
                if (PuzzleUtils.isLoginProcess(context)) {
                    if (markIv != null && markBean != null) {
                        if (!PuzzleUtils.isMember(context)) {
                            findLogoIsPayed();
                        } else {
                            if (PuzzleUtils.findMemberDay(context)) {
                                titleMarkTv.setVisibility(View.GONE);
                                showToast(context, "官方水印移除成功");
                                markIv.setVisibility(View.GONE);
                            } else {
                                findLogoIsPayed();
                            }
                        }
                    }
                } else {
                    Intent intent2 = new Intent();
                    intent2.setClass(context, MinePhoneLoginActivity.class);
                    startActivity(intent2);
                }

                break;
            // Back asks for confirmation instead of leaving directly.
            case R.id.titleBackIb:
                showNormalDialog(context);
                break;
            // The image poster path snapshots the layout to a JPEG and opens the success screen
            // with type "2" and the file path.
            case R.id.titleSaveTv:
                if (!posterType) {
                    Log.i("Image", "图片海报编译");
                    File posterFile = savePoster();
                    if (posterFile != null) {
                        Intent intent1 = new Intent();
                        intent1.putExtra("type", String.valueOf(2));
                        intent1.putExtra("filePath", posterFile.getAbsolutePath());
                        intent1.setClass(context, SaveSuccessActivity.class);
                        startActivity(intent1);
                        finish();
                    } else {
                        showToast(context, "海报图片保存失败");
                    }
                } else {
                    Log.i("Image", "视频海报编译");
                    // Video saving needs every accepted clip in the list and nothing else.
                    // Example: two accepted clips give size 2 == videoNum 2. The snapshot is only
                    // appended after this check.
                    if (videoList != null && videoList.size() == videoNum) {
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                        // The worker alternates UI updates and short sleeps. Video slots, the
                        // background image and the grey backdrop are hidden before the snapshot
                        // and restored after it, so only the static layers and text are captured.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setProgress(5);
                                        noShowItem(imageLayout, true);
                                        bgImageView.setVisibility(View.GONE);
                                        bgLay.setBackground(null);
                                    }
                                });
                                // The pause gives the UI thread time to apply the hidden state
                                // before `savePoster` draws the layout.
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                final File posterFile = savePoster();
                                if (posterFile != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.setProgress(20);
                                            noShowItem(imageLayout, false);
                                            imageLayout.setVisibility(View.VISIBLE);
                                            bgImageView.setVisibility(View.VISIBLE);
                                            bgLay.setBackgroundResource(R.color.color_puzzle_gray_4);

                                        }
                                    });
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // The snapshot becomes the last list entry, placed at 0,0 and
                                    // sized to the displayed poster.
                                    VideoBean pic = new VideoBean();
                                    pic.setPath(posterFile.getPath());
                                    pic.setX(0);
                                    pic.setY(0);
                                    pic.setHeight(videoHight);
                                    pic.setWidth(videoWidth);
                                    if (!videoList.contains(pic)) {
                                        videoList.add(pic);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.setProgress(50);

                                        }
                                    });
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // `FfmpegUtils` gets the clips and the progress dialog, and
                                    // this activity is registered to receive the output path
                                    // through `diss`.
                                    final FfmpegUtils fUtils = new FfmpegUtils(context, videoList, dialog);
                                    fUtils.setDissDia(PosterEditActivity.this);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.setProgress(80);

                                        }
                                    });
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // Starts video processing; the result arrives later in `diss`.
                                    fUtils.sizeVideo();
                                } else {
                                    showToast(context, "视频海报保存失败");
                                }
                            }
                        }).start();
                    } else {
                        // The video path was selected but the clip count no longer matches the
                        // list, so the user is asked to pick a video.
                        showToast(context, "请选择视频文件");
                    }

                }

                break;
            default:
                break;
        }
    }

    /**
     * Focus changes need no handling.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * `KeyboardUtil` layout callback; nothing to do here.
     */
    @Override
    public void disLayout() {

    }

    /**
     * Shared touch handler for text fields, slots and the overlay, dispatched on the view's String
     * tag. It returns false so each view still handles the event itself, for example a text field
     * still takes focus and the caret.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {


        String tag = (String) v.getTag();
        switch (event.getAction()) {
            // On down, a text field becomes the current text: the slider maximum is its current
            // size, the panels reset to keyboard mode and the frame outlines it. A touch on the
            // overlay clears the selection.
            case MotionEvent.ACTION_DOWN:
                down_x = event.getX();
                down_y = event.getY();
                if (tag.equals(VIEW_ET_TAG)) {
                    editTextIng = (EditText) v;
                    txtSizeTop = (int) editTextIng.getTextSize();
                    progresss.setMax(txtSizeTop);
                    showKey = true;
                    txtSizeLayout.setVisibility(View.GONE);
                    txtStyleLayout.setVisibility(View.GONE);
                    txtColorLayout.setVisibility(View.GONE);
                    btmLayout.setVisibility(View.VISIBLE);
                    showEditFrame(editTextIng);
                }
                if (v.getTag().equals(VIEW_Grey_LAYER_TAG)) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (editFrame.getVisibility() == View.VISIBLE) {
                        editFrame.setVisibility(View.GONE);
                    }
                }
                break;
            // Movement beyond 50 px marks a drag. Example: down at (10,10) and move to (50,40) is
            // exactly 50, so the popup is still allowed. The scroll view is told not to intercept,
            // so the drag reaches the touched view.
            case MotionEvent.ACTION_MOVE:
                float move_x = event.getX();
                float move_y = event.getY();

                if (spacing(down_x, down_y, move_x, move_y) > 50) {//移动的距离
                    showPopMenu = false;
                } else {
                    showPopMenu = true;
                }
                scrollView.requestDisallowInterceptTouchEvent(true);//让动View 保持得到拦截,不被父级View拦截
                break;
            // On release over a slot, an empty slot opens the picker. A filled slot closes an open
            // popup, or opens it below the slot with the frame when the touch was not a drag.
            case MotionEvent.ACTION_UP:
                if (tag.equals(VIEW_VIDEO_TAG) || tag.equals(VIEW_IMAGE_TAG) || tag.equals(VIEW_CODE_TAG)) {
                    imageViewIng = (PosterSpaceView) v;
                    if (!editImageList.contains(imageViewIng)) {
                        addPic();
                    } else {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            scrollView.requestDisallowInterceptTouchEvent(true);
                        } else if (showPopMenu) {
                            popupWindow.showAsDropDown(imageViewIng, 0, 2);
                            showEditFrame(imageViewIng);
                            scrollView.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }

                break;
        }
        return false;
    }

    /**
     * Builds the selection rectangle from the view's margins and size. Here `width` and `height`
     * hold the right and bottom edges. Example: margins 144,288 and size 432x115 give RectF(144,
     * 288, 576, 403).
     */
    private void showEditFrame(View editView) {
        FrameLayout.LayoutParams ivParam = (FrameLayout.LayoutParams) editView.getLayoutParams();
        float padding = 0;
        float top = ivParam.topMargin + padding;
        float left = ivParam.leftMargin + padding;
        float width = left + ivParam.width;
        float height = top + ivParam.height;
        RectF rf = new RectF(left, top, width, height);
        editFrame.setRectF(rf, conWidth, conHeight);
        editFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Font choice for the current text. Empty text is left unchanged, and each button loads the
     * same asset font that the matching alias selects in `setStyle`.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (!editTextIng.getText().toString().equals("")) {
            if (checkedId == R.id.font1) {
                editTextIng.setTypeface(Typeface.DEFAULT);
            } else if (checkedId == R.id.font2) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/pangmenzhengdao.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (checkedId == R.id.font3) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/youyuan.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (checkedId == R.id.font4) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/huawenxinwei.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (checkedId == R.id.font5) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/HappyZcool.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (checkedId == R.id.font6) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/MicrosoftYaHei.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (checkedId == R.id.font7) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/huawenxinsong.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (checkedId == R.id.font8) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/fangzhengzhunyuan.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (checkedId == R.id.font9) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/huawenxingxie.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (checkedId == R.id.font10) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/huawencaiyun.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (checkedId == R.id.font11) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/gaoduanhei.ttf");
                editTextIng.setTypeface(typeFace);
            }
            editTextIng.invalidate();
        }
    }

    /**
     * Maps colour buttons 1 to 13 onto palette indices 0 to 12.
     */
    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        if (checkedId == R.id.color_item1) {
            changeTextColor(colors[0]);
        } else if (checkedId == R.id.color_item2) {
            changeTextColor(colors[1]);
        } else if (checkedId == R.id.color_item3) {
            changeTextColor(colors[2]);
        } else if (checkedId == R.id.color_item4) {
            changeTextColor(colors[3]);
        } else if (checkedId == R.id.color_item5) {
            changeTextColor(colors[4]);
        } else if (checkedId == R.id.color_item6) {
            changeTextColor(colors[5]);
        } else if (checkedId == R.id.color_item7) {
            changeTextColor(colors[6]);
        } else if (checkedId == R.id.color_item8) {
            changeTextColor(colors[7]);
        } else if (checkedId == R.id.color_item9) {
            changeTextColor(colors[8]);
        } else if (checkedId == R.id.color_item10) {
            changeTextColor(colors[9]);
        } else if (checkedId == R.id.color_item11) {
            changeTextColor(colors[10]);
        } else if (checkedId == R.id.color_item12) {
            changeTextColor(colors[11]);
        } else if (checkedId == R.id.color_item13) {
            changeTextColor(colors[12]);
        }
    }

    /**
     * The colour is applied only when the current text is not empty.
     */
    private void changeTextColor(int newColor) {
        if (!editTextIng.getText().toString().equals("")) {
            editTextIng.setTextColor(newColor);
            editTextIng.invalidate();
        }
    }

    /**
     * Reads the image bounds first, then decodes the file with a sample size of 1. It returns null
     * when the path is null.
     */
    private Bitmap picToBitmap(String path, ImageView iv) {
        int contentWidth = iv.getWidth();
        int contentHeight = iv.getHeight();
        Bitmap bitmap = null;
        if (path != null && new File(path) != null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);

            int outWidth = opt.outWidth;
            int outHeight = opt.outHeight;
            opt.inSampleSize = 1;
            int size = PuzzleUtils.calculateInSampleSize(opt, contentWidth, contentHeight);
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = size;
            opt.inSampleSize = 1;
            bitmap = BitmapFactory.decodeFile(path, opt);
        }
        return bitmap;
    }

    /**
     * Scales a bitmap to an exact size, possibly changing its aspect ratio. Example: 200x100 to
     * 400x400 scales x by 2 and y by 4. A null input returns null.
     */
    private static Bitmap scaleImage(Bitmap bm, int newWidth, int newHeight) {
        if (bm == null) {
            return null;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newbm;
    }

    /**
     * Builds the slot action popup once, at 350x150 px and focusable, with all four buttons routed
     * to `onClick`. Touching the popup body dismisses it, and its dismiss listener hides the frame
     * and restores full window opacity.
     */
    protected void initPopupWindow() {
        View popupWindowView = getLayoutInflater()
                .inflate(R.layout.poster_edit_image_pop_layout, null);
        ImageButton changeBtn = (ImageButton) popupWindowView
                .findViewById(R.id.popChangeBtn);

        ImageButton rotateBtn = (ImageButton) popupWindowView
                .findViewById(R.id.poprotateBtn);
        ImageButton smallBtn = (ImageButton) popupWindowView
                .findViewById(R.id.popSamllBtn);
        ImageButton largeBtn = (ImageButton) popupWindowView
                .findViewById(R.id.popLargeBtn);
        int ivWidth = 350;
        changeBtn.setOnClickListener(this);
        rotateBtn.setOnClickListener(this);
        smallBtn.setOnClickListener(this);
        largeBtn.setOnClickListener(this);
        popupWindow = new PopupWindow(popupWindowView, ivWidth, 150, true);
        popupWindow.setOnDismissListener(new popupDismissListener());

        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return true;
            }
        });
    }

    /**
     * Called by `PosterSpaceView` to close the popup and hide the selection frame.
     */
    @Override
    public void dissLayout() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        editFrame.setVisibility(View.GONE);
    }

    /**
     * Receives the processed video path. After one second the dialog closes and the success screen
     * opens with type "5" and that path.
     */
    @Override
    public void diss(final String path) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                Intent intent = new Intent();
                intent.putExtra("type", String.valueOf(5));
                intent.putExtra("filePath", path);
                intent.setClass(context, SaveSuccessActivity.class);
                startActivity(intent);
                finish();
                onDestroy();
            }
        }, 1000);
    }

    /**
     * Hides the selection frame whenever the action popup closes and resets the window opacity.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            editFrame.setVisibility(View.GONE);
            backgroundAlpha(1f);
        }
    }

    /**
     * Sets the whole window's alpha; 1 is fully opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Straight-line distance between two points. Example: (0,0) to (3,4) gives 5.
     */
    private float spacing(float dx, float dy, float mx, float my) {
        float s = 0;
        float x = mx - dx;
        float y = my - dy;
        try {
            s = (float) Math.sqrt((x * x + y * y));
        } catch (IllegalArgumentException e) {
            System.out.print("多点触控越界");
        }

        return s;
    }

    /**
     * Builds and shows the pay popup at the bottom each time it is called. The price comes from
     * `markBean`, `userId` is reloaded, and `getBalance` then labels and tags the pay button.
     * Until that request returns, the button has no tag.
     */
    private void initPop() {
        View mlayoutPay;
        mlayoutPay = View.inflate(context,
                R.layout.poster_sample_pay_pop, null);
        mImageViewPayCancle = (ImageView) mlayoutPay.findViewById(R.id.iv_dialog_cancledialog);
        mImageViewPayCancle.setOnClickListener(this);
        payBtn = (Button) mlayoutPay.findViewById(R.id.btn_paygodl_sure);
        payBtn.setOnClickListener(this);
        TextView popTitleTv = (TextView) mlayoutPay.findViewById(R.id.popTitleTv);
        popTitleTv.setText("移除当前海报中的logo?");
        Button memberBtn = (Button) mlayoutPay.findViewById(R.id.memberBtn);
        memberBtn.setOnClickListener(this);

        accountTv = (TextView) mlayoutPay.findViewById(R.id.accountTv);
        worthTv = (TextView) mlayoutPay.findViewById(R.id.worthTv);
        worthTv.setText(markBean.getWorth() + "金币");
        mPopupWindowPay = new PopupWindow(mlayoutPay, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindowPay.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        userId = PuzzleUtils.getUserIdByShare(context);
        getBalance();
    }

    /**
     * Fetches the user's gold balance and chooses the pay button's action. Example: balance 30 and
     * price "50" gives 30 < 50, so the button reads as top-up and is tagged "add"; balance 60 tags
     * it "pay". `Integer.valueOf` throws if the price is not numeric.
     */
    private void getBalance() {
        String url = "http://app.poster-server.example:8080/13/rest/appuser/getAccount.shtml";
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        x.http().post(Tool.getParams(data, context, url), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                PosterPayBean baseBean = gson.fromJson(result, PosterPayBean.class);
                if (baseBean.getRet() == SUCCESS_RET) {
                    accountTv.setText(String.valueOf(baseBean.getData().getAccount()) + "金币");
                    if (baseBean.getData().getAccount() < Integer.valueOf(markBean.getWorth())) {
                        payBtn.setText("金币充值");
                        payBtn.setTag("add");
                    } else {
                        payBtn.setText("确认支付");
                        payBtn.setTag("pay");
                    }
                } else {
                    showToast(context, baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends a purchase with a fixed trade type and the watermark id. On success the popup closes
     * and both the watermark and its button are hidden; a failed result only shows a toast.
     */
    private void removeLogo() {
        String url = "http://app.poster-server.example:8080/13/rest/appuser/buy.shtml";
        JSONObject ob = new JSONObject();
        try {
            ob.put("tradeType", "2021");
            ob.put("userId", userId);
            ob.put("targetId", markBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        x.http().post(Tool.getParams(data, context, url), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                GoldBuyBean baseBean = gson.fromJson(result, GoldBuyBean.class);
                if (baseBean.getRet() == SUCCESS_RET) {
                    mPopupWindowPay.dismiss();
                    markIv.setVisibility(View.GONE);
                    titleMarkTv.setVisibility(View.GONE);
                    showToast(context, "官方水印移除成功");
                } else {
                    showToast(context, "官方水印移除失败");

                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Back first clears an active selection, hiding the frame and the popup. Otherwise it shows
     * the leave confirmation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editFrame.getVisibility() == View.VISIBLE) {
                editFrame.setVisibility(View.GONE);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            } else {
                showNormalDialog(this);
            }
        }
        return false;
    }


    /**
     * Reads a QR code from the picked photo and redraws its text as a new code sized to the slot's
     * width, in a fixed colour. The slot is then marked filled. The waiting dialog is dismissed in
     * every outcome, and a failed read shows `err`.
     */
    private void decode(final Bitmap bitmap, final String err) {
        codeColor = getResources().getColor(R.color.qrcode_color1);
        final ViewGroup.LayoutParams params = codeImageView.getLayoutParams();
        QRCodeDecoder.decodeQRCode(bitmap, new QRCodeDecoder.Delegate() {
            @Override
            public void onDecodeQRCodeSuccess(String result) {
                QRCodeEncoder.encodeQRCode(result, params.width, codeColor, new QRCodeEncoder.Delegate() {
                    @Override
                    public void onEncodeQRCodeSuccess(Bitmap bitmap) {
                        if (waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }
                        if (!editImageList.contains(codeImageView)) {
                            editImageList.add(codeImageView);
                        }
                        codeImageView.setBitmap(bitmap, params.width, params.height);
                        codeImageView.postInvalidate();

                    }

                    @Override
                    public void onEncodeQRCodeFailure() {
                        if (waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }
                        Toast.makeText(context, "生成二维码失败", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onDecodeQRCodeFailure() {
                if (waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                Toast.makeText(context, err, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Lays out `bgLay`, draws it into an ARGB bitmap and saves it as a JPEG named "dd" plus the
     * current time. The media scanner is told about the file. It returns null when any step
     * throws, for example when the layout has zero width, because `createBitmap` rejects that.
     */
    private File savePoster() {
        try {
            buildDrawingCache(bgLay);
            bgLay.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            Bitmap bitmap = getViewBitmap(bgLay);
            File file = FileUtil.saveBitmapJPG(context, "dd" + System.currentTimeMillis(), bitmap);
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            showToast(context, "海报图片保存出现异常");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Measures the view with unspecified limits and lays it out at its measured size from 0,0, so
     * it has a size before it is drawn.
     */
    private void buildDrawingCache(View view) {
        try {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
    }

    /**
     * Draws the view's current state into a new bitmap of its width and height.
     */
    private Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Reloads the user id from the "flag" preferences each time the screen resumes, for example
     * after login. It defaults to an empty string.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences pref = getSharedPreferences("flag",
                MODE_PRIVATE);
        userId = pref.getString("id", "");
        PuzzleLogUtils.info("resume", userId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks whether this user already bought the watermark removal. Bought or free (price "0")
     * hides it at once. Any other price opens the pay popup, and a failed result shows the server
     * message.
     */
    private void findLogoIsPayed() {
        String url = "http://app.poster-server.example:8080/13/rest/poster/checkBuyer.shtml";
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId", userId);
            ob.put("targetId", markBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        x.http().post(Tool.getParams(data, context, url), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                PosterLogoPayBean baseBean = gson.fromJson(result, PosterLogoPayBean.class);
                if (baseBean.getRet() == SUCCESS_RET) {
                    if (baseBean.getData().isPayed()) {
                        titleMarkTv.setVisibility(View.GONE);
                        showToast(context, "官方水印移除成功");
                        markIv.setVisibility(View.GONE);
                    } else {
                        if (!markBean.getWorth().equals("0")) {
                            initPop();

                        } else {
                            titleMarkTv.setVisibility(View.GONE);
                            showToast(context, "官方水印移除成功");
                            markIv.setVisibility(View.GONE);
                        }
                    }
                } else {
                    showToast(context, baseBean.getMsg());

                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Maps a template font alias to an asset font. An empty alias uses the default typeface, an
     * unknown alias leaves the font unchanged, and fields with empty text are skipped.
     */
    private void setStyle(EditText editTextIng, String alias) {
        if (!editTextIng.getText().toString().equals("")) {
            if (alias.equals("")) {
                editTextIng.setTypeface(Typeface.DEFAULT);
            } else if (alias.equals("PangMenZhengDao")) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/pangmenzhengdao.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (alias.equals("YouYuan")) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/youyuan.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (alias.equals("STXinwei")) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/huawenxinwei.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (alias.equals("HappyZcool")) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/HappyZcool.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (alias.equals("MicrosoftYaHei")) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/MicrosoftYaHei.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (alias.equals("NSimSun")) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/huawenxinsong.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (alias.equals("FZZhunYuan-M02")) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/fangzhengzhunyuan.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (alias.equals("STXingkai")) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/huawenxingxie.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (alias.equals("STCaiyun")) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/huawencaiyun.ttf");
                editTextIng.setTypeface(typeFace);
            } else if (alias.equals("zcool-gdh")) {
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/gaoduanhei.ttf");
                editTextIng.setTypeface(typeFace);
            }
            editTextIng.invalidate();
        }
    }

    /**
     * Handles the picker result for the slot touched last. Only a successful `CHOOSE_REQUEST` is
     * processed, and only its first file is used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Image", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    Log.i("IMAGE", selectList.get(0).getPath());
                    final ImageBean imageBean = new ImageBean();
                    imageBean.setPath(selectList.get(0).getPath());
                    if (imageBean != null) {
                        editFrame.setVisibility(View.GONE);
                        final String viewTag = imageViewIng.getTag().toString();
                        // A QR slot decodes the picked photo instead of showing it.
                        if (imageViewIng.getTag().equals(VIEW_CODE_TAG)) {
                            codeImageView = imageViewIng;
                            if (!waitingDialog.isShowing()) {
                                waitingDialog.show();
                            }
                            final Bitmap photo = BitmapFactory.decodeFile(imageBean.getPath());
                            decode(photo, "没有识别二维码");
                        } else if ((imageBean.getPath().contains(".mp4") || imageBean.getPath().contains(".MP4"))) {
                            waitingDialog.show();
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Bitmap thumbnail = PuzzleUtils.getVideoThumbnail(imageBean.getPath());
                                        String path = PuzzleUtils.saveBitmap(thumbnail, System.currentTimeMillis());
                                        Log.i("Image", path);
                                        imageViewIng.setVisibility(View.VISIBLE);
                                        imageViewIng.setTag(VIEW_VIDEO_TAG);
                                        imageViewIng.setPics(path, imageViewIng.getWidth(), imageViewIng.getHeight(), 0);
                                        imageViewIng.postInvalidate();
                                        if (!editImageList.contains(imageViewIng)) {
                                            editImageList.add(imageViewIng);
                                        }
                                        String videoPath = imageBean.getPath();
                                        // 简单校验视频是否符合要求：如视频长度大于10s，或格式不支持时，提示用户重新选择视频。
                                        if (videoPath.contains(".mp4")) {
                                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                            mmr.setDataSource(videoPath);
                                            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                            // The duration is in milliseconds and integer division
                                            // truncates. Example: "10999" gives 10 s and is
                                            // accepted, while "11000" gives 11 s and is rejected.
                                            int durationInt = Integer.valueOf(duration);
                                            int sec = durationInt / 1000;
                                            if (sec <= 10) {
                                                // An accepted clip records its slot's margins and
                                                // size plus the poster size, which puts the clip
                                                // where the slot sits on the poster.
                                                FrameLayout.LayoutParams videoParam = (FrameLayout.LayoutParams) imageViewIng
                                                        .getLayoutParams();
                                                int x = videoParam.leftMargin;
                                                int y = videoParam.topMargin;
                                                int width = videoParam.width;
                                                int height = videoParam.height;
                                                VideoBean b = new VideoBean();
                                                b.setPath(videoPath);
                                                b.setX(x);
                                                b.setY(y);
                                                b.setHeight(height);
                                                b.setWidth(width);
                                                b.setVideoWidth(videoWidth);
                                                b.setVideoHight(videoHight);

                                                if (!videoList.contains(b)) {
                                                    videoList.add(b);
                                                }
                                                // Counting every accepted clip, together with the
                                                // list size check on save, ensures that all chosen
                                                // clips are in `videoList` before merging.
                                                videoNum++;
                                                Log.i("Image", "videoList 个数" + videoList.size() + "  videoNum 的值 " + videoNum);
                                                posterType = true;
                                            } else {
                                                showToast(context, "请选择10秒以下的视频文件！");
                                            }
                                        } else {
                                            showToast(context, "不支持该文件格式！");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    waitingDialog.dismiss();
                                }
                            };
                            thread.start();
                        } else {
                            // Any other file is shown directly in the slot and marks it filled.
                            imageViewIng.setVisibility(View.VISIBLE);
                            imageViewIng.setPics(imageBean.getPath(), imageViewIng.getWidth(), imageViewIng.getHeight(), 0);
                            imageViewIng.postInvalidate();
                            if (!editImageList.contains(imageViewIng)) {
                                editImageList.add(imageViewIng);
                            }
                            if (waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Hides the group's children tagged as video when `tag` is true and shows them when it is
     * false. Other children are left as they are.
     */
    private void noShowItem(ViewGroup group, boolean tag) {
        if (group != null) {
            int j = group.getChildCount();
            for (int i = 0; i < j; i++) {
                View child = group.getChildAt(i);
                if (child.getTag().equals(VIEW_VIDEO_TAG)) {
                    if (tag) {
                        child.setVisibility(View.GONE);
                    } else {
                        child.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Opens the gallery for one file of any media type, with no camera, crop or compression. The
     * result returns to `onActivityResult` as `CHOOSE_REQUEST`, and the previous selection is
     * preselected.
     */
    public void addPic() {
        int chooseMode = PictureMimeType.ofAll();
        int themeId = R.style.picture_default_style;
        int compressMode = 2;
        PictureSelector.create(this)
                .openGallery(chooseMode)
                .theme(themeId)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(false)
                .previewVideo(false)
                .enablePreviewAudio(true)
                .compressGrade(3)
                .isCamera(false)
                .isZoomAnim(true)
                .enableCrop(false)
                .compress(false)
                .compressMode(compressMode)
                .sizeMultiplier(0.5f)
                .glideOverride(160, 160)
                .hideBottomControls(true)
                .selectionMedia(selectList)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

}

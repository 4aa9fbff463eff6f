/*
 * Shows the chosen pictures in a PuzzleView laid out by a template, lets the user pick a template,
 * a frame width and a frame color, and saves the result as a JPEG. The picture list arrives in the
 * fragment arguments, and its size picks both the thumbnail list for the RecyclerView and the
 * asset file. That asset holds JSON, parsed with Gson into a Puzzle, with the coordinates of every
 * template for that picture count. Template taps and radio buttons update the shared state
 * selectTemplateNum, frameWidth and canvasColor. That state is pushed to the PuzzleView and to the
 * padding and background of the surrounding LinearLayout. When the host activity asks for a save,
 * the fragment captures that LinearLayout through its drawing cache, writes the file, asks the
 * media scanner to index it, and opens SaveSuccessActivity with the path.
 */
package com.zenvenor.thirteen.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.activity.PuzzleModelActivity;
import com.zenvenor.thirteen.activity.SaveSuccessActivity;
import com.zenvenor.thirteen.adapter.PuzzleSelectModelAdapter;
import com.zenvenor.thirteen.bean.ImageBean;
import com.zenvenor.thirteen.bean.Puzzle;
import com.zenvenor.thirteen.bean.Type;
import com.zenvenor.thirteen.inter.RvItemClickListener;
import com.zenvenor.thirteen.util.FileUtil;
import com.zenvenor.thirteen.util.PuzzleUtils;
import com.zenvenor.thirteen.view.PuzzleView;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 拼图活动的：模板界面
 */
public class PuzzleTemplateFragment extends PuzzleBaseFragment implements View.OnClickListener, PuzzleModelActivity.PuzzleSaveImageInter, RadioGroup.OnCheckedChangeListener {

    /**
     * Root of the inflated layout; initView finds every child through it, so onCreateView must
     * have run first.
     */
    private View view;

    private Context context;
    /**
     * Pictures passed in the arguments; a count of 2 to 9 selects the thumbnails and the asset
     * file, and any other count leaves both unset.
     */
    private List<ImageBean> imageBeans;

    private PuzzleView puzzleView;//拼图控件
    private LinearLayout puzzleLL;//布局拼图控件的线性布局，保存生成图片的时候，需要这个线性布局

    /**
     * Parsed asset content with one style entry per template; it is parsed again on each template
     * change and keeps its previous value if parsing throws.
     */
    private Puzzle puzzleEntity;//模板坐标对象
    /**
     * Drawable resource ids for the thumbnails; a tapped adapter position is used directly as an
     * index into the parsed style list, so the two orders line up position by position.
     */
    private List<Integer> templateList;//模板列表
    private PuzzleSelectModelAdapter templateAdapter;

    /**
     * Starts at 0 because initData loads template 0; a tap on the thumbnail at the stored position
     * is ignored.
     */
    private int lastSelect = 0;//上一次选中的模板
    //选中的是第几个模板（没有边框、小边框、中等边框、大边框，都是用的模板索引）
    private int selectTemplateNum = 0;
    /**
     * Stays null for picture counts outside 2 to 9, which makes initData skip loading coordinates.
     */
    private String pathFileName;//解析哪个模板的坐标数据


    private RecyclerView templateModelRv;
    private RelativeLayout puzzleModelSelectLay;
    private LinearLayout puzzleFrameSelectLay;
    private RadioGroup modelFrameGroup;
    private RadioGroup frameWidthGroup;
    private RadioGroup frameColorGroup;

    /**
     * Frame widths in pixels, used as padding for puzzleLL and passed on to PuzzleView; the
     * padding code uses half the value, so SMALL_FRAME gives 5.
     */
    private final int NO_FRAME = 0;
    private final int SMALL_FRAME = 10;
    private final int MIDDLE_FRAME = 20;
    private final int LARGE_FRAME = 30;
    /**
     * Current frame width, starting at 0 (no frame); a template change resets it to NO_FRAME, and
     * buildDrawingCache reads it when sizing the capture.
     */
    private int frameWidth;
    /**
     * Kept across template changes; both changeFramem and the template click handler apply it as
     * the layout background.
     */
    private int canvasColor = Color.WHITE;//画布背景颜色

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.puzzle_template_frag_layout, container, false);
        context = getActivity();
        super.init(context, "PuzzleTemplateFragment");
        // The arguments must carry a serializable list under the key imageBeans, since initView
        // calls size() on it.
        imageBeans = (List<ImageBean>) getArguments().getSerializable("imageBeans");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so view, context and imageBeans are already set here.
        init();
    }

    /**
     * 初始化
     */
    private void init() {

        // initView must come before initData: it finds puzzleView and creates templateList, which
        // the data step relies on.
        initView();

        initData();

        initEvent();
    }

    private void initView() {

        puzzleFrameSelectLay = (LinearLayout) view.findViewById(R.id.puzzleFrameSelectLay);
        puzzleModelSelectLay = (RelativeLayout) view.findViewById(R.id.puzzleModelSelectLay);

        modelFrameGroup = (RadioGroup) view.findViewById(R.id.modelFrameGroup);
        // One listener serves all three groups; onCheckedChanged tells them apart only by the
        // checked button id.
        modelFrameGroup.setOnCheckedChangeListener(this);
        frameWidthGroup = (RadioGroup) view.findViewById(R.id.frameWidthGroup);
        frameWidthGroup.setOnCheckedChangeListener(this);
        frameColorGroup = (RadioGroup) view.findViewById(R.id.frameColorGroup);
        frameColorGroup.setOnCheckedChangeListener(this);

        puzzleLL = (LinearLayout) view.findViewById(R.id.puzzle_ll);
        puzzleView = (PuzzleView) view.findViewById(R.id.puzzle_view);

        templateModelRv = (RecyclerView) view.findViewById(R.id.templateModelRv);
        templateModelRv.setBackgroundResource(R.color.color_puzzle_gray_4);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置LinearLayoutManager的排列顺序
        templateModelRv.setLayoutManager(linearLayoutManager);
        templateList = new ArrayList<>();
        // Fills templateList before the adapter is built on it, so the first layout already shows
        // the thumbnails.
        calculatePics(imageBeans.size());
        templateAdapter = new PuzzleSelectModelAdapter(context, templateList);
        templateModelRv.setAdapter(templateAdapter);

        // Only the sub-view click changes the puzzle; plain and long clicks just log the position.
        templateAdapter.setRvItemClickListener(new RvItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.i("logtest", "onItemClick   position=" + position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                Log.i("logtest", "onItemLongClick   position=" + position);

            }

            @Override
            public void onItemSubViewClick(View view, int position) {
                Log.i("logtest", "onItemSubViewClick   position=" + position);
                // Selecting the already chosen template does nothing. Any other choice resets the
                // frame width to none and clears the padding, while the color chosen earlier is kept.
                if (position != lastSelect) {
                    frameWidth = NO_FRAME;
                    // Reads and parses the asset again for the new template, with NO_FRAME to
                    // match the width reset just above.
                    initCoordinateData(pathFileName, position, NO_FRAME);
                    // Redraws the view with the new template paths.
                    puzzleView.invalidate();
                    lastSelect = position;
                    puzzleLL.setPadding(0,0,0,0);
                    puzzleLL.setBackgroundColor(canvasColor);
                }
            }
        });
    }

    private void initData() {

        // Must run before initCoordinateData, which needs pathFileName.
        getFileName(imageBeans.size());
        puzzleView.setPics(imageBeans);

        if(pathFileName != null) {
            // Starts on template 0 with no frame, matching the defaults of lastSelect and
            // frameWidth.
            initCoordinateData(pathFileName, 0, NO_FRAME);
        }
    }

    private void initEvent() {

        // Registers this fragment with the host activity through a static setter; the activity's
        // save action then calls saveImage here.
        PuzzleModelActivity.setSaveImageInter(this);
    }

    /**
     * 根据拼图数量，初始化assets文件夹中，不同的文件名
     *
     * @param picNum 拼图数量
     */
    private void getFileName(int picNum) {
        // Counts outside 2 to 9 match no case and leave pathFileName unchanged, null on first use.
        switch (picNum) {
            case 2:
                pathFileName = "num_two_style";
                break;
            case 3:
                pathFileName = "num_three_style";
                break;
            case 4:
                pathFileName = "num_four_style";
                break;
            case 5:
                pathFileName = "num_five_style";
                break;
            case 6:
                pathFileName = "num_six_style";
                break;
            case 7:
                pathFileName = "num_seven_style";
                break;
            case 8:
                pathFileName = "num_eight_style";
                break;
            case 9:
                pathFileName = "num_nine_style";
                break;

        }
    }

    /**
     * 从assets文件夹中，加载对应的数据解析到 模板坐标对象 中
     */
    private void initCoordinateData(String fileName, int templateNum, int frameWidth) {
        // Stored before the lookup, so later frame changes in onCheckedChanged target this
        // template even if the steps below fail.
        selectTemplateNum = templateNum;
        //1、从assets文件夹中，读取相关数据，转换成字符串
        String data = new FileUtil(context).readAsset(fileName);
        //2、把数据转成对象
        try {
            Gson gson = new Gson();
            puzzleEntity = gson.fromJson(data, Puzzle.class);
        } catch (Exception e) {
            // A parse failure is only printed; puzzleEntity then keeps what it held before, which
            // is null on the first call.
            e.printStackTrace();
        }

        // With no parsed data or no style list, the view keeps its current paths.
        if (puzzleEntity != null && puzzleEntity.getStyle() != null) {
            // templateNum must lie within the style list; a style with no pic data is skipped and
            // the view is left as it was.
            if (((Type) puzzleEntity.getStyle().get(templateNum)).getPic() != null) {
                //3、设置拼图控件的坐标数据
                puzzleView.setPathCoordinate(((Type) puzzleEntity.getStyle().get(templateNum)).getPic(), frameWidth, canvasColor);
            }
        }
    }

    /**
     * 保存拼图
     */
    private File savePuzzle() {

        // Lays the layout out again and renders it into its drawing cache before the bitmap is
        // read.
        buildDrawingCache(puzzleLL);
        puzzleLL.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        // Copies the cache into a separate mutable RGB_565 bitmap, which has no alpha and uses two
        // bytes per pixel, so the saved image does not depend on the view's cache.
        Bitmap bitmap = puzzleLL.getDrawingCache().copy(Bitmap.Config.RGB_565, true);

        File file = null;
        try {
            // The current time in milliseconds keeps file names distinct between saves.
            String fileName = "dd" + System.currentTimeMillis();
            file = FileUtil.saveBitmapJPG(context, fileName, bitmap);
            // The scan covers the new file, so the gallery can pick up the new image.
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        } catch (IOException e) {
            e.printStackTrace();
            // A null return also makes saveImage show its own failure message after this toast.
            file = null;
            showToast(context, "模板拼图，图片保存出现异常");
        }
        return file;
    }

    /**
     * Measures the view at the size it wants with no limit from a parent, then lays it out at the
     * origin and builds its drawing cache. A measure or layout exception is only printed, and the
     * cache is built anyway.
     */
    private void buildDrawingCache(View view) {
        try {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The layout is shrunk by half the frame width on each axis. Example: with LARGE_FRAME
            // (30) the captured area loses 15 pixels at the right and bottom.
            view.layout(0, 0, view.getMeasuredWidth() - (frameWidth/2), view.getMeasuredHeight() - (frameWidth/2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //启用绘图缓存
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
    }

    /**
     * 不同图片个数的模板拼图
     *
     * @param size 图片张数
     */
    private void calculatePics(int size) {
        // Cleared first so repeated calls never stack thumbnails; sizes outside 2 to 9 leave the
        // list empty.
        templateList.clear();
        switch (size) {
            // Thumbnail counts per picture number are 7, 12, 18, 21, 22, 19, 15 and 11 for 2
            // through 9; every position a user can tap is looked up in the style list of the
            // matching asset.
            case 2:
                templateList.add(R.mipmap.puzzle_model_2_1);
                templateList.add(R.mipmap.puzzle_model_2_2);
                templateList.add(R.mipmap.puzzle_model_2_3);
                templateList.add(R.mipmap.puzzle_model_2_4);
                templateList.add(R.mipmap.puzzle_model_2_5);
                templateList.add(R.mipmap.puzzle_model_2_6);
                templateList.add(R.mipmap.puzzle_model_2_7);
                break;
            case 3:
                templateList.add(R.mipmap.puzzle_model_3_1);
                templateList.add(R.mipmap.puzzle_model_3_2);
                templateList.add(R.mipmap.puzzle_model_3_3);
                templateList.add(R.mipmap.puzzle_model_3_4);
                templateList.add(R.mipmap.puzzle_model_3_5);
                templateList.add(R.mipmap.puzzle_model_3_6);
                templateList.add(R.mipmap.puzzle_model_3_7);
                templateList.add(R.mipmap.puzzle_model_3_8);
                templateList.add(R.mipmap.puzzle_model_3_9);
                templateList.add(R.mipmap.puzzle_model_3_10);
                templateList.add(R.mipmap.puzzle_model_3_11);
                templateList.add(R.mipmap.puzzle_model_3_12);
                break;
            case 4:
                templateList.add(R.mipmap.puzzle_model_4_1);
                templateList.add(R.mipmap.puzzle_model_4_2);
                templateList.add(R.mipmap.puzzle_model_4_3);
                templateList.add(R.mipmap.puzzle_model_4_4);
                templateList.add(R.mipmap.puzzle_model_4_5);
                templateList.add(R.mipmap.puzzle_model_4_6);
                templateList.add(R.mipmap.puzzle_model_4_7);
                templateList.add(R.mipmap.puzzle_model_4_8);
                templateList.add(R.mipmap.puzzle_model_4_9);
                templateList.add(R.mipmap.puzzle_model_4_10);
                templateList.add(R.mipmap.puzzle_model_4_11);
                templateList.add(R.mipmap.puzzle_model_4_12);
                templateList.add(R.mipmap.puzzle_model_4_13);
                templateList.add(R.mipmap.puzzle_model_4_14);
                templateList.add(R.mipmap.puzzle_model_4_15);
                templateList.add(R.mipmap.puzzle_model_4_16);
                templateList.add(R.mipmap.puzzle_model_4_17);
                templateList.add(R.mipmap.puzzle_model_4_18);
                break;
            case 5:
                templateList.add(R.mipmap.puzzle_model_5_1);
                templateList.add(R.mipmap.puzzle_model_5_2);
                templateList.add(R.mipmap.puzzle_model_5_3);
                templateList.add(R.mipmap.puzzle_model_5_4);
                templateList.add(R.mipmap.puzzle_model_5_5);
                templateList.add(R.mipmap.puzzle_model_5_6);
                templateList.add(R.mipmap.puzzle_model_5_7);
                templateList.add(R.mipmap.puzzle_model_5_8);
                templateList.add(R.mipmap.puzzle_model_5_9);
                templateList.add(R.mipmap.puzzle_model_5_10);
                templateList.add(R.mipmap.puzzle_model_5_11);
                templateList.add(R.mipmap.puzzle_model_5_12);
                templateList.add(R.mipmap.puzzle_model_5_13);
                templateList.add(R.mipmap.puzzle_model_5_14);
                templateList.add(R.mipmap.puzzle_model_5_15);
                templateList.add(R.mipmap.puzzle_model_5_16);
                templateList.add(R.mipmap.puzzle_model_5_17);
                templateList.add(R.mipmap.puzzle_model_5_18);
                templateList.add(R.mipmap.puzzle_model_5_19);
                templateList.add(R.mipmap.puzzle_model_5_20);
                templateList.add(R.mipmap.puzzle_model_5_21);
                break;
            case 6:
                templateList.add(R.mipmap.puzzle_model_6_1);
                templateList.add(R.mipmap.puzzle_model_6_2);
                templateList.add(R.mipmap.puzzle_model_6_3);
                templateList.add(R.mipmap.puzzle_model_6_4);
                templateList.add(R.mipmap.puzzle_model_6_5);
                templateList.add(R.mipmap.puzzle_model_6_6);
                templateList.add(R.mipmap.puzzle_model_6_7);
                templateList.add(R.mipmap.puzzle_model_6_8);
                templateList.add(R.mipmap.puzzle_model_6_9);
                templateList.add(R.mipmap.puzzle_model_6_10);
                templateList.add(R.mipmap.puzzle_model_6_11);
                templateList.add(R.mipmap.puzzle_model_6_12);
                templateList.add(R.mipmap.puzzle_model_6_13);
                templateList.add(R.mipmap.puzzle_model_6_14);
                templateList.add(R.mipmap.puzzle_model_6_15);
                templateList.add(R.mipmap.puzzle_model_6_16);
                templateList.add(R.mipmap.puzzle_model_6_17);
                templateList.add(R.mipmap.puzzle_model_6_18);
                templateList.add(R.mipmap.puzzle_model_6_19);
                templateList.add(R.mipmap.puzzle_model_6_20);
                templateList.add(R.mipmap.puzzle_model_6_21);
                templateList.add(R.mipmap.puzzle_model_6_22);
                break;
            case 7:
                templateList.add(R.mipmap.puzzle_model_7_1);
                templateList.add(R.mipmap.puzzle_model_7_2);
                templateList.add(R.mipmap.puzzle_model_7_3);
                templateList.add(R.mipmap.puzzle_model_7_4);
                templateList.add(R.mipmap.puzzle_model_7_5);
                templateList.add(R.mipmap.puzzle_model_7_6);
                templateList.add(R.mipmap.puzzle_model_7_7);
                templateList.add(R.mipmap.puzzle_model_7_8);
                templateList.add(R.mipmap.puzzle_model_7_9);
                templateList.add(R.mipmap.puzzle_model_7_10);
                templateList.add(R.mipmap.puzzle_model_7_11);
                templateList.add(R.mipmap.puzzle_model_7_12);
                templateList.add(R.mipmap.puzzle_model_7_13);
                templateList.add(R.mipmap.puzzle_model_7_14);
                templateList.add(R.mipmap.puzzle_model_7_15);
                templateList.add(R.mipmap.puzzle_model_7_16);
                templateList.add(R.mipmap.puzzle_model_7_17);
                templateList.add(R.mipmap.puzzle_model_7_18);
                templateList.add(R.mipmap.puzzle_model_7_19);
                break;
            case 8:
                templateList.add(R.mipmap.puzzle_model_8_1);
                templateList.add(R.mipmap.puzzle_model_8_2);
                templateList.add(R.mipmap.puzzle_model_8_3);
                templateList.add(R.mipmap.puzzle_model_8_4);
                templateList.add(R.mipmap.puzzle_model_8_5);
                templateList.add(R.mipmap.puzzle_model_8_6);
                templateList.add(R.mipmap.puzzle_model_8_7);
                templateList.add(R.mipmap.puzzle_model_8_8);
                templateList.add(R.mipmap.puzzle_model_8_9);
                templateList.add(R.mipmap.puzzle_model_8_10);
                templateList.add(R.mipmap.puzzle_model_8_11);
                templateList.add(R.mipmap.puzzle_model_8_12);
                templateList.add(R.mipmap.puzzle_model_8_13);
                templateList.add(R.mipmap.puzzle_model_8_14);
                templateList.add(R.mipmap.puzzle_model_8_15);
                break;
            case 9:
                templateList.add(R.mipmap.puzzle_model_9_1);
                templateList.add(R.mipmap.puzzle_model_9_2);
                templateList.add(R.mipmap.puzzle_model_9_3);
                templateList.add(R.mipmap.puzzle_model_9_4);
                templateList.add(R.mipmap.puzzle_model_9_5);
                templateList.add(R.mipmap.puzzle_model_9_6);
                templateList.add(R.mipmap.puzzle_model_9_7);
                templateList.add(R.mipmap.puzzle_model_9_8);
                templateList.add(R.mipmap.puzzle_model_9_9);
                templateList.add(R.mipmap.puzzle_model_9_10);
                templateList.add(R.mipmap.puzzle_model_9_11);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void saveImage() {
        // savePuzzle returns null when writing the JPEG fails.
        File posterFile = savePuzzle();
        if (posterFile != null) {
            Intent intent = new Intent();
            // SaveSuccessActivity receives the absolute path under the key filePath.
            intent.putExtra("filePath", posterFile.getAbsolutePath());
            intent.setClass(context, SaveSuccessActivity.class);
            startActivity(intent);
        } else {
            showToast(context, "图片拼图保存失败");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Ids from all three groups share this switch. The first two cases swap the template and
        // frame panels, while the width and color cases update their field and redraw the current
        // template.
        switch (checkedId) {
            case R.id.templateRb:
                puzzleModelSelectLay.setVisibility(View.VISIBLE);
                puzzleFrameSelectLay.setVisibility(View.GONE);
                break;
            case R.id.frameRb:
                puzzleModelSelectLay.setVisibility(View.GONE);
                puzzleFrameSelectLay.setVisibility(View.VISIBLE);
                break;
            case R.id.noFrameRb:
                frameWidth = NO_FRAME;
                // Uses selectTemplateNum so the frame applies to whichever template is showing.
                changeFramem(selectTemplateNum, frameWidth, canvasColor);
                puzzleView.invalidate();
                break;
            case R.id.smallFrameRb:
                frameWidth = SMALL_FRAME;
                changeFramem(selectTemplateNum, frameWidth, canvasColor);
                puzzleView.invalidate();
                break;
            case R.id.middleFrameRb:
                frameWidth = MIDDLE_FRAME;
                changeFramem(selectTemplateNum, frameWidth, canvasColor);
                puzzleView.invalidate();
                break;
            case R.id.largeFrameRb:
                frameWidth = LARGE_FRAME;
                changeFramem(selectTemplateNum, frameWidth, canvasColor);
                puzzleView.invalidate();
                break;
            case R.id.frameWhiteRb:
                // The color cases keep the current frameWidth, so picking a color with no frame
                // only changes the canvas and the background.
                canvasColor = Color.WHITE;
                changeFramem(selectTemplateNum, frameWidth, canvasColor);
                puzzleView.invalidate();
                break;
            case R.id.frameBlackRb:
                canvasColor = Color.BLACK;
                changeFramem(selectTemplateNum, frameWidth, canvasColor);
                puzzleView.invalidate();
                break;
        }
    }

    /**
     * Applies the template paths again with the new frame, and sets the layout padding and
     * background that draw the frame around the puzzle. Example: MIDDLE_FRAME 20 gives wid 10 and
     * padding 10, 10, 20, 20. buildDrawingCache later trims 10 from the right and bottom, so the
     * capture keeps 10 on every side. Nothing changes when no puzzle data is loaded or the style
     * has no pic data.
     */
    private void changeFramem(int templateNum, int frameWidth, int canvasColor) {
        if (puzzleEntity != null && puzzleEntity.getStyle() != null) {
            if (((Type) puzzleEntity.getStyle().get(templateNum)).getPic() != null) {
                puzzleView.setPathCoordinate(((Type) puzzleEntity.getStyle().get(templateNum)).getPic(), frameWidth, canvasColor);
                int wid = frameWidth/2;
                puzzleLL.setPadding(wid, wid, wid*2, wid*2);
                puzzleLL.setBackgroundColor(canvasColor);
            }
        }
    }

    /**
     * 改变边框的回调
     */
    public interface ChangeFrameInter {
        void changeFrame();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Lets the view release its bitmaps once the fragment is destroyed.
        puzzleView.recycleBitmap();
    }
}

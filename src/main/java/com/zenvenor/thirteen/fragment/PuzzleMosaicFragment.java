/*
 * Shows the chosen images as one stitched strip in a PuzzleMosaicView and lets the user flip it
 * between horizontal and vertical and pick a frame width and colour. It then saves the framed
 * strip as a JPG. When the view is created, Task's onPreExecute shows a progress dialog and runs
 * init on the main thread, and its onPostExecute closes that dialog and the host activity's
 * waiting dialog. The orientation flag, frameWidth, frameColor and size are shared state. Each
 * button click or radio change feeds their current values back into mosaicView.setPics. Saving
 * starts when the activity calls saveImage through the interface registered in initEvent.
 */
package com.zenvenor.thirteen.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.activity.PuzzleBaseActivity;
import com.zenvenor.thirteen.activity.PuzzleModelActivity;
import com.zenvenor.thirteen.activity.SaveSuccessActivity;
import com.zenvenor.thirteen.bean.ImageBean;
import com.zenvenor.thirteen.bean.Puzzle;
import com.zenvenor.thirteen.util.FileUtil;
import com.zenvenor.thirteen.util.PuzzleUtils;
import com.zenvenor.thirteen.util.ScreenUtils;
import com.zenvenor.thirteen.view.PuzzleMosaicView;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 拼接编码字整个拼接页面
 */

public class PuzzleMosaicFragment extends PuzzleBaseFragment implements View.OnClickListener, PuzzleModelActivity.PuzzleSaveImageInter,
        RadioGroup.OnCheckedChangeListener,PuzzleMosaicView.ChangeLayoutInter{
    private View view;
    private Context context;
    private PuzzleBaseActivity baseAct;
    /**
     * Deserialized from the "imageBeans" argument in onCreateView; every setPics call reuses this
     * same list.
     */
    private List<ImageBean> imageBeans;
    //当前选择的模板
    private int selectTemplateNum=0;
    private PuzzleMosaicView mosaicView;
    private int contentWidth;//中间拼接内容的宽度（屏幕宽度）
    private int usedHeight;//中间拼接内容除去标题栏、状态栏和底部按钮栏后的高度
    private LinearLayout mosaicContentLay;
    private LinearLayout puzzleFrameSelectLay;
    private RadioGroup modelFrameGroup;//模板&边框
    private ImageButton changeSreenBtn;


    /**边框的宽度相关**/
    private final int NO_FRAME=0;//没有边框
    /**
     * Frame sizes are used both as the padding of puzzleLL on every side and as the width handed
     * to mosaicView, so the padding area filled with frameColor is the visible frame.
     */
    private final int SMALL_FRAME=10;//窄边框
    private final int MIDDLE_FRAME=20;//中等边框
    private final int LARGE_FRAME=30;//宽边框
    private RadioGroup frameWidthGroup;//边框宽度组
    private RadioGroup frameColorGroup;//边框颜色组
    /**
     * Kept across radio changes, so picking a width reuses the last chosen colour and picking a
     * colour reuses the last chosen width.
     */
    private int frameColor=Color.WHITE;//初始边框颜色，及：画布颜色==边框颜色

    /***即将保存的浅拼图的相关****/
    private LinearLayout puzzleLL;//中间拼接的真实内容部分

    /***横竖屏动态改变拼图的状态改变相关***/
    private boolean orientationTag;
    /**
     * Stored as the tag of changeSreenBtn; HOR_TAG goes with orientationTag true and size
     * contentWidth, VER_TAG with orientationTag false and size usedHeight.
     */
    private final int VER_TAG =1;//拼接图为垂直
    private final int HOR_TAG=0;//拼接图为水平
    private HorizontalScrollView horSv;
    private ScrollView verSv;

    private int frameWidth;//边框宽度

    private int canvasColor=Color.WHITE;//背景画布颜色

    private int titleLayHeight=45;//本页面的标题栏的高度

    private int size;//画布拼接画布的边长的长度

    private Puzzle puzzleEntity;


    private ProgressDialog progressDialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.puzzle_mosaic_frag_layout, container, false);
        context = getActivity();
        baseAct = (PuzzleBaseActivity) getActivity();
        super.init(context, "PuzzleMosaicFragment");
        // getArguments() must carry a serializable "imageBeans" list, or this line fails before
        // the view is returned.
        imageBeans = (List<ImageBean>) getArguments().getSerializable("imageBeans");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starting the task here means init runs only after the view hierarchy exists, because
        // onPreExecute calls findViewById on it.
        Task mAyscTask = new Task();
        mAyscTask.execute();
    }

    /**
     * Order matters: initData needs mosaicView and the measured sizes from initView, and initEvent
     * registers saving only once the views exist.
     */
    private void init() {
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        // Software layer so the later draw into an offscreen Canvas renders the same content the
        // screen shows.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mosaicView = (PuzzleMosaicView) view.findViewById(R.id.mosaicView);
        mosaicContentLay = (LinearLayout) view.findViewById(R.id.puzzle_model_or_frame_layout);

        contentWidth= ScreenUtils.getScreenWidth(context);//获取屏幕的宽度
        int screenHeight=ScreenUtils.getScreenHeight(context);//屏幕的高度
        int titleHig=(int)context.getResources().getDimension(R.dimen.layout_title_heigh);
        int statusHig=ScreenUtils.getStatusHeight(context);

        //底部按钮栏的高度值
        int btmHig=(int)getResources().getDimension(R.dimen.poster_mosaic_btm_height);
        // 除去标题栏、状态栏和底部按钮栏后的高度值
        usedHeight=screenHeight-titleHig-statusHig-btmHig;//拼接图动态改变的最大边长



        puzzleFrameSelectLay=(LinearLayout)view.findViewById(R.id.puzzleFrameSelectLay);
        modelFrameGroup=(RadioGroup) view.findViewById(R.id.modelFrameGroup);
        modelFrameGroup.setOnCheckedChangeListener(this);
        frameWidthGroup=(RadioGroup) view.findViewById(R.id.frameWidthGroup);
        frameWidthGroup.setOnCheckedChangeListener(this);
        frameColorGroup=(RadioGroup) view.findViewById(R.id.frameColorGroup);
        frameColorGroup.setOnCheckedChangeListener(this);



        changeSreenBtn=(ImageButton)view.findViewById(R.id.changeSreenBtn);
        changeSreenBtn.setOnClickListener(this);

        // Starts with the tag HOR_TAG to match orientationTag true set in initData; onClick reads
        // this tag to choose the next mode.
        changeSreenBtn.setTag(HOR_TAG);//设置初始的标签为水平放的模式

        verSv=(ScrollView)view.findViewById(R.id.verSv);
        horSv=(HorizontalScrollView)view.findViewById(R.id.horSv);


        puzzleLL=(LinearLayout)view.findViewById(R.id.puzzle_mosaic_ll);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

    }

    private void initData() {
        frameWidth = NO_FRAME;
        //初始化的画布
        mosaicView.setContetWH(contentWidth,usedHeight);//设置拼接图的宽和高
        // true selects the horizontal layout, which is sized by contentWidth rather than
        // usedHeight.
        orientationTag = true;
        mosaicView.setChangeLayoutInter(this);
        mosaicView.setPics(imageBeans, orientationTag, frameWidth, frameColor, contentWidth);

        size = contentWidth;//画布边长

    }

    private void initEvent() {
        // Registers this fragment statically on PuzzleModelActivity, which calls saveImage on it.
        PuzzleModelActivity.setSaveImageInter(this);

    }


    /**
     *
     * 拼接界面，提供保存数据接口。
     * 返回的是生成的拼接图，保存的地址。
     */
    private File savePuzzle() {
        File puzzleFile=null;
        try{
            // Measuring with UNSPECIFIED before drawing lets puzzleLL take its full content size
            // instead of the screen-bounded size, so a long strip is captured whole.
            buildDrawingCache(puzzleLL);
            puzzleLL.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // The bitmap takes puzzleLL's width and height from the layout pass just done in
            // buildDrawingCache.
            Bitmap tempBitmap=getViewBitmap(puzzleLL);


            PuzzleUtils.getBitmapSize(tempBitmap);
            int tempPuzzleMemory=PuzzleUtils.getBitmapSize(tempBitmap)/4/1024/1024;
            // The file name is "dd" plus the current time in milliseconds, so each save writes a
            // new file.
            puzzleFile=FileUtil.saveBitmapJPG(context,"dd"+ System.currentTimeMillis(),tempBitmap);
            // Asks the media scanner to index the saved image so it shows up in the gallery.
            MediaScannerConnection.scanFile(context, new String[]{puzzleFile.getPath()}, null, null);
        }catch (IOException e){
            e.printStackTrace();
            showToast(context,"模板拼图，图片保存出现异常");
        }catch (Exception e){
            e.printStackTrace();
        }
        return puzzleFile;
    }


    private void buildDrawingCache(View view){
        try {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }catch (Exception e){
            e.printStackTrace();
        }
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.changeSreenBtn:
                // The tag records the current mode: VER_TAG switches back to horizontal with
                // contentWidth as side length, HOR_TAG switches to vertical with usedHeight.
                if(view.getTag().equals(VER_TAG)){
                    orientationTag = true;
                    mosaicView.setChangeLayoutInter(this);
                    mosaicView.setPics(imageBeans, orientationTag,frameWidth,frameColor,contentWidth);
                    size=contentWidth;
                    view.setBackgroundResource(R.mipmap.puzzle_mosaic_hor);
                    view.setTag(HOR_TAG);
                    // requestLayout is needed besides invalidate because the strip's measured size
                    // changes with orientation.
                    mosaicView.requestLayout();
                    mosaicView.invalidate();
                }else if(view.getTag().equals(HOR_TAG)){
                    orientationTag=false;
                    mosaicView.setChangeLayoutInter(this);
                    mosaicView.setPics(imageBeans, orientationTag,frameWidth,frameColor,usedHeight);
                    size=usedHeight;
                    view.setBackgroundResource(R.mipmap.puzzle_mosaic_ver);
                    view.setTag(VER_TAG);
                    mosaicView.requestLayout();
                    mosaicView.invalidate();
                }


                break;
            default:
                break;
        }
    }


    @Override
    public void saveImage() {
        // A null file means savePuzzle failed, so the success screen opens only with a real path
        // in the "filePath" extra.
        File posterFile=savePuzzle();
        if(posterFile!=null){
            Intent intent=new Intent();
            intent.putExtra("filePath",posterFile.getAbsolutePath());
            intent.setClass(context,SaveSuccessActivity.class);
            startActivity(intent);
        }else{
            showToast(context,"图片拼接保存失败");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // All three RadioGroups share this listener, so it dispatches on the checked button id
        // alone; ids from different groups must not collide.
        switch (checkedId){
            case R.id.noFrameRb:
                //无边框
                frameWidth = NO_FRAME;
                // Passes 0 as the colour as well, and leaves puzzleLL's background as it was,
                // since with zero padding it is not visible.
                changeFramem(NO_FRAME, NO_FRAME);
                puzzleLL.setPadding(NO_FRAME,NO_FRAME, NO_FRAME, NO_FRAME);
                break;
            case R.id.smallFrameRb:
                //小边框
                frameWidth = SMALL_FRAME;
                int padFram = SMALL_FRAME;
                changeFramem(SMALL_FRAME,frameColor);
                puzzleLL.setPadding(padFram,padFram,padFram,padFram);
                puzzleLL.setBackgroundColor(frameColor);
                break;
            case R.id.middleFrameRb:
                //中等边框
                frameWidth = MIDDLE_FRAME;

                changeFramem(MIDDLE_FRAME,frameColor);
                padFram = MIDDLE_FRAME;
                puzzleLL.setPadding(padFram, padFram, padFram,padFram);
                puzzleLL.setBackgroundColor(frameColor);

                break;
            case R.id.largeFrameRb:
                //宽边框
                frameWidth = LARGE_FRAME;

                padFram = LARGE_FRAME;
                puzzleLL.setPadding(padFram, padFram, padFram, padFram);
                changeFramem(LARGE_FRAME,frameColor);
                puzzleLL.setBackgroundColor(frameColor);

                break;
            case R.id.frameWhiteRb:
                //白色边框
                frameColor = Color.WHITE;

                // Colour changes keep the current frameWidth, so choosing a colour while no frame
                // is set changes only puzzleLL's hidden background.
                changeFramem(frameWidth, frameColor);
                puzzleLL.setBackgroundColor(frameColor);
                break;
            case R.id.frameBlackRb:
                //黑边框
                frameColor= Color.BLACK;
                changeFramem(frameWidth, frameColor);
                puzzleLL.setBackgroundColor(frameColor);

                break;
        }
    }


    /**
     * 边框改变相关处理
     */
    private void changeFramem(int frameWidth, int frameColor) {
        // Parameters shadow the fields of the same names; callers pass either a new width or a new
        // colour and the current field value for the other.
        if (imageBeans != null) {
            mosaicView.setChangeLayoutInter(this);
            // size is the side length of the current orientation, so a frame change keeps the
            // strip in the same mode.
            mosaicView.setPics(imageBeans, orientationTag,frameWidth,frameColor,size);
            mosaicView.invalidate();
        }
    }
    /**
     * 获取视图对应的bitmap
     * @param layout
     * @return
     */
    private Bitmap getViewBitmap(View layout){
//        以布局的宽高创建一个新的bitmap
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(),layout.getHeight(),Bitmap.Config.RGB_565);

//        new 一个canvas去画bitmap
        Canvas canvas = new Canvas(bitmap);

//        将layout描边到画布
//        此时内存画布的的当前的位图会随着布局的绘制而更改，这里直接改到bitmap上
        layout.draw(canvas);
        return bitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the view's bitmaps; mosaicView is only set once Task has run init.
        mosaicView.recycleBitmap();
    }

    /**
     * 目前不做任何处理
     */
    @Override
    public void dissDialog() {
        if(waitingDialog.isShowing()){
        }

    }

    public ProgressDialog waitingDialog;

    /**
     * Creates a cancelable indeterminate spinner and keeps it in waitingDialog, the field that
     * dissDialog checks.
     */
    public void showWaitingDialog(Context context) {
        waitingDialog = new ProgressDialog(context);
        waitingDialog.setTitle(null);
        waitingDialog.setMessage("正在加载...");
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(true);
        waitingDialog.show();
    }



    /**
     * doInBackground does no work, so the dialog covers the init done in onPreExecute until
     * onPostExecute runs right after.
     */
    class Task extends AsyncTask<Integer, Integer, String> {


        @Override
        protected String doInBackground(Integer... integers) {
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // Also closes the host activity's waiting dialog, which it expects to exist by the
            // time loading finishes here.
            if(baseAct.waitingDialog.isShowing()){
                baseAct.waitingDialog.dismiss();
            }
        }



        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());//代表整个Activity
            progressDialog.setMessage("retrieving...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Called after show() in the same main-thread pass, so the view setup in init happens
            // while the dialog is up.
            init();
        }




    }

    //首先构造一个AsyncTask的子类
    private class ListDaftarHargaAsync extends AsyncTask<String, Void, String> {

        /**
         * Builds a new dialog in the shared progressDialog field but does not show it;
         * onPostExecute dismisses that same field.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());//代表整个Activity
            progressDialog.setMessage("retrieving...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }


        @Override
        protected String doInBackground(String... arg0) {
            init();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            progressDialog.dismiss();
        }

    }

}

/*
 * Hosts three puzzle modes, template, free and mosaic, in one content area and starts in template
 * mode. Each change of the top radio group builds a new fragment and replaces the current one,
 * passing the "pics" image list under "imageBeans". The save action in the title calls the static
 * callback registered through setSaveImageInter and then closes the screen. Both the title back
 * button and the back key ask before discarding.
 */
package com.zenvenor.thirteen.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.ImageBean;
import com.zenvenor.thirteen.fragment.FreePuzzleFragment;
import com.zenvenor.thirteen.fragment.PuzzleMosaicFragment;
import com.zenvenor.thirteen.fragment.PuzzleTemplateFragment;

import java.util.ArrayList;

/**
 * 模式选择界面
 */
public class PuzzleModelActivity extends PuzzleBaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup topGroup;
    private LinearLayout puzzleLL;
    private ArrayList<ImageBean> imageBeans;
    private FragmentTransaction transaction;
    private FragmentManager manager;
    private Context context;
    /**
     * Static, so it outlives any single activity; because the setter ignores null, the last
     * non-null registration stays in place.
     */
    private static PuzzleSaveImageInter saveImageInter;
    /**
     * Mode indexes that changeFrag switches on.
     */
    private final static int TEMPLATE_MODEL = 0, FREE_MODEL = 1, MOSAIC_MODEL = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puzzle_model_layout);
        context = this;
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleBackIb = (ImageButton) findViewById(R.id.titleBackIb);
        // initTitle's back listener is replaced later in initEvent.
        super.initTitle(this, titleTv, "选择照片", titleBackIb);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        context = this;
        initView();
        initData();
        initEvent();
        changeFrag(TEMPLATE_MODEL);
    }

    private void initView() {
        topGroup = (RadioGroup) findViewById(R.id.topGroup);
        topGroup.setOnCheckedChangeListener(this);
        puzzleLL = (LinearLayout) findViewById(R.id.puzzle_model_content_layout);
        titleTopGroupLay = (RelativeLayout) findViewById(R.id.titleTopGroupLay);
        titleSaveTv = (TextView) findViewById(R.id.titleSaveTv);
        // The plain title is hidden, and the radio group header and the save action are shown in
        // its place.
        titleTv.setVisibility(View.GONE);
        titleTopGroupLay.setVisibility(View.VISIBLE);
        titleSaveTv.setVisibility(View.VISIBLE);
    }

    private void initData() {
        // The list from "pics" is passed to fragments as is and is null when the extra is absent.
        imageBeans = (ArrayList<ImageBean>) getIntent().getSerializableExtra("pics");
    }

    private void initEvent() {
        titleSaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback registered, the screen still closes without saving anything.
                if (null != saveImageInter) {//保存图片
                    saveImageInter.saveImage();
                }
                finish();
            }
        });
        // Replaces the finishing listener set by initTitle with a confirm-before-leaving dialog.
        titleBackIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNormalDialog(context);
            }
        });
    }

    /**
     * 切换fragment
     */
    private void changeFrag(int i) {
        // Every call creates a new fragment and replaces the old one without adding to the back
        // stack, so switching modes discards the old fragment's state.
        manager = getFragmentManager();
        transaction = manager.beginTransaction();
        Fragment fm = null;
        Bundle mBundle = null;
        switch (i) {
            case TEMPLATE_MODEL://模板
                fm = new PuzzleTemplateFragment();
                mBundle = new Bundle();
                mBundle.putSerializable("imageBeans", imageBeans);
                break;
            case FREE_MODEL://自由创意拼图
                fm = new FreePuzzleFragment();
                mBundle = new Bundle();
                mBundle.putSerializable("imageBeans", imageBeans);
                break;
            case MOSAIC_MODEL:
                // Only mosaic mode opens the loading dialog, right before its fragment is swapped
                // in.
                showWaitingDialog(context);
                fm = new PuzzleMosaicFragment();
                mBundle = new Bundle();
                mBundle.putSerializable("imageBeans", imageBeans);
                break;
        }
        fm.setArguments(mBundle);
        transaction.replace(R.id.puzzle_model_content_layout, fm);
        transaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The default of 0 sends any unmatched radio id to template mode.
        int index = 0;
        switch (checkedId) {
            case R.id.templateRb:
                index = TEMPLATE_MODEL;
                break;
            case R.id.freeRb:
                index = FREE_MODEL;
                break;
            case R.id.mosaicRb:
                index = MOSAIC_MODEL;
                break;
        }
        changeFrag(index);
    }

    /**
     * 保存图片接口
     */
    public interface PuzzleSaveImageInter {
        void saveImage();
    }

    public static void setSaveImageInter(PuzzleSaveImageInter inter) {
        if (null != inter) {
            saveImageInter = inter;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so leaving always goes through the discard confirmation; all other
        // keys pass to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showNormalDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

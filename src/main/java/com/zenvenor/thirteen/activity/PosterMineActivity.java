/*
 * Screen with two radio tabs that switch between a list of collected posters and a list of bought
 * posters, both shown by PosterMineFragment. check_tag records the selected tab and picks which
 * endpoint the fragment loads. Its text form, "1" or "2", is also the fragment tag, so a fragment
 * the manager still holds under that tag is reused rather than created again. The waiting dialog
 * opened in onCreate is closed when a fragment calls back through DialogInter.dismiss.
 */
package com.zenvenor.thirteen.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.fragment.PosterMineFragment;

/**
 * 海报的收藏+已购买的界面
 *
 */
public class PosterMineActivity extends PuzzleBaseActivity implements RadioGroup.OnCheckedChangeListener,
        PosterMineFragment.DialogInter{

    private final int COLLECT_TAG = 1;// 收藏标记
    private final int BUY_TAG = 2;// 购买标记
    private RadioGroup topGroup;
    /**
     * Holds COLLECT_TAG or BUY_TAG; changeFragment reads this field, not its argument, to choose
     * the endpoint, so it must be set before each call.
     */
    private int check_tag;
    private Context context;
    private RelativeLayout titlePosterMineLay;
    private PosterMineFragment collectFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poster_mine_layout);
        context = this;
        showWaitingDialog(context);

        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setVisibility(View.GONE);
        titlePosterMineLay = (RelativeLayout) findViewById(R.id.titlePosterMineLay);
        titlePosterMineLay.setVisibility(View.VISIBLE);
        titleBackIb = (ImageButton) findViewById(R.id.titleBackIb);
        titleSaveTv = (TextView) findViewById(R.id.titleSaveTv);
        titleSaveTv.setVisibility(View.GONE);
        // Passes no title view or text, so only the back button is handed to initTitle.
        super.initTitle(this, null, null, titleBackIb);

        topGroup = (RadioGroup) findViewById(R.id.posterMineGroup);
        topGroup.setOnCheckedChangeListener(this);

        // The collection list is shown first, before the user touches the radio group.
        check_tag = COLLECT_TAG;
        changeFragment(String.valueOf(check_tag));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.posterCollectRb:// 收藏
                check_tag = COLLECT_TAG;
                changeFragment(String.valueOf(check_tag));
                break;
            case R.id.posterBuyRb:// 购买
                check_tag = BUY_TAG;
                changeFragment(String.valueOf(check_tag));
                break;
            default:
                break;
        }
    }

    private void changeFragment(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        String url;
        if (check_tag == COLLECT_TAG) {
            url = "http://api.example:8080/13/rest/poster/listMyCollection.shtml";
        } else {
            url = "http://api.example:8080/13/rest/poster/listMyPayed.shtml";
        }
        // For a new fragment the endpoint is fixed at creation, so a fragment found under this tag
        // keeps the URL it was made with.
        collectFrag = (PosterMineFragment) manager.findFragmentByTag(tag);
        if (collectFrag == null) {
            //fragment为空，新建一个
            collectFrag = PosterMineFragment.newInstance(url);
        }
        // Set on both new and reused fragments so either can close this screen's dialog when its
        // request ends.
        collectFrag.setDialogInter(this);
        ft.replace(R.id.posterMinecontentLay, collectFrag, tag);
        // Each switch is pushed on the back stack, but the back key handler below finishes the
        // activity instead of popping it.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * 网络请求完不同的接口的时候，这里需要取消提示框
     */
    @Override
    public void dismiss() {
        // Called by the fragment through DialogInter; only checks that the dialog object exists
        // before dismissing it.
        if(waitingDialog != null)
            waitingDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole screen at once rather than stepping through the fragment back
        // stack; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}

/*
 * Hosts a single poster list screen. On creation it shows a waiting dialog and sets up the title
 * bar with a back button and a hidden secondary action. It then places a PosterListFragment tagged
 * "0" into the content frame and dismisses the dialog. If made visible, the secondary action opens
 * the user's own posters when logged in, or the phone login screen otherwise. The title views,
 * context and waitingDialog come from PuzzleBaseActivity, and showWaitingDialog runs before
 * changeFragment, which dismisses waitingDialog.
 */
package com.zenvenor.thirteen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.PosterTypeBean;
import com.zenvenor.thirteen.bean.PostersByTypeBean;
import com.zenvenor.thirteen.fragment.PosterListFragment;
import com.zenvenor.thirteen.util.PuzzleUtils;

import java.util.List;

public class VideoMainActivity extends PuzzleBaseActivity implements View.OnClickListener {
	private ViewPager mViewPager;
	private TabLayout mTabLayout;
	private FrameLayout content;
	private List<String> titles;
	private List<PosterTypeBean.DataBean.TypeListBean> types;
	private List<PostersByTypeBean.DataBean.PostersListBean> postersList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_main_layout);
		context = this;
		showWaitingDialog(context);

		titleTv = (TextView) this.findViewById(R.id.titleTv);
		titleBackIb = (ImageButton) this.findViewById(R.id.titleBackIb);
		titleSaveTv = (TextView) this.findViewById(R.id.titleSaveTv);
		titleSaveTv.setText("我的");
		titleSaveTv.setVisibility(View.GONE);
		titleSaveTv.setOnClickListener(this);
		super.initTitle(this, titleTv, "视频拼图", titleBackIb);
		init();

		// The same string is used as the fragment's tag and as the second newInstance argument.
		changeFragment("0");

	}

	private void init(){
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		content = (FrameLayout) findViewById(R.id.content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.titleSaveTv:
				if(PuzzleUtils.isLogin(context)){
					Intent i = new Intent(context, PosterMineActivity.class);
					startActivity(i);
				}else{
					Intent i = new Intent(context, MinePhoneLoginActivity.class);
					startActivity(i);
				}
				break;
		}
	}

	/**
	 * Reuses the fragment already registered under tag if the manager has one, otherwise builds
	 * one with "0" as its first argument; either way it replaces whatever is in R.id.content.
	 * commit only schedules the transaction, so the dialog is dismissed before the fragment is
	 * attached.
	 */
	private void changeFragment(String tag) {
		// 1.启用支持库Fragment，需要通过getSupportFragmentManager获取FragmentManger

		FragmentManager manager = getSupportFragmentManager();
		// 2.通过管理器的事务，开启事务
		FragmentTransaction ft = manager.beginTransaction();

		// 3.通过tag，找出对应的fragment显示出来，FragmentTransaction添加和关联，
		// 	 setTag修饰fragment，后期可以通过tag找到它；addToBackStack加入回退栈
		PosterListFragment videoFrag
				= (PosterListFragment) manager.findFragmentByTag(tag);
		if (videoFrag == null) {
			videoFrag = PosterListFragment.newInstance("0", tag);
		}
		ft.replace(R.id.content, videoFrag, tag);
		ft.addToBackStack(null);
		ft.commit();
		if (waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity at once, without first popping the back-stack entry added in
		// changeFragment; the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			VideoMainActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}

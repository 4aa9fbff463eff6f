/*
 * A centered square thumbnail cell: a padded, center-cropped image sized to a quarter of the
 * screen width, with a video tag icon laid over its middle. Callers reach both image views through
 * the two getters.
 */
package com.zenvenor.thirteen.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.util.AppUtil;
import com.zenvenor.thirteen.util.DensityUtil;

public class PicItem extends RelativeLayout {

	private ImageView mImageView;
	private ImageView videoTag;

	public PicItem(Context ctx) {
		super(ctx);
		// 设置居中对齐
		this.setGravity(Gravity.CENTER);
		// ImageView 设置
		mImageView = new ImageView(ctx);
		mImageView.setAdjustViewBounds(true);
		mImageView.setPadding(DensityUtil.dip2px(ctx, 2), DensityUtil.dip2px(ctx, 2), DensityUtil.dip2px(ctx, 2), DensityUtil.dip2px(ctx, 2));
		// 缩放
		mImageView.setScaleType(ScaleType.CENTER_CROP);
		// 布局参数设置
		RelativeLayout.LayoutParams mImageViewRLP = new RelativeLayout.LayoutParams((AppUtil.getScreenWidth(ctx))/4, (AppUtil.getScreenWidth(ctx)) /4);//正方形
		mImageViewRLP.addRule(CENTER_IN_PARENT, TRUE);
		// 把布局参数传给 ImageView
		addView(mImageView, mImageViewRLP);
		videoTag = new ImageView(ctx);
		videoTag.setBackgroundResource(R.mipmap.dyn_video_tag);
		// The tag is 60 by 60 raw pixels, not dp. It is added after the image, so it draws on top
		// of it.
		RelativeLayout.LayoutParams videoLP = new RelativeLayout.LayoutParams(60, 60);
		videoLP.addRule(CENTER_IN_PARENT, TRUE);
		addView(videoTag, videoLP);
	}

	public ImageView getmImageView() {
		return mImageView;
	}

	public ImageView getVideoTag() {
		return videoTag;
	}
}

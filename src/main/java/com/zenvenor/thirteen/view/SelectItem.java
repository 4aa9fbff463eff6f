/*
 * A grid item that shows a 60 dp centre-cropped thumbnail with a delete badge over its top-right
 * corner. Callers reach both images through the getters to set the picture and handle clicks.
 */
package com.zenvenor.thirteen.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.util.DensityUtil;

public class SelectItem extends RelativeLayout{

	private ImageView mImageView;
	private ImageView checkImg;
	
	public SelectItem(Context context) {
		super(context);
		
		mImageView = new ImageView(context);
		mImageView.setAdjustViewBounds(true);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LayoutParams mImageViewRLP = new LayoutParams(DensityUtil.dip2px(context, 60),DensityUtil.dip2px(context, 60));
		mImageViewRLP.addRule(CENTER_IN_PARENT);
		// The top and right margins push the thumbnail down and away from the right edge, leaving
		// room for the badge to sit above its corner.
		mImageViewRLP.setMargins(0, DensityUtil.dip2px(context, 30), DensityUtil.dip2px(context, 20), 0);
		this.addView(mImageView, mImageViewRLP);
		
		checkImg= new ImageView(context);
		checkImg.setImageResource(R.mipmap.puzzle_select_del);
		LayoutParams checkImgRLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The badge sits at the parent's top-right, 6 dp down and 10 dp in, with its size taken
		// from the drawable.
		checkImgRLP.addRule(ALIGN_PARENT_TOP);
		checkImgRLP.addRule(ALIGN_PARENT_RIGHT);
		checkImgRLP.setMargins(0, DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 10), 0);
		this.addView(checkImg, checkImgRLP);
		
	}

	public ImageView getmImageView() {
		return mImageView;
	}

	public ImageView getCheckImg() {
		return checkImg;
	}
}

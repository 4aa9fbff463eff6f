/*
 * Feeds a grid of square hot-topic thumbnails from an array of image paths. Each image is loaded
 * through Universal Image Loader with a placeholder and rescaled to the cell size once it arrives.
 * Each position's view is built once, stored in hashMap and returned on every later call. As a
 * result convertView is ignored and an image is requested only the first time its position is
 * shown.
 */
package com.zenvenor.thirteen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.activity.HotTopicActivity;
import com.zenvenor.thirteen.util.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

public class HotPhotoAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds one view per position for the adapter's lifetime, so memory grows with every position
	 * displayed.
	 */
	public HashMap<Integer, View> hashMap = new HashMap<Integer, View>();//创建ListView的缓存数据
	private ListItemView mListItemView;
	private String[] url;
	private int wh;
	private DisplayImageOptions options;

	public HotPhotoAdapter(Context context, String[] url){
		this.context = context;
		this.url = url;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.hot_default)
				.showImageOnFail(R.mipmap.hot_default)
				.build();
		// The cell side is a third of the screen width less 99dp; the context must be a
		// HotTopicActivity, or this cast throws ClassCastException.
		wh = (Tool.getScreenWidth((HotTopicActivity)context)-Tool.Dp2Px(context, 99.0F))/3;
	}
	@Override
	public int getCount() {
		return url.length;
	}

	@Override
	public String getItem(int position) {
		return url[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View temView = (View)hashMap.get(position);//从管理ListView的缓存数据的HashMap中取出ListView需要更新的项
		if (temView == null) {
			mListItemView = new ListItemView();
			temView = LayoutInflater.from(context).inflate(R.layout.hot_photo_item, null);//temView定义了ListView需要更新的项
			//获取该项中的各个控件
			mListItemView.photo = (ImageView)temView.findViewById(R.id.photo);
			temView.setTag(mListItemView);
			ImageLoader.getInstance().displayImage("http://images.example:8080/13" + url[position], mListItemView.photo,options,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {

				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					// The loaded bitmap is resized to wh by wh, replacing what the loader put into
					// the view.
					Bitmap image = Tool.resizeImage(bitmap, wh, wh);
					((ImageView)view).setImageBitmap(image);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});
			//设置该项的大小
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(wh, wh);
			temView.setLayoutParams(param);

			if(!hashMap.containsKey(position)){
				hashMap.put(position, temView);//将ListView需要更新的项的视图装入管理ListView的缓存数据的HashMap中
			}
		} else {
			mListItemView = (ListItemView)temView.getTag();
		}
		return temView;
	}
	private class ListItemView{//自定义控件集合
		private ImageView photo;
	}

}

/*
 * Backs a grid of device photos, reusing PicItem cells and loading each photo from its local path
 * through the shared ImageLoader.
 */
package com.zenvenor.thirteen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvenor.thirteen.bean.ImageBean;
import com.zenvenor.thirteen.view.PicItem;

import java.util.List;

/**
 * The device's photos in a grid of PicItem cells (the album pickers).
 */
public class DevicePhotoAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageBean> mList;

    public DevicePhotoAdapter(Context context, List<ImageBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast back to PicItem, so this adapter must only receive cells it made
        // itself.
        PicItem item = convertView == null ? new PicItem(mContext) : (PicItem) convertView;
        // Each bind hides the video tag, so a reused cell never shows it on a photo.
        item.getVideoTag().setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage("file://" + mList.get(position).getPath(), item.getmImageView());
        return item;
    }
}

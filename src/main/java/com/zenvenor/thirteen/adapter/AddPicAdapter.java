/*
 * Backs a grid of picked images that ends with an add tile, capping the grid at nine cells.
 */
package com.zenvenor.thirteen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.ImageBean;
import com.bumptech.glide.Glide;

import java.util.List;

public class AddPicAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageBean> mDataList;

    public AddPicAdapter(Context context, List<ImageBean> dataList){
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        // Adds one cell for the add tile while fewer than nine images are held: with 3 images the
        // count is 4, and with 9 or more it stays 9 and the tile is gone.
        return mDataList.size() < 9 ? mDataList.size()+1 : 9;
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh view is inflated on every call; the recycled view is not reused.
        View contentView = View.inflate(mContext, R.layout.contribute_addpic,null);
        ImageView imageIv = (ImageView) contentView.findViewById(R.id.imageView1);
        // Only the cell just past the last image shows the add icon; with nine images, i never
        // reaches mDataList.size().
        if(mDataList.size() <= 9 && i == mDataList.size()){
            imageIv.setImageResource(R.mipmap.add);
        }else {
            Glide.with(mContext)
                    .load(mDataList.get(i).getPath())
                    .into(imageIv);
        }
        return contentView;
    }
}

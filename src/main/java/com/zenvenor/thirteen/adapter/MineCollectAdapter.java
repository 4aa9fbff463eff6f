/*
 * RecyclerView adapter for collected posters. Each item loads its image path, appended to a fixed
 * base URL, into the picture view with a placeholder and an error image, and always hides the
 * price view. Tapping the picture shows a toast with its position. The adapter's own onClick reads
 * an Integer tag from the clicked view and forwards it to the listener set through
 * setOnItemClickListener.
 */
package com.zenvenor.thirteen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.Collection;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * function : 海报收藏页面RecyclerView的Adapter
 */

public class MineCollectAdapter extends RecyclerView.Adapter<MineCollectAdapter.MineCollectHolder>
        implements View.OnClickListener {
    private Context mContext;
    private List<Collection.DataBean.ListBean> mData;

    public MineCollectAdapter(List<Collection.DataBean.ListBean> data, Context context) {
        mData = data;
        mContext = context;
    }

    @Override
    public MineCollectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_minecollect, null);
        MineCollectHolder holder = new MineCollectHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MineCollectHolder holder, final int position) {

        Picasso.with(mContext).load("http://media.example:8080/13" + mData.get(position).getImage())
                .placeholder(R.mipmap.default_haibao_coll).error(R.mipmap.default_haibao_coll).into(holder.mImageViewPic);
        // The price marker is hidden for every collected item.
        holder.mImageViewPrice.setVisibility(View.GONE);


        /**
         * 点击事件的监听
         */
        holder.mImageViewPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the item is bound, so the toast shows the index at
                // binding time.
                Toast.makeText(mContext, "点击了" + position, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so nothing is bound.
        return mData == null ? 0 : mData.size();
    }


    @Override
    public void onClick(View v) {
        // The tag must be an Integer or absent; any other type fails this cast.
        Integer position = (Integer) v.getTag();
        // This does nothing without a tag or a registered listener.
        if (position != null && mListener != null) {
            mListener.onItemClick(v, position);
        }
    }


    /**
     * ViewHolder
     */
    public static class MineCollectHolder extends RecyclerView.ViewHolder {

        private ImageView mImageViewPic;
        private ImageView mImageViewPrice;

        public MineCollectHolder(View itemView) {
            super(itemView);
            mImageViewPic = (ImageView) itemView.findViewById(R.id.iv_item_minecollect_picture);
            mImageViewPrice = (ImageView) itemView.findViewById(R.id.iv_item_minecollect_price);
        }
    }

    public interface OnItemClickListeners {
        void onItemClick(View v, int position);
    }
    /**
     * Null until setOnItemClickListener is called.
     */
    private OnItemClickListeners mListener;

    public void setOnItemClickListener(OnItemClickListeners listener) {
        mListener = listener;
    }
}

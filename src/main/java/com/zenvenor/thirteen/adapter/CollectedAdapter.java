/*
 * Lays out collected posters in two columns, with each cell's height following its poster's own
 * aspect ratio, and opens a detail screen for a tapped poster. Column width is fixed once in the
 * constructor from the screen width. heightList is recomputed from the whole list whenever data is
 * set or appended, which keeps it index-aligned with postersList for onBindViewHolder. The list
 * passed in is kept by reference, so setList and addMoreList change the caller's list too.
 */
package com.zenvenor.thirteen.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.activity.CancleCollectedActivity;
import com.zenvenor.thirteen.bean.PostersByTypeBean;
import com.zenvenor.thirteen.util.ScreenUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CollectedAdapter extends RecyclerView.Adapter<CollectedAdapter.ViewHolder> {
    private float marginWidth;
    private float contentWidth;
    private float itemWidth;
    private float marginWidthTotal;

    private Context mContext;
    private List<PostersByTypeBean.DataBean.PostersListBean> postersList;
    private List<Integer> heightList;

    public CollectedAdapter(Context context, List<PostersByTypeBean.DataBean.PostersListBean> datas) {
        mContext = context;
        postersList = datas;
        marginWidth = mContext.getResources().getDimension(R.dimen.poster_list_item_margin);
        // Six margins are removed per row: with a 10 px margin on a 1080 px screen that is 60 px,
        // leaving 1020 px and columns of 510 px.
        marginWidthTotal = 3 * 2 * marginWidth;
        contentWidth = ScreenUtils.getScreenWidth(mContext) - marginWidthTotal;

        itemWidth = contentWidth/2;

        setItemHeight(postersList);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView pIv;
        ImageView worthIv;

        public ViewHolder(View view) {
            super(view);
            pIv = (ImageView) itemView.findViewById(R.id.posterIv);
            worthIv = (ImageView) itemView.findViewById(R.id.worthIv);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_collect, viewGroup,false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        ImageView pIv = viewHolder.pIv;
        final PostersByTypeBean.DataBean.PostersListBean bean = postersList.get(i);
        // The else branch is needed because a recycled holder keeps the badge visibility set for
        // an earlier item.
        if (bean.getWorth() > 0) {
            viewHolder.worthIv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.worthIv.setVisibility(View.GONE);
        }
        String url = "http://images.example:8080/13" + bean.getImage();

        // The image is fetched at exactly the cell size and center-cropped, and the view height is
        // set directly so the cell has its final size before the image arrives.
        Picasso.with(mContext).load(url).centerCrop().resize((int)itemWidth, heightList.get(i)).into(viewHolder.pIv);

        ViewGroup.LayoutParams params = viewHolder.pIv.getLayoutParams();
        params.height = heightList.get(i);
        viewHolder.pIv.setLayoutParams(params);

        final int position = i;
        viewHolder.pIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, CancleCollectedActivity.class);
                intent.putExtra("bean",bean);
                // position travels as a String while size travels as an int, so the receiving
                // screen must read each with the matching getter.
                intent.putExtra("position",position+"");
                intent.putExtra("size",postersList.size());
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return postersList.size();
    }


    /** The list shown, which refreshes and further pages fill. */
    public List<PostersByTypeBean.DataBean.PostersListBean> getList() {
        return postersList;
    }

    /**
     * Replaces the contents in place; a null or empty argument leaves the list empty and skips
     * rebuilding heightList, but still refreshes the view.
     */
    public void setList(List<PostersByTypeBean.DataBean.PostersListBean> datas){
        postersList.clear();
        if((datas == null)||datas.isEmpty()){
        }else{
            postersList.addAll(datas);
            setItemHeight(postersList);
        }
        notifyDataSetChanged();
    }

    public void addMoreList(List<PostersByTypeBean.DataBean.PostersListBean> datas){
        if((datas == null)||datas.isEmpty()){
        }else{
            postersList.addAll(datas);
            setItemHeight(postersList);
            notifyDataSetChanged();
        }
    }

    private void setItemHeight(List<PostersByTypeBean.DataBean.PostersListBean> postersList) {
        heightList = new ArrayList<Integer>();
        for (int i = 0; i < postersList.size(); i++) {
            PostersByTypeBean.DataBean.PostersListBean bean = postersList.get(i);
            // A 1000x1500 poster with a 510 px column gives r = 0.51 and a height of 765,
            // truncated to int.
            float r = itemWidth/bean.getWidth();
            float itemHeight = r*bean.getHeight();
            heightList.add((int)itemHeight);

        }
    }
}

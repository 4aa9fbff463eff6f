/*
 * Shows posters in a two-column RecyclerView. Each item is half of the screen width left after six
 * margins, and its height follows the poster's own width-to-height ratio. heightList is recomputed
 * whenever the list is replaced or grows, and each bind uses it to size both the ImageView and the
 * Picasso request. Tapping a poster opens PosterSampleActivity with its bean. setList and
 * addMoreList change, in place, the list passed to the constructor.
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
import com.zenvenor.thirteen.activity.PosterSampleActivity;
import com.zenvenor.thirteen.bean.PostersByTypeBean;
import com.zenvenor.thirteen.util.ScreenUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PosterListRvAdapter extends RecyclerView.Adapter<PosterListRvAdapter.ViewHolder> {
    private Context mContext;
    private List<PostersByTypeBean.DataBean.PostersListBean> postersList;

    //分别存放每个item的高度
    private List<Integer> heightList;
    //每个item的宽度
    private float itemWidth;
    //边距总宽度
    private float marginWidthTotal;
    //单个边距宽度
    private float marginWidth;
    //一行两列摆放的内容宽度
    private float contentWidth;

    public PosterListRvAdapter(Context mContext, List<PostersByTypeBean.DataBean.PostersListBean> postersList) {
        this.mContext = mContext;
        this.postersList = postersList;

        marginWidth = mContext.getResources().getDimension(R.dimen.poster_list_item_margin);
        marginWidthTotal = marginWidth * 6;

        //屏幕宽度减去边距总宽度
        contentWidth = ScreenUtils.getScreenWidth(mContext) - marginWidthTotal;
        // Two columns share what is left after six margins; for example a 1080 px screen with 10
        // px margins gives 1080 − 60 = 1020, so each item is 510 px wide.
        itemWidth = contentWidth / 2;

        // Heights must exist before the first bind, so they are computed here.
        setItemHeight(postersList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.poster_by_type_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageView pIv = holder.pIv;
        final PostersByTypeBean.DataBean.PostersListBean bean = postersList.get(position);

        //设置worth标签显示
        if (bean.getWorth() > 0) {
            holder.worthIv.setVisibility(View.VISIBLE);
        } else {
            holder.worthIv.setVisibility(View.GONE);
        }

        String url = "http://media.example:8080/13" + bean.getImage();
        Picasso.with(mContext)
                .load(url)
                .centerCrop()
                .placeholder(R.mipmap.poster_iv_default_bg)
                .resize((int) itemWidth, heightList.get(position))
                .into(holder.pIv);

        ViewGroup.LayoutParams params = holder.pIv.getLayoutParams();
        // The view gets its height at bind time, before the image arrives, so the grid lays out
        // with each poster's ratio while the placeholder shows.
        params.height = heightList.get(position);
        holder.pIv.setLayoutParams(params);

        holder.pIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PosterSampleActivity.class);
                intent.putExtra("bean", bean);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return postersList.size();
    }

    public void setList(List<PostersByTypeBean.DataBean.PostersListBean> datas) {
        // Clears the constructor's list in place, so datas must be a different list object or
        // nothing is copied. With null or empty data the list ends empty and the old heights are
        // not read.
        postersList.clear();
        if (datas != null && !datas.isEmpty()) {
            postersList.addAll(datas);
            setItemHeight(postersList);
        }
        notifyDataSetChanged();
    }

    public void addMoreList(List<PostersByTypeBean.DataBean.PostersListBean> datas) {
        // Null or empty pages change nothing and skip the redraw.
        if (datas != null && !datas.isEmpty()) {
            postersList.addAll(datas);
            setItemHeight(postersList);
            notifyDataSetChanged();
        }
    }

    /**
     * 计算每个条目的height
     * @param postersList
     */
    private void setItemHeight(List<PostersByTypeBean.DataBean.PostersListBean> postersList) {
        heightList = new ArrayList<>();
        //按图片宽高比例缩放到item宽度
        for (int i = 0; i < postersList.size(); i++) {
            PostersByTypeBean.DataBean.PostersListBean bean = postersList.get(i);
            // Scales each poster to itemWidth keeping its ratio; for example itemWidth 510 and a
            // 1000 × 1500 poster give rate 0.51 and height 765. Widths must be positive for a
            // usable height.
            float rate = itemWidth / bean.getWidth();
            float itemHeight = rate * bean.getHeight();
            heightList.add((int) itemHeight);
        }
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
}

/*
 * Shows the user's own posters, either the collection list or the paid list, in a two-column
 * RecyclerView. Each item is half of the screen width left after six margins, with its height
 * following the poster's ratio and stored in heightList. On tap, urlTag decides whether the bean
 * is marked collected or paid before it goes to PosterSampleActivity. The list can be refreshed in
 * three ways: replaced with setList, grown with addMoreList, or changed through getList and then
 * redrawn with notifyList.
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

public class PosterMineRvAdapter extends RecyclerView.Adapter<PosterMineRvAdapter.ViewHolder> {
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
    //列表请求地址，用于区分收藏夹和已支付列表
    private String urlTag;

    public PosterMineRvAdapter(Context mContext, List<PostersByTypeBean.DataBean.PostersListBean> postersList, String urlTag) {
        this.mContext = mContext;
        this.postersList = postersList;
        this.urlTag = urlTag;

        marginWidth = mContext.getResources().getDimension(R.dimen.poster_list_item_margin);
        marginWidthTotal = marginWidth * 6;

        //屏幕宽度减去边距总宽度
        contentWidth = ScreenUtils.getScreenWidth(mContext) - marginWidthTotal;
        // For example a 1080 px screen with 10 px margins gives 1080 − 60 = 1020 px of content, so
        // each item is 510 px wide.
        itemWidth = contentWidth / 2;

        // Heights must exist before the first bind, so they are computed here.
        setItemHeight(postersList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.poster_mine_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImageView pIv = holder.pIv;
        final PostersByTypeBean.DataBean.PostersListBean bean = postersList.get(position);
        // The worth badge is always hidden in this list, including on reused holders.
        holder.worthIv.setVisibility(View.GONE);

        String url = "http://media.example:8080/13" + bean.getImage();
        Picasso.with(mContext)
                .load(url)
                .centerCrop()
                .placeholder(R.mipmap.poster_list_item_height_deafault)
                .resize((int) itemWidth, heightList.get(position))
                .into(holder.pIv);

        ViewGroup.LayoutParams params = holder.pIv.getLayoutParams();
        params.height = heightList.get(position);
        holder.pIv.setLayoutParams(params);

        holder.pIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PosterSampleActivity.class);
                // urlTag must be non-null, as equals is called on it. For the collection endpoint
                // the bean is marked collected, for the paid endpoint marked paid, before it is
                // sent. Any other tag sends it unchanged. The flag stays set on the bean kept in
                // postersList.
                if (urlTag.equals("http://api.example:8080/13/rest/poster/listMyCollection.shtml")) {
                    bean.setCollected(1);
                } else if (urlTag.equals("http://api.example:8080/13/rest/poster/listMyPayed.shtml")) {
                    bean.setPayed(1);
                }
                intent.putExtra("bean", bean);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return postersList.size();
    }

    public void notifyList(List<PostersByTypeBean.DataBean.PostersListBean> datas) {
        if (datas != null && !datas.isEmpty()) {
            // datas only decides whether heights are rebuilt; they come from postersList, so the
            // caller changes that list first, for example through getList. With null or empty
            // datas the old heights stay but the view still redraws.
            setItemHeight(postersList);
        }
        notifyDataSetChanged();
    }

    /** The list shown, which refreshes and further pages fill. */
    public List<PostersByTypeBean.DataBean.PostersListBean> getList() {
        // Returns the adapter's own list object, so changes made through it show after notifyList.
        return postersList;
    }

    public void setList(List<PostersByTypeBean.DataBean.PostersListBean> datas) {
        // Clears the constructor's list in place, so datas must be a different list object or
        // nothing is copied.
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
            // For example itemWidth 510 and a 600 × 900 poster give rate 0.85 and height 765.
            // Widths must be positive for a usable height.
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

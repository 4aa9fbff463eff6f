/*
 * Supplies a RecyclerView strip of label images for LabelFragment. Position 0 is a fixed store
 * icon that calls the fragment's showPop, and each later position shows one PhotoList row of type
 * 3 for the current user. addStickerImages loads those rows and refreshes the strip; until it
 * runs, only the icon shows. A row is decoded from a local file or fetched by Picasso from the
 * image server, depending on isLocation, and tapping it passes the row to selectedStickerItem.
 */
package com.xinlan.imageeditlibrary.editimage.adapter;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fragment.LabelFragment;
import com.xinlan.imageeditlibrary.editimage.utils.CommonUtils;
import com.xinlan.imageeditlibrary.editimage.utils.SqlUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

public class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public DisplayImageOptions imageOption = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.yd_image_tx).build();


    private List<DbModel> pathList = new ArrayList<>();
    private ImageClick mImageClick = new ImageClick();
    private LabelFragment mLabelFragment;

    public int getItemCount() {
        // Rows plus the leading icon cell; for example, 4 rows give 5 cells.
        return pathList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every cell uses one layout, so a holder may move between the icon and a row, and each
        // bind reassigns the image and listener.
        return 1;
    }


    public LabelAdapter(LabelFragment fragment) {
        this.mLabelFragment = fragment;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.view_sticker_item, parent, false);
        return new ImageHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageHolder imageHoler = (ImageHolder) holder;
        // A recycled cell may still wait for the remote image of its earlier row.
        Picasso.with(mLabelFragment.getContext()).cancelRequest(imageHoler.image);
        if (position == 0) {
            //第0项点击弹出窗口
            imageHoler.image.setImageBitmap(BitmapFactory.decodeResource(mLabelFragment.getResources(), R.mipmap.pic_store));
            imageHoler.image.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mLabelFragment.showPop();
                        }
                    }
            );
        } else {
            // Subtract one to skip the icon cell.
            DbModel path = pathList.get(position - 1);

            if (path.getBoolean("isLocation")) {//先判断是否在本地
                imageHoler.image.setImageBitmap(BitmapFactory.decodeFile(path.getString("path")));
            } else {
                // Loads the row's path from the image server, scaled to fit inside 60dp by 60dp
                // after conversion to pixels.
                Picasso.with(mLabelFragment.getContext()).load("http://images.example:8080/13/" + path.getString("path")).resize(CommonUtils.dip2px(mLabelFragment.getContext(), 60), CommonUtils.dip2px(mLabelFragment.getContext(), 60)).centerInside().into(imageHoler.image);
            }
            imageHoler.image.setTag(path);
            // The shared listener has no position of its own; it reads the row from the tag set
            // just above.
            imageHoler.image.setOnClickListener(mImageClick);
        }
    }


    /**
     * Clears the rows, then replaces them only when the query returns a non-empty list. A
     * DbException is printed and leaves the strip with just the icon.
     */
    public void addStickerImages() {
        pathList.clear();

        SqlInfo sqlInfo = new SqlInfo();
        sqlInfo.setSql("select * from PhotoList where type = 3 and userId = ?");
        sqlInfo.addBindArg(new KeyValue("userId", mLabelFragment.getActivity().getSharedPreferences("flag", 0).getString("id", "")));
        List<DbModel> model = null;
        try {
            model = SqlUtil.db.findDbModelAll(sqlInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (model != null && model.size() > 0) {
            pathList = model;
        }

        // Called on success and failure alike, so the cleared list is always reflected on screen.
        notifyDataSetChanged();
    }


    private final class ImageClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DbModel data = (DbModel) v.getTag();
            mLabelFragment.selectedStickerItem(data);
        }
    }


    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
        }

    }
}

/*
 * Supplies a RecyclerView strip of border images for AddBorderFragment. Position 0 is a fixed
 * store icon whose click calls showPop, and every later position shows one PhotoList row.
 * addStickerImages fills the rows from the database, and no row appears before it runs. Each row
 * is drawn from a local file or loaded by Picasso from the image server, depending on its
 * isLocation column, and a click passes the row to selectedStickerItem.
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
import com.xinlan.imageeditlibrary.editimage.fragment.AddBorderFragment;
import com.xinlan.imageeditlibrary.editimage.utils.CommonUtils;
import com.xinlan.imageeditlibrary.editimage.utils.SqlUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

public class BorderTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public DisplayImageOptions imageOption = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.yd_image_tx).build();

    private List<DbModel> pathList = new ArrayList<>();
    private ImageClick mImageClick = new ImageClick();
    private AddBorderFragment mBorderFragment;

    /**
     * One extra slot for the header cell, so an empty list still shows one cell.
     */
    public int getItemCount() {
        return pathList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a single view type, header and row cells can be recycled into each other, which is
        // why every bind sets the image and click listener again.
        return 1;
    }


    public BorderTypeAdapter(AddBorderFragment fragment) {
        this.mBorderFragment = fragment;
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
        Picasso.with(mBorderFragment.getContext()).cancelRequest(imageHoler.image);
        if (position == 0) {
            //第0项点击弹出窗口
            imageHoler.image.setImageBitmap(BitmapFactory.decodeResource(mBorderFragment.getResources(), R.mipmap.pic_store));
            imageHoler.image.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBorderFragment.showPop();
                        }
                    }
            );
        } else {
            // Position 0 is the header, so position 3 shows pathList[2].
            DbModel path = pathList.get(position - 1);
            if (path.getBoolean("isLocation")) {//先判断是否在本地
                imageHoler.image.setImageBitmap(BitmapFactory.decodeFile(path.getString("path")));
            } else {
                // The row's path is appended to the server base, and the image is scaled to fit
                // inside a 60dp square, converted to pixels.
                Picasso.with(mBorderFragment.getContext())
                        .load("http://images.example:8080/13/" + path.getString("path"))
                        .resize(CommonUtils.dip2px(mBorderFragment.getContext(), 60), CommonUtils.dip2px(mBorderFragment.getContext(), 60))
                        .centerInside().into(imageHoler.image);
            }
            // ImageClick reads the row back from this tag, so tag and listener must be set
            // together.
            imageHoler.image.setTag(path);
            imageHoler.image.setOnClickListener(mImageClick);
        }
    }


    /**
     * If the query throws, returns null or finds nothing, the list stays cleared and only the
     * header cell remains. Otherwise the adapter keeps the returned list itself.
     */
    public void addStickerImages() {
        pathList.clear();

        SqlInfo sqlInfo = new SqlInfo();
        sqlInfo.setSql("select * from PhotoList where type = 4 and userId = ?");
        // Uses the user id saved in the "flag" preferences, or an empty string when none is saved.
        sqlInfo.addBindArg(new KeyValue("userId", mBorderFragment.getActivity().getSharedPreferences("flag", 0).getString("id", "")));
        List<DbModel> model = null;
        try {
            model = SqlUtil.db.findDbModelAll(sqlInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (model != null && model.size() > 0) {
            pathList = model;
        }

        // Runs on every path, including failure, so no cell keeps showing a row from the cleared
        // list.
        notifyDataSetChanged();
    }


    private final class ImageClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DbModel data = (DbModel) v.getTag();
            mBorderFragment.selectedStickerItem(data);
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

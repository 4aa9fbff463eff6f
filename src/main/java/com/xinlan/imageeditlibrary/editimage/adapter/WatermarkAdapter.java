/*
 * Supplies a RecyclerView strip of watermark images for WatermarkFragment. Position 0 is a fixed
 * "more" icon that calls showPop, and each later position shows one PhotoList row of type 1 for
 * the current user. addStickerImages reloads those rows from the database and refreshes the strip.
 * A row comes from a local file or from the image server through Picasso, depending on its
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
import com.xinlan.imageeditlibrary.editimage.fragment.WatermarkFragment;
import com.xinlan.imageeditlibrary.editimage.utils.CommonUtils;
import com.xinlan.imageeditlibrary.editimage.utils.SqlUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

public class WatermarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public DisplayImageOptions imageOption = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.yd_image_tx).build();


    private List<DbModel> pathList = new ArrayList<>();
    private ImageClick mImageClick = new ImageClick();
    private WatermarkFragment mWatermarkFragment;

    public int getItemCount() {
        // Rows plus the icon cell at position 0, so an empty query still leaves one cell.
        return pathList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type serves all cells, so a recycled holder can come back as the icon or any
        // row, and every bind resets the image and listener.
        return 1;
    }


    public WatermarkAdapter(WatermarkFragment fragment) {
        this.mWatermarkFragment = fragment;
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
        Picasso.with(mWatermarkFragment.getContext()).cancelRequest(imageHoler.image);
        if (position == 0) {
            //第0项点击弹出窗口
            imageHoler.image.setImageBitmap(BitmapFactory.decodeResource(mWatermarkFragment.getResources(), R.mipmap.more_icon));
            imageHoler.image.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mWatermarkFragment.showPop();
                        }
                    }
            );
        } else {
            // Offset by one for the icon; position 1 shows pathList[0].
            DbModel path = pathList.get(position - 1);

            if (path.getBoolean("isLocation")) {//先判断是否在本地
                // If decoding runs out of memory, the cell is left empty rather than keep the image
                // of a recycled holder's earlier row.
                try {
                    imageHoler.image.setImageBitmap(BitmapFactory.decodeFile(path.getString("path")));
                } catch (OutOfMemoryError outOfMemoryError) {
                    imageHoler.image.setImageBitmap(null);
                }
            } else {
                // Remote rows append their path to the server base and are scaled to fit inside a
                // 120dp square, converted to pixels.
                Picasso.with(mWatermarkFragment.getContext())
                        .load("http://images.example:8080/13/" + path.getString("path"))
                        .resize(CommonUtils.dip2px(mWatermarkFragment.getContext(), 120), CommonUtils.dip2px(mWatermarkFragment.getContext(), 120))
                        .centerInside().into(imageHoler.image);
            }
            // ImageClick reads the row from this tag, so tag and listener are set together.
            imageHoler.image.setTag(path);
            imageHoler.image.setOnClickListener(mImageClick);
        }
    }


    /**
     * Clears the rows, queries the user's type 1 rows, and keeps the returned list only when it is
     * non-empty. A DbException is printed and leaves just the icon cell.
     */
    public void addStickerImages(String folderPath) {
        pathList.clear();

        SqlInfo sqlInfo = new SqlInfo();
        sqlInfo.setSql("select * from PhotoList where type = 1 and userId = ?");
        // The user id comes from the "flag" preferences, with an empty string when none is stored.
        sqlInfo.addBindArg(new KeyValue("userId", mWatermarkFragment.getActivity().getSharedPreferences("flag", 0).getString("id", "")));
        List<DbModel> model = null;
        try {
            model = SqlUtil.db.findDbModelAll(sqlInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (model != null && model.size() > 0) {
            pathList = model;
        }

        // Reached on both success and failure, so the strip matches the list as it now stands.
        notifyDataSetChanged();
    }


    private final class ImageClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only row cells carry this listener, each with its DbModel tag, so the cast holds.
            DbModel data = (DbModel) v.getTag();
            mWatermarkFragment.selectedStickerItem(data);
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

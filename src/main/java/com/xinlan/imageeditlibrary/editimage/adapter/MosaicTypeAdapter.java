/*
 * Shows a fixed set of mosaic style icons, given as drawable resource ids, in a RecyclerView for
 * MosaicFragment. Each cell decodes its resource and, when tapped, passes its index in the array
 * to selectedStickerItem through one shared listener.
 */
package com.xinlan.imageeditlibrary.editimage.adapter;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fragment.MosaicFragment;

public class MosaicTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ImageClick mImageClick = new ImageClick();
    /**
     * Drawable resource ids in display order. The array must be non-null, since getItemCount reads
     * its length.
     */
    private int[] ids;
    private MosaicFragment mMosaicFragment;

    public int getItemCount() {
        return ids.length;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    public MosaicTypeAdapter(MosaicFragment fragment,int[] ids) {
        this.mMosaicFragment = fragment;
        this.ids = ids;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.view_border_type_item, parent, false);
        return new ImageHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageHolder imageHoler = (ImageHolder) holder;
        // There is no header cell here, so positions map straight onto ids.
        imageHoler.image.setImageBitmap(BitmapFactory.decodeResource(mMosaicFragment.getResources(), ids[position]));
        // The position is stored as a boxed Integer, which ImageClick unboxes; tapping index 2
        // passes 2.
        imageHoler.image.setTag(position);
        // Reassigned on every bind because cells are recycled.
        imageHoler.image.setOnClickListener(mImageClick);
    }


    private final class ImageClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int data = (int)v.getTag();
            mMosaicFragment.selectedStickerItem(data);
        }
    }


    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.icon);
        }

    }
}

/*
 * Holds the file paths of one folder in memory and shows them after a fixed first cell.
 * addStickerImages refills the list and notifies the view, so the count is paths.size() + 1 and
 * position p > 0 shows paths[p - 1]. Clicks go back to the owning QRcodeFragment: the first cell
 * calls showQrcodePop, and every other cell passes its path to selectedStickerItem.
 */
package com.xinlan.imageeditlibrary.editimage.adapter;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.fragment.QRcodeFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The QR panel's list: first the cell that makes a new code, then each code picture kept in the folder.
 */
public class QrcodeAdapter extends RecyclerView.Adapter<QrcodeAdapter.ImageHolder> {
    private final QRcodeFragment fragment;
    private final List<String> paths = new ArrayList<>();

    public QrcodeAdapter(QRcodeFragment fragment) {
        this.fragment = fragment;
    }

    /** The code pictures in the folder, newest first. */
    public void addStickerImages(String folder) {
        // Clearing first means each call replaces the list instead of adding to it.
        paths.clear();
        // listFiles returns null when the folder is missing or not a directory, which leaves only
        // the first cell.
        File[] files = new File(folder).listFiles();
        if (files != null) {
            for (File file : files) {
                // Each file is put at the front, so the list is listFiles' order reversed.
                paths.add(0, file.getAbsolutePath());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra one is the make-a-code cell, so an empty folder still shows 1 item.
        return paths.size() + 1;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        // Holders are recycled, so every bind sets both the image and the listener again,
        // replacing what an earlier position left.
        if (position == 0) {
            holder.image.setImageResource(R.mipmap.more_icon);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.showQrcodePop();
                }
            });
        } else {
            // Position 0 is the extra cell, so entries are offset by one.
            final String path = paths.get(position - 1);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A sample size of 4 decodes a quarter of the width and height, e.g. a 400x400 code
            // becomes 100x100; this happens on each bind.
            opt.inSampleSize = 4;
            holder.image.setImageBitmap(BitmapFactory.decodeFile(path, opt));
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.selectedStickerItem(path);
                }
            });
        }
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}

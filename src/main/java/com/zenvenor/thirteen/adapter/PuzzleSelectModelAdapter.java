/*
 * Shows one square icon per drawable id in a RecyclerView and reports taps to the listener set by
 * setRvItemClickListener. The icons are plain ImageViews built in code. Each bind sets the icon's
 * image and a new click handler that reads the holder's position at tap time.
 */
package com.zenvenor.thirteen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvenor.thirteen.inter.RvItemClickListener;
import com.zenvenor.thirteen.util.DensityUtil;

import java.util.List;

/**
 * The strip of collage templates: one icon each; a tap chooses the template.
 */
public class PuzzleSelectModelAdapter extends RecyclerView.Adapter<PuzzleSelectModelAdapter.ViewHolder> {
    private Context mContext;
    private List<Integer> mipmapIds;
    /**
     * May stay null, in which case taps are ignored.
     */
    private RvItemClickListener listener;

    public PuzzleSelectModelAdapter(Context context, List<Integer> mipmapIds) {
        mContext = context;
        this.mipmapIds = mipmapIds;
    }

    public void setRvItemClickListener(RvItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView icon = new ImageView(mContext);
        // The 64 is passed through DensityUtil.dip2px, and the margins are an eighth of the
        // result, integer divided: a size of 128 px leaves 16 px on each side.
        int size = DensityUtil.dip2px(mContext, 64);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        icon.setLayoutParams(params);
        return new ViewHolder(icon);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(mipmapIds.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition gives the item's position when tapped rather than when
                    // bound, so it stays right after inserts or removals above it; during a
                    // pending layout it can be RecyclerView.NO_POSITION.
                    listener.onItemSubViewClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mipmapIds.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Lays out up to nine photos in rows of three, each row split into equal-width cells 100 dp tall,
 * and loads each image by URL through Universal Image Loader; every call clears and rebuilds the
 * rows.
 */
package com.zenvenor.thirteen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvenor.thirteen.util.DensityUtil;

import java.util.List;

/**
 * A post's photos, up to nine, three to a row.
 */
public class NineGridTestLayout extends LinearLayout {

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setUrlList(List<String> urls) {
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < urls.size() && i < 9; i++) {
            // A new row starts at indexes 0, 3 and 6, so five photos give a row of three and a row
            // of two. Index 0 always creates a row, so row is set before it is used.
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            ImageView photo = new ImageView(getContext());
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(0, DensityUtil.dip2px(getContext(), 100), 1);
            params.setMargins(2, 2, 2, 2);
            row.addView(photo, params);
            ImageLoader.getInstance().displayImage("http://media.example:8080/13" + urls.get(i), photo);
        }
    }
}

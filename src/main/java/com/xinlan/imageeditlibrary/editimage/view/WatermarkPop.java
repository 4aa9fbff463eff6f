/*
 * Builds a full-width popup from the watermark_pop layout, with two buttons that share the
 * caller's click listener, so the listener must tell them apart by view. The first button's label
 * comes from btnText. The popup is focusable and animated with R.style.Animation.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.xinlan.imageeditlibrary.R;

public class WatermarkPop extends PopupWindow {
    private View mView;
    public Button button1;
    public Button button2;

    public WatermarkPop(Activity context, View.OnClickListener itemsOnClick, String btnText) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.watermark_pop, null);
        button1 = (Button)mView.findViewById(R.id.story);
        button2 = (Button)mView.findViewById(R.id.mywatermark);
        button1.setText(btnText);
        button1.setOnClickListener(itemsOnClick);
        button2.setOnClickListener(itemsOnClick);
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.Animation);
        // The ARGB value gives black with partial alpha as the popup background.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
    }
}

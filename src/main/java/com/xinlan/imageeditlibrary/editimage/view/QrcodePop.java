package com.xinlan.imageeditlibrary.editimage.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.xinlan.imageeditlibrary.R;

/**
 * The QR panel's choice of a new code: a WeChat code, a web address, or a picture of a code.
 */
public class QrcodePop extends PopupWindow {

    public QrcodePop(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        // With no parent, the root's own layout width and height are not applied. The popup's size
        // is set below.
        View view = context.getLayoutInflater().inflate(R.layout.qrcode_pop, null);
        // All three items share one listener, which has to tell them apart by id.
        view.findViewById(R.id.wchat).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.album).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.web).setOnClickListener(itemsOnClick);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable makes the popup take the keys and touches while it shows.
        setFocusable(true);
        // The background is black at alpha 0xB0, about 69%.
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
    }
}

package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;

/**
 * The editor's waiting dialog, as the app's.
 */
public class LoadingDialog extends com.zenvenor.thirteen.view.LoadingDialog {

    /**
     * The arguments are passed on unchanged to the app's dialog.
     */
    public LoadingDialog(Context context, String msg) {
        super(context, msg);
    }
}

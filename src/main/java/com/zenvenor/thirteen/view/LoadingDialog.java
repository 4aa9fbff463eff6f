/*
 * Wraps a ProgressDialog that shows a fixed message; show and close pass straight through to it.
 */
package com.zenvenor.thirteen.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A waiting dialog with its message.
 */
public class LoadingDialog {
    private final ProgressDialog dialog;

    public LoadingDialog(Context context, String msg) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // A touch outside the dialog does not dismiss it, so close() or the back key ends it.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        dialog.show();
    }

    public void close() {
        dialog.dismiss();
    }
}

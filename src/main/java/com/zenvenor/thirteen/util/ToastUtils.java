package com.zenvenor.thirteen.util;

import android.widget.Toast;

import org.xutils.x;

public class ToastUtils {

    public static void showToast(String msg) {
        // Uses the application context, so callers need no Activity and can toast from any screen.
        Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
    }

    /** The message for a request that failed on the way. */
    public static void HttpErrorHint() {
        showToast("网络异常，请稍后重试");
    }
}

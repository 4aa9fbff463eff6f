/*
 * Static helpers shared by the screens: building a server request that carries its JSON in one
 * body field, checking phone numbers and passwords, looking up installed packages and the app's
 * version name, converting sizes, scaling bitmaps, formatting times, and building a retry-or-exit
 * dialog that reports the choice as a Handler message. No state is kept between calls.
 */
package com.zenvenor.thirteen.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.zenvenor.thirteen.view.AlertDialog;

import org.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Tool {

    /**
     * The one place that builds a request to the server: the JSON travels in the body parameter "data".
     */
    public static RequestParams getParams(String data, Context context, String url) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("data", data);
        return params;
    }

    /** 手机号: 11 位, 1 开头 */
    public static boolean isPhoneNum(String phone) {
        // The whole string must match, so a valid number is exactly 11 digits: 1, then 3 to 9,
        // then nine more. "13900139000" passes and "12900139000" fails.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** 密码为6-20数字字母组合 */
    public static boolean isPwd(String pwd) {
        // Only ASCII letters and digits are allowed, 6 to 20 of them; both kinds are not required,
        // so "123456" passes.
        return pwd != null && pwd.matches("[A-Za-z0-9]{6,20}");
    }

    /** 是否安装了微信客户端 */
    public static boolean isWeixinAvilible(Context context) {
        // Flag 0 asks for the package list without extra data; the loop compares each package name
        // with the WeChat client's.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if ("com.tencent.mm".equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    /** 当前版本名, 用在安装包的名字里 */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails the result is an empty string, never null.
            return "";
        }
    }

    /** 窗口宽度(px) */
    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, int dp) {
        return DensityUtil.dip2px(context, dp);
    }

    /** No network: a dialog whose "重试" sends retryWhat to the handler, and "退出" exitWhat. */
    public static void createNetDialog(Context context, final Handler handler, final int retryWhat, final int exitWhat) {
        // Each button dismisses the dialog before posting its what code to the handler.
        final AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle("网络连接失败");
        dialog.setMessage("请检查网络后重试");
        dialog.setPositiveButton("重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(retryWhat);
            }
        });
        dialog.setNegativeButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(exitWhat);
            }
        });
    }

    /** 屏幕宽度(px) */
    public static int getScreenWidth(Activity activity) {
        return getWindowWidth(activity);
    }

    /** dp → px */
    public static int Dp2Px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    /** The bitmap scaled to that width, keeping its shape. */
    public static Bitmap zoomImg(Bitmap bitmap, int newWidth) {
        // The height comes from integer division and is raised to at least 1. For example, 400 ×
        // 300 scaled to width 200 gives 300 × 200 / 400 = 150, and a 1000 × 1 strip scaled to
        // width 10 gives 0, which becomes 1.
        return resizeImage(bitmap, newWidth, Math.max(1, bitmap.getHeight() * newWidth / bitmap.getWidth()));
    }

    /** The bitmap scaled to width × height. */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A time (milliseconds) as 年-月-日 时:分. */
    public static String getDateToString(long time) {
        // The fixed locale keeps the digits Western; the time zone is the device default.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}

package com.zenvenor.thirteen.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.Toast;

import com.zenvenor.thirteen.ThirteenApplication;
import com.zenvenor.thirteen.bean.User;

import org.xutils.ex.DbException;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the poster and collage screens: the logged-in user, the folder of saved pictures, bitmaps.
 */
public class PuzzleUtils {
    /** 保存拼图和海报的文件夹 */
    public static final String PUZZLE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/puzzleImages/";

    /** Templates bought, collected and uncollected in this run; they count over the server's flags. */
    public static List<String> buyPosterIdList = new ArrayList<>();
    /**
     * Static, so they live only as long as the process and are shared by every screen; a new run
     * starts with them empty.
     */
    public static List<String> collectPosterIdList = new ArrayList<>();
    public static List<String> noCollectPosterIdList = new ArrayList<>();

    /** 是否已登录 */
    public static boolean isLogin(Context context) {
        // The default 2 means not logged in; only a stored 1 counts.
        return context.getSharedPreferences("flag", Context.MODE_PRIVATE).getInt("isLogin", 2) == 1;
    }

    /** 是否已登录 (as isLogin) */
    public static boolean isLoginProcess(Context context) {
        return isLogin(context);
    }

    /** 登录用户的 id */
    public static String getUserId(Context context) {
        // Gives "" when no id is stored.
        return context.getSharedPreferences("flag", Context.MODE_PRIVATE).getString("id", "");
    }

    /** 登录用户的 id (as getUserId) */
    public static String getUserIdByShare(Context context) {
        return getUserId(context);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private static User user(Context context) {
        try {
            // Reads only the first User row; a DbException gives null, which the callers below
            // take as not a member.
            return x.getDb(((ThirteenApplication) context.getApplicationContext()).getDaoConfig()).findFirst(User.class);
        } catch (DbException e) {
            return null;
        }
    }

    /** 是否会员 */
    public static boolean isMember(Context context) {
        User user = user(context);
        // No stored user counts as not a member.
        return user != null && user.getIsMember();
    }

    /** 会员是否还有剩余天数 */
    public static boolean findMemberDay(Context context) {
        User user = user(context);
        // Only a positive day count counts; 0 or less gives false.
        return user != null && user.getMemberDay() > 0;
    }

    /** The largest power of two that keeps the decoded picture at least reqWidth × reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Stays 1 when the picture already fits within the request.
        int inSampleSize = 1;
        // Doubles while the next size still covers the request: 4000 × 3000 asked as 1000 × 700
        // gives 4 (1000 × 750); 8 would give 500 × 375.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** 视频的第一帧 */
    public static Bitmap getVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Time 0, in microseconds; null comes back when no frame can be had.
            return retriever.getFrameAtTime(0);
        } finally {
            try {
                // release declares IOException from API 29 on, hence the catch.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Saves the bitmap as PUZZLE_PATH/<millis>.jpg and returns its path; null if it can't be saved. */
    public static String saveBitmap(Bitmap bitmap, long millis) {
        try {
            // saveBitmapJPG never uses its context, so null is passed.
            return FileUtil.saveBitmapJPG(null, String.valueOf(millis), bitmap).getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Logs the memory the app's heap uses, at that place. */
    public static void getAppMemory(String tag, String where) {
        Runtime runtime = Runtime.getRuntime();
        // Heap in use is total minus free, in KB.
        PuzzleLogUtils.info(tag, where + " used " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB");
    }

    /** Logs the memory the device has free, at that place. */
    public static void getAvailMemory(String tag, Context context, String where) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        PuzzleLogUtils.info(tag, where + " available " + info.availMem / 1024 + " KB");
    }

    /** Bytes the bitmap's pixels take. */
    public static int getBitmapSize(Bitmap bitmap) {
        // width × height × bytes per pixel: 1000 × 1000 in ARGB_8888 is 4,000,000.
        return bitmap.getByteCount();
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already-recycled bitmaps are skipped, so a second call does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** The largest power of two that keeps a picWidth × picHeight picture at least showWidth × showHeight. */
    public static int caculateSampleSize(int picWidth, int picHeight, int showWidth, int showHeight) {
        // A fresh Options carrying only the two sizes, since calculateInSampleSize reads nothing
        // else.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = picWidth;
        options.outHeight = picHeight;
        return calculateInSampleSize(options, showWidth, showHeight);
    }

    /** The bitmap scaled down, keeping its shape, until its pixels take at most 1 MB. */
    public static Bitmap imageZoom(Bitmap bitmap) {
        // Pixels grow with the square of the side, hence the root: a 4 MB bitmap gives 0.5,
        // halving each side.
        double ratio = Math.sqrt(1024.0 * 1024 / getBitmapSize(bitmap));
        // At or under 1 MB the same bitmap comes back, not a copy.
        if (ratio >= 1) {
            return bitmap;
        }
        // A new bitmap is made; the input is not recycled here.
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio), true);
    }
}

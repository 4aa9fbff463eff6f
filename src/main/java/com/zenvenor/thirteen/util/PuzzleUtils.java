package com.zenvenor.thirteen.util;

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
    public static List<String> collectPosterIdList = new ArrayList<>();
    public static List<String> noCollectPosterIdList = new ArrayList<>();

    /** 是否已登录 */
    public static boolean isLogin(Context context) {
        return context.getSharedPreferences("flag", Context.MODE_PRIVATE).getInt("isLogin", 2) == 1;
    }

    /** 是否已登录 (as isLogin) */
    public static boolean isLoginProcess(Context context) {
        return isLogin(context);
    }

    /** 登录用户的 id */
    public static String getUserId(Context context) {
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
            return x.getDb(((ThirteenApplication) context.getApplicationContext()).getDaoConfig()).findFirst(User.class);
        } catch (DbException e) {
            return null;
        }
    }

    /** 是否会员 */
    public static boolean isMember(Context context) {
        User user = user(context);
        return user != null && user.getIsMember();
    }

    /** 会员是否还有剩余天数 */
    public static boolean findMemberDay(Context context) {
        User user = user(context);
        return user != null && user.getMemberDay() > 0;
    }

    /** The largest power of two that keeps the decoded picture at least reqWidth × reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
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
            return retriever.getFrameAtTime(0);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Saves the bitmap as PUZZLE_PATH/<millis>.jpg and returns its path; null if it can't be saved. */
    public static String saveBitmap(Bitmap bitmap, long millis) {
        try {
            return FileUtil.saveBitmapJPG(null, String.valueOf(millis), bitmap).getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

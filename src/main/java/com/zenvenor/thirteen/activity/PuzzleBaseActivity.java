/*
 * Base activity shared by the puzzle screens. On create it sets context, a Gson instance and the
 * stored user id, and it requests both external storage permissions if either one is missing.
 * Subclasses call its helpers to wire a title back button, show toasts from any thread, open a
 * loading dialog, confirm discarding edits, or prepare a horizontal progress dialog. They compare
 * server ret codes against SUCCESS_RET.
 */
package com.zenvenor.thirteen.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

public class PuzzleBaseActivity extends AppCompatActivity {
    /**
     * Shared message text for a network error.
     */
    public static final String erorStr = "网络异常，请稍后重试。";
    public ProgressDialog waitingDialog;
    /**
     * Subclasses compare the ret field of parsed server replies with this value.
     */
    public final int SUCCESS_RET = 1;
    public final int FAIL_RET = 0;
    public ProgressDialog dialog;
    public Gson gson;
    public Context context;
    /**
     * Read from the "flag" preferences under key "id"; it is the empty string when nothing is
     * stored.
     */
    public String userId;
    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    public TextView titleTv,titleSaveTv,titleMarkTv;
    public ImageButton titleBackIb;
    public RelativeLayout titleTopGroupLay;
    public ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        gson = new Gson();
        userId = getSharedPreferences("flag", MODE_PRIVATE).getString("id", "");
        // If either permission is missing, both are requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * 初始化标题
     */
    public void initTitle(final Activity act, TextView tv, String title, ImageButton back) {
        // The text is set only when both tv and title are non-null, but back must never be null
        // because its listener is set unconditionally.
        if (tv != null && title != null)
            tv.setText(title);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                act.finish();
            }
        });
    }

    /**
     * 显示提示信息
     */
    public void showToast(final Context context, final String s) {
        // Posting through runOnUiThread lets network callbacks call this directly; on the UI
        // thread the toast is shown at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 显示等待加载对话框
     */
    public void showWaitingDialog(Context context) {
        // Each call builds a new dialog and overwrites the field; the back key can cancel it, but
        // touching outside cannot.
        waitingDialog = new ProgressDialog(context);
        waitingDialog.setTitle(null);
        waitingDialog.setMessage("正在加载...");
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(true);
        waitingDialog.show();
    }


    /**
     * 显示正常的消息框
     */
    public void showNormalDialog(final Context context) {
        // The positive button casts context to Activity and finishes it, so the argument must be
        // an Activity.
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setMessage("确定要放弃此次编辑吗?");
        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity act = (Activity) context;
                act.finish();
            }
        });
        normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        normalDialog.show();
    }

    /**
     * 初始化进度条
     */
    public void initProgress() {
        // Only configures a 0 to 100 horizontal dialog; the caller has to show it and update its
        // progress.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(null);
        dialog.setMessage("正在生成视频");
        dialog.setIcon(null);
        dialog.setMax(100);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setProgress(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // Only the first result is checked, which belongs to the read permission; a denial
            // shows a long toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(this,"文件读写授权失败！",Toast.LENGTH_LONG).show();
            }
        }
    }

}

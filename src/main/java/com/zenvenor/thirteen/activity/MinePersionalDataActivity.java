/*
 * A settings screen for the signed-in user's profile. It shows the profile data it was started
 * with, and from there the user can change the avatar, open the nickname, password and phone
 * screens, link a QQ or WeChat account, or log out. QQ and WeChat linking, avatar upload and
 * logout each start an async xUtils HTTP call, and its callback writes the result back to the
 * views, the local xUtils User table and the "flag" SharedPreferences. An avatar change runs as a
 * chain: album result, then the saved file, then a multipart upload, then a profile edit, then a
 * database update, then an EventBus post of the User. The same User event also comes back to this
 * activity's own subscriber, which refreshes the name and phone labels.
 */
package com.zenvenor.thirteen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.ThirteenApplication;
import com.zenvenor.thirteen.bean.UpLoadPic;
import com.zenvenor.thirteen.bean.User;
import com.zenvenor.thirteen.util.HeadUtils;
import com.zenvenor.thirteen.util.PuzzleUtils;
import com.zenvenor.thirteen.util.Tool;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tencent.tauth.Tencent;
import com.xinlan.imageeditlibrary.editimage.AlbumSelectActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Views and data are set up through the base class hooks initView, initData, setListener and
 * setData. The screen registers with EventBus in onCreate and unregisters in onDestroy, so
 * onReceiveName only gets User events while the activity is alive.
 */
public class MinePersionalDataActivity extends ThirteenBaseActiviyt implements View.OnClickListener {
    private ImageView mImageViewBack;
    private TextView mTextViewTitle;
    private Tencent mTencent;
    private ImageView mImageViewHead;
    private TextView mTextViewName;
    private TextView mTextViewupdataPwd;
    private TextView mTextViewBangdingQQ;
    private TextView mTextVieBangdingWeixin;
    private TextView mTextViewBangdingPhone;
    private RelativeLayout mRelativeLayout;
    private ImageView mImageViewUnlogin;
    /**
     * Shared by loadData and the logout request, so each new call overwrites the handle and
     * onDestroy can only cancel the latest of those two.
     */
    private Callback.Cancelable mPostCancleable;
    private Callback.Cancelable mPostCancleableUpPic;
    private Callback.Cancelable mPostCancleableUpDataPic;
    /**
     * Cached copy of the last value read by isLogin(); 1 means logged in, the preference default
     * is 2, and logout writes 0.
     */
    private int isLogin;
    private User user;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Guards against starting a second QQ or WeChat authorization while one is pending; both
     * platforms share it, and every listener callback resets it to false.
     */
    private boolean isClick;
    /**
     * Gets one entry for each successful avatar upload and is never read back within this class.
     */
    private List<UpLoadPic> mListUrl = new ArrayList<>();
    DbManager mDbManager;
    String  url;
    /**
     * Crop output target used by startPhotoZoom.
     */
    private Uri imageUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath()
            + "head.png");// 创建Uri
    /**
     * The values 0 and 1 match the item indexes of the picture dialog, so the clicked index is
     * passed straight through as the request code.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;

    /**
     * Static, so the last camera or crop Uri is shared by every instance of this activity.
     */
    protected static Uri tempUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(1);
        setContentView(R.layout.activity_mine_persional_data);
        EventBus.getDefault().register(this);
        // Opens the app-wide xUtils database from the application's DaoConfig; every User read and
        // write in this class goes through this manager, except logout, which opens its own.
        mDbManager = x.getDb(((ThirteenApplication) getApplicationContext()).getDaoConfig());

    }

    /**
     * Needs initView to have run first, because each listener goes on a view found there; a view
     * left null would throw here.
     */
    @Override
    protected void setListener() {
        mImageViewBack.setOnClickListener(this);
        mTextViewName.setOnClickListener(this);
        mTextViewupdataPwd.setOnClickListener(this);
        mTextViewBangdingQQ.setOnClickListener(this);
        mTextVieBangdingWeixin.setOnClickListener(this);
        mImageViewHead.setOnClickListener(this);
        mRelativeLayout.setOnClickListener(this);
        mImageViewUnlogin.setOnClickListener(this);
    }

    /**
     * Every field comes from the starting Intent's extras, not from the database, and the method
     * does nothing unless isLogin() returns 1.
     */
    @Override
    protected void setData() {
        mTextViewTitle.setText(R.string.mine_persion_data);
        // An empty or missing nickname shows the "未设置" (not set) label instead.
        if (isLogin() == 1) {
            if (TextUtils.isEmpty(getIntent().getStringExtra("nikename"))) {
                mTextViewName.setText("未设置");
            } else {
                mTextViewName.setText(getIntent().getStringExtra("nikename") + "");
            }
            // Only a missing extra counts as unbound and turns red; an empty phone string is shown
            // as it is.
            if (getIntent().getStringExtra("phone") == null) {
                mTextViewBangdingPhone.setText("未绑定");
                mTextViewBangdingPhone.setTextColor(getResources().getColor(R.color.red));
            } else {
                mTextViewBangdingPhone.setText(getIntent().getStringExtra("phone"));
            }
            // The extra holds a path relative to the server, so it is joined to the server base;
            // Picasso falls back to default_head if the load fails, and the logo shows when there
            // is no path at all.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("headImg"))) {
                Picasso.with(this).load("http://app.photoedit.example:8080/13" + getIntent().getStringExtra("headImg")).error(R.mipmap.default_head).into(mImageViewHead);
            } else {
                mImageViewHead.setImageResource(R.mipmap.logo);
            }
            // The text of these labels also serves as the link state: onClick compares it with
            // "已绑定" (bound) to decide whether to start a new authorization.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("qqOpenId"))) {
                mTextViewBangdingQQ.setText("已绑定");
            } else {
                mTextViewBangdingQQ.setText("未绑定");
                mTextViewBangdingQQ.setTextColor(getResources().getColor(R.color.red));
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("wxOpenId"))) {
                mTextVieBangdingWeixin.setText("已绑定");
            } else {
                mTextVieBangdingWeixin.setText("未绑定");
                mTextVieBangdingWeixin.setTextColor(getResources().getColor(R.color.red));
            }


        }
    }

    @Override
    protected void initData() {
        // The "flag" preferences hold the login state and the user id that every request in this
        // class sends; the editor is kept for the logout path, which clears them.
        mSharedPreferences = getSharedPreferences("flag", 0);
        mEditor = mSharedPreferences.edit();

    }

    @Override
    protected void initView() {
        mImageViewBack = (ImageView) findViewById(R.id.iv_left);
        mTextViewTitle = (TextView) findViewById(R.id.tv_title);
        mImageViewHead = (ImageView) findViewById(R.id.iv_persiondata_touxiang);
        mTextViewName = (TextView) findViewById(R.id.tv_persondata_nicheng);
        mTextViewupdataPwd = (TextView) findViewById(R.id.tv_persondata_updatapwd);
        mTextViewBangdingQQ = (TextView) findViewById(R.id.tv_persondata_bangdingqq);
        mTextVieBangdingWeixin = (TextView) findViewById(R.id.tv_persondata_bangdingweixin);
        mTextViewBangdingPhone = (TextView) findViewById(R.id.tv_persondata_bangdingphone);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_persondata_bangdingphone);
        mImageViewUnlogin = (ImageView) findViewById(R.id.iv_persondata_unlogin);
        // The logout button is visible only for a logged-in user, and its click handler checks the
        // login state again.
        if (isLogin() == 1) {
            mImageViewUnlogin.setVisibility(View.VISIBLE);
        } else {
            mImageViewUnlogin.setVisibility(View.GONE);
        }


    }

    /**
     * All clickable views come through here by id; the link and logout branches work
     * asynchronously and finish their job in callbacks, not in this method.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            // The avatar click opens the album picker under the TAKE_PICTURE request code, and
            // onActivityResult checks for that same code to read the chosen file path.
            case R.id.iv_persiondata_touxiang:


                Intent albumIntent = new Intent();

                albumIntent.setClass(this, AlbumSelectActivity.class);
                startActivityForResult(albumIntent, TAKE_PICTURE);
                break;
            case R.id.tv_persondata_nicheng:
                Intent intent = new Intent(this, MineUpdataNameActivity.class);
                intent.putExtra("name", mTextViewName.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.tv_persondata_updatapwd:

                Intent intentUpdataPwd = new Intent(this, MainUpdataPwdActivity.class);
                startActivity(intentUpdataPwd);

                break;
            case R.id.tv_persondata_bangdingqq:
                // The label text decides whether the account is already linked, so setData and the
                // success callback both have to keep it as "已绑定" for this check to hold.
                if (mTextViewBangdingQQ.getText().toString().trim().equals("已绑定")) {
                    Toast.makeText(app, "您已经绑定QQ", Toast.LENGTH_SHORT).show();
                } else {
                    if (isClick) {
                        Toast.makeText(app, "您已经点过了，请稍后", Toast.LENGTH_SHORT).show();
                    } else {
                        isClick = true;

                        // Any stored authorization is removed and SSO is switched off so the user
                        // always goes through a fresh login; the showUser call after the listener
                        // then runs authorization and fetches the user profile, and the result
                        // reaches one of the three listener callbacks.
                        final Platform qq = ShareSDK.getPlatform(MinePersionalDataActivity.this, QQ.NAME);
                        if (qq.isValid()) {
                            qq.removeAccount();
                        }
                        // 关闭sso授权
                        qq.SSOSetting(false);
                        qq.setPlatformActionListener(new PlatformActionListener() {
                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                isClick = false;

                                // The platform's stored user id is used as the QQ open id and its
                                // user name as the nickname.
                                String qqOpenId = platform.getDb().getUserId();
                                String nameQQ = platform.getDb().getUserName();
                                Log.d("qqOpenId", platform.getDb().getUserId());
                                // The request body holds the id from preferences (an empty string
                                // if none is stored), the QQ open id, and the QQ user name under
                                // "nikename", so the server edit call gets that name as the
                                // profile nickname.
                                JSONObject jsonWeiXin = new JSONObject();
                                try {
                                    jsonWeiXin.put("id", getSharedPreferences("flag", 0).getString("id", ""));
                                    jsonWeiXin.put("qqOpenId", qqOpenId);
                                    jsonWeiXin.put("nikename", nameQQ);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The server call is fire-and-forget: the label and local record
                                // below are updated whatever the server answers.
                                loadData(jsonWeiXin.toString());

                                mTextViewBangdingQQ.setText("已绑定");
                                try {
                                    // The first stored User is read but not used; the update
                                    // applies to the row whose id matches the preference id, and
                                    // only the qqOpenId column is written.
                                    User user = mDbManager.findAll(User.class).get(0);
                                    String userId = user.getId();
                                    User user1 = mDbManager.findById(User.class, getSharedPreferences("flag", 0).getString("id", ""));
                                    user1.setQqOpenId(qqOpenId);
                                    mDbManager.update(user1, "qqOpenId");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(Platform platform, int i, Throwable throwable) {
                                isClick = false;
                                Toast.makeText(app, "绑定失败", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onCancel(Platform platform, int i) {
                                isClick = false;

                                Toast.makeText(app, "绑定取消", Toast.LENGTH_SHORT).show();

                            }

                        });
                        // authorize与showUser单独调用一个即可
                        qq.showUser(null);
                    }
                }
                break;
            case R.id.tv_persondata_bangdingweixin:
                // Linking only starts when Tool.isWeixinAvilible returns true; otherwise the else
                // branch shows a toast saying the WeChat client is not installed.
                if (Tool.isWeixinAvilible(this)) {
                    if (mTextVieBangdingWeixin.getText().toString().trim().equals("已绑定")) {
                        Toast.makeText(app, "您已经绑定微信", Toast.LENGTH_SHORT).show();
                    } else {
                        if (isClick) {
                            Toast.makeText(app, "您已经点过了，请稍后", Toast.LENGTH_SHORT).show();
                        } else {
                            isClick = true;

                            // Same flow as the QQ branch, with the WeChat platform and the
                            // wxOpenId key and column.
                            final Platform wechat = ShareSDK.getPlatform(MinePersionalDataActivity.this, Wechat.NAME);
                            if (wechat.isValid()) {
                                wechat.removeAccount();
                            }
                            // 关闭sso授权
                            wechat.SSOSetting(false);
                            wechat.setPlatformActionListener(new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    isClick = false;

                                    String openidWX = platform.getDb().getUserId();
                                    String nameWX = platform.getDb().getUserName();
                                    Log.d("openidWX", platform.getDb().getUserId());
                                    JSONObject jsonWeiXin = new JSONObject();
                                    try {
                                        jsonWeiXin.put("id", getSharedPreferences("flag", 0).getString("id", ""));
                                        jsonWeiXin.put("wxOpenId", openidWX);
                                        jsonWeiXin.put("nikename", nameWX);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Sends the WeChat open id and user name to the profile edit
                                    // endpoint through the shared mPostCancleable handle.
                                    loadData(jsonWeiXin.toString());

                                    mTextVieBangdingWeixin.setText("已绑定");
                                    try {
                                        User user = mDbManager.findAll(User.class).get(0);
                                        String userId = user.getId();
                                        // Looks up the local record by the id from preferences and
                                        // updates only its wxOpenId column.
                                        User user1 = mDbManager.findById(User.class, getSharedPreferences("flag", 0).getString("id", ""));
                                        user1.setWxOpenId(openidWX);
                                        mDbManager.update(user1, "wxOpenId");
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {
                                    isClick = false;
                                    Toast.makeText(app, "绑定失败", Toast.LENGTH_SHORT).show();

                                }

                                @Override
                                public void onCancel(Platform platform, int i) {
                                    isClick = false;

                                    Toast.makeText(app, "绑定取消", Toast.LENGTH_SHORT).show();

                                }

                            });
                            // authorize与showUser单独调用一个即可
                            wechat.showUser(null);
                        }
                    }
                } else {
                    Toast.makeText(this, "您还没有安装微信客户端", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_persondata_bangdingphone:
                startActivity(new Intent(this, BoundPhoneActivity.class));
                break;
            case R.id.iv_persondata_unlogin://退出

                // Logout runs only when logged in, and all local cleanup waits for the server's
                // success callback; on error, cancel or finish nothing happens, so the user stays
                // logged in.
                if (isLogin() == 1) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("userId", getSharedPreferences("flag", 0).getString("id", ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The exit request sends only the userId; the reply is parsed as UpLoadPic
                    // just to show its message.
                    mPostCancleable = x.http().post(Tool.getParams(json.toString(), this, "http://app.photoedit.example:8080/13/rest/appuser/exit.shtml"), new Callback.CacheCallback<String>() {
                        @Override
                        public void onSuccess(String result) {

                            Toast.makeText(MinePersionalDataActivity.this, new Gson().fromJson(result, UpLoadPic.class).getMsg(), Toast.LENGTH_SHORT).show();
                            // clear() removes every key in "flag", including the stored user id,
                            // and isLogin is then written as 0, so a logged-out user reads 0
                            // rather than the default 2.
                            mEditor.clear();
                            isLogin = 0;
                            mEditor.putInt("isLogin", isLogin);
                            mEditor.commit();
                            // The static poster id lists in PuzzleUtils hold per-user state, so
                            // they are emptied before another account can sign in.
                            PuzzleUtils.buyPosterIdList.clear();
                            PuzzleUtils.collectPosterIdList.clear();
                            PuzzleUtils.noCollectPosterIdList.clear();
                            // 删除本地保存的用户数据
                            DbManager dbManager=x.getDb(((ThirteenApplication) getApplicationContext()).getDaoConfig());
                            // Rows are removed first through the xUtils delete and then with a raw
                            // SQL delete on the same table.
                            try {
                                dbManager.delete(User.class);
                                dbManager.executeUpdateDelete("delete from User");
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // Closing the screen after cleanup returns the user to the previous
                            // screen.
                            finish();

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public boolean onCache(String result) {
                            return false;
                        }
                    });
                }
                break;
            default:
                break;
        }

    }

    /**
     * Posts a JSON string to the profile edit endpoint; Tool.getParams builds the request from the
     * body and address, and on success the server message is shown as a toast.
     */
    private void loadData(String data) {

        mPostCancleable = x.http().post(Tool.getParams(data, this, "http://app.photoedit.example:8080/13/rest/appuser/edit.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("QQ", result);
                Toast.makeText(app, new Gson().fromJson(result, UpLoadPic.class).getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });

    }


    /**
     * 选择图片对话框
     */
    protected void showChoosePicDialog() {
        // Offers two items whose indexes 0 and 1 are used as the request codes CHOOSE_PICTURE and
        // TAKE_PICTURE.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置头像");
        String[] items = {"选择本地照片", "拍照"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case CHOOSE_PICTURE:
                        Intent openAlbumIntent = new Intent(
                                Intent.ACTION_GET_CONTENT);
                        openAlbumIntent.setType("image/*");
                        startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                        break;
                    case TAKE_PICTURE:
                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes into a fixed image.jpg in external storage, so each
                        // capture replaces the previous one.
                        tempUri = Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "image.jpg"));
                        // 指定照片保存路径（SD卡），image.jpg为一个临时文件，每次拍照后这个图片都会被替换
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                tempUri);
                        startActivityForResult(openCameraIntent, TAKE_PICTURE);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Handles only the TAKE_PICTURE request with result code 1, which the album picker started
     * from the avatar click is expected to return; any other request or result code goes only to
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_PICTURE && resultCode == 1) {
            // The picker puts the chosen image's path in the "file_path" extra; the decoded bitmap
            // then starts the save and upload chain.
            Bitmap mBitmap = BitmapFactory.decodeFile(data.getExtras().getString("file_path"));
            setImageToView(mBitmap);
        }
    }


    /**
     * A null uri is only logged; the crop intent is still built and started with it.
     */
    protected void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        tempUri = uri;

        // Asks a crop activity for a 1:1 crop scaled to 150 by 150 pixels and saved as PNG.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // With return-data false the cropped image is written to imageUri instead of being
        // returned in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    /**
     * Returns null when the content resolver cannot open the uri, and also when the stream does
     * not decode.
     */
    public Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Hands the bitmap to uploadPic, which saves and uploads it.
     */
    protected void setImageToView(Bitmap data) {
        uploadPic(data);
    }

    /**
     * First step of the avatar chain: save locally, upload the file, then updataHead records the
     * returned path on the profile.
     */
    private void uploadPic(Bitmap bitmap) {

        // 保存图片到本地
        String imagePath = HeadUtils.savePhoto(bitmap, Environment.getExternalStorageDirectory().getAbsolutePath(), String
                .valueOf(System.currentTimeMillis()));
        Log.e("imagePath", imagePath + "");
        // HeadUtils.savePhoto stores the bitmap in the external storage root under the current
        // time in milliseconds, for example a bitmap saved at 1700000000000 ms gets that number as
        // its name; a null path skips the upload completely.
        if (imagePath != null) {
            // 拿着imagePath上传了
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("userId", getSharedPreferences("flag", 0).getString("id", ""));
                jsonObject.put("folder", "headImg");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The userId and the "headImg" folder go in as the JSON body, and the saved file is
            // added below as the "files" part of a multipart request.
            RequestParams params = Tool.getParams(jsonObject.toString(), this, "http://app.photoedit.example:8080/13/admin/addImage.shtml");
            // 设置是否以multipart/form-data的方式上传
            params.setMultipart(true);
            // 第二个参数的名字因服务器类型而异
            params.addBodyParameter("files", new File(imagePath));
            Log.d("params", params.toString());


            // 上传文件
            mPostCancleableUpPic = x.http().post(params, new Callback.ProgressCallback<String>() {
                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                }

                @Override
                public void onSuccess(final String result) {
                    // The upload reply is parsed as UpLoadPic, and its data field is the server
                    // path of the stored image that the profile edit needs.
                    UpLoadPic upLoadPic = new Gson().fromJson(result, UpLoadPic.class);
                    mListUrl.add(upLoadPic);
                    updataHead(upLoadPic.getData());

                }

                // Upload failures only show a toast; the profile and local record stay unchanged.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    Toast.makeText(MinePersionalDataActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                }
            });
        }

    }

    /**
     * Saves the uploaded image path as the user's headImg on the server; only after success does
     * it show the new avatar, update the local User row and post that User on EventBus.
     */
    public void updataHead(final String url) {
        JSONObject jsonHead = new JSONObject();
        try {
            jsonHead.put("id", getSharedPreferences("flag", 0).getString("id", ""));
            jsonHead.put("headImg", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Writes to mPostCancleableUpDataPic, so onDestroy can cancel this request apart from the
        // upload and the shared handle.
        mPostCancleableUpDataPic = x.http().post(Tool.getParams(jsonHead.toString(), this, "http://app.photoedit.example:8080/13/rest/appuser/edit.shtml"), new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Toast.makeText(MinePersionalDataActivity.this, new Gson().fromJson(result, UpLoadPic.class).getMsg(), Toast.LENGTH_SHORT).show();
                // The path is relative, so it is joined to the same server base used in setData.
                Picasso.with(app).load("http://app.photoedit.example:8080/13" + url).into(mImageViewHead);
                try {
                    // findAll(...).get(0) needs at least one stored User; the row updated is the
                    // one whose id matches the preference id.
                    User user1 = mDbManager.findAll(User.class).get(0);
                    String userId = user1.getId();
                    User user = mDbManager.findById(User.class, getSharedPreferences("flag", 0).getString("id", ""));
                    user.setHeadImg(url);
                    // Nickname, member flag, account and member days are copied from the first
                    // stored row onto the looked-up row before it is saved, so both agree on those
                    // fields.
                    user.setNikename(mDbManager.findAll(User.class).get(0).getNikename());
                    user.setIsMember(mDbManager.findAll(User.class).get(0).getIsMember());
                    user.setAccount(mDbManager.findAll(User.class).get(0).getAccount());
                    user.setMemberDay(mDbManager.findAll(User.class).get(0).getMemberDay());
                    // saveOrUpdate writes every column of the record, not just headImg.
                    mDbManager.saveOrUpdate(user);
                    // The posted User also reaches this activity's own onReceiveName, which resets
                    // the name and phone labels from it.
                    EventBus.getDefault().post(user);
                    Log.d("Gold", 0.0+"");
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MinePersionalDataActivity.this, "头像修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }


            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }


    /**
     * Reads the login flag from the "flag" preferences each time it is called and caches it in the
     * isLogin field; 1 means logged in and 2 is the default when nothing is stored.
     */
    private int isLogin() {
        isLogin = getSharedPreferences("flag", 0).getInt("isLogin", 2);
        return isLogin;
    }
    /**
     * Receives User events on the main thread, whether posted by updataHead here or by another
     * screen such as the nickname or phone editors that post a User.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    //priority优先级
    // threadMode: 代表将在哪个线程中调用该方法，
    //ThreadMode.MAIN：订阅者方法直接在主线程调用
    public void onReceiveName(final User user) {
        Log.d("usernikename",user.getNikename()+"收到了");
        // The phone is joined to an empty string, so whatever getPhone() returns is turned into
        // text before it is set.
        mTextViewName.setText(user.getNikename());
        mTextViewBangdingPhone.setText(user.getPhone()+"");

    }
    /**
     * Unregistering first stops further User events from reaching views that are being torn down;
     * then each pending request that has not been cancelled yet is cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mPostCancleable != null && !mPostCancleable.isCancelled()) {
            mPostCancleable.cancel();
        }
        if (mPostCancleableUpDataPic != null && !mPostCancleableUpDataPic.isCancelled()) {
            mPostCancleableUpDataPic.cancel();
        }
        if (mPostCancleableUpPic != null && !mPostCancleableUpPic.isCancelled()) {
            mPostCancleableUpPic.cancel();
        }

    }


}

/*
 * Signs the user in with a phone number and password, or through WeChat or QQ authorization via
 * ShareSDK, then records the session locally. Phone login posts the credentials and push
 * registration id. On ret 1 it commits the login flag and user id to the "flag" preferences,
 * replaces the single stored User row, and closes the screen. The third-party paths first
 * authorize on the platform, then LoadData posts the open id and nickname to one shared endpoint
 * and does the same bookkeeping. isClick blocks a second third-party attempt until a platform or
 * network callback clears it. onDestroy cancels both request handles.
 */
package com.zenvenor.thirteen.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.ThirteenApplication;
import com.zenvenor.thirteen.bean.Person;
import com.zenvenor.thirteen.bean.User;
import com.zenvenor.thirteen.util.Tool;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 手机登录
 */
public class MinePhoneLoginActivity extends ThirteenBaseActiviyt implements View.OnClickListener {

    private ImageView mImageViewBack;
    private TextView mTextViewTitle;
    private TextView mTextViewRegest;
    private TextView mTextViewForgetPwd;
    private ImageView mImageViewlogin;
    private TextView mTextViewWeiXin;
    private TextView mTextViewQQ;
    private EditText mEditTextPhoneNum;
    private EditText mEditTextPhonePwd;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferencesUser;
    private SharedPreferences.Editor mEditorUser;
    /**
     * Set to 1 and written under "isLogin" after a successful login; no other value is assigned
     * here.
     */
    private int isLogin;
    /**
     * True while a third-party attempt is pending. It is cleared by the platform listeners'
     * onError/onCancel and by LoadData's onFinished.
     */
    private boolean isClick;
    // 数据储存
    private DbManager db;
    /**
     * Last parsed login response; each success callback overwrites it.
     */
    private Person person;
    /**
     * Handle of the phone-login request, cancelled in onDestroy.
     */
    private Callback.Cancelable mPostCancleablePhone;
    /**
     * Handle of the latest LoadData request; a new call replaces it, so only the most recent one
     * is cancelled in onDestroy.
     */
    private Callback.Cancelable mPostCancleableThried;
    private ProgressDialog progressDialog;
    private Tencent mTencent;
    /**
     * Only LoginListener writes this field; the QQ click handler declares a local of the same name
     * that shadows it.
     */
    public String openidQQ;

    /**
     * Status of the latest phone-login response. If parsing throws, it keeps the previous value,
     * which is 0 before any response.
     */
    int ret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_phone_login);
        // 数据初始化
        db = x.getDb(((ThirteenApplication) getApplicationContext()).getDaoConfig());
    }


    @Override
    protected void setListener() {
        // Uses the views assigned in initView, so initView must run first.
        mImageViewBack.setOnClickListener(this);
        mTextViewRegest.setOnClickListener(this);
        mTextViewForgetPwd.setOnClickListener(this);
        mImageViewlogin.setOnClickListener(this);
        mTextViewWeiXin.setOnClickListener(this);
        mTextViewQQ.setOnClickListener(this);

    }

    @Override
    protected void setData() {
        mTextViewTitle.setText(R.string.login);
        mTextViewRegest.setText(R.string.regist);
    }

    @Override
    protected void initData() {
        // 初始化 sharedPreference
        mSharedPreferences = getSharedPreferences("flag", MODE_PRIVATE);
        // One editor is shared by all paths. Values put in a third-party onComplete are only saved
        // when LoadData reaches its commit.
        mEditor = mSharedPreferences.edit();
        // The same dialog serves both third-party flows and is dismissed by their callbacks.
        progressDialog = new ProgressDialog(MinePhoneLoginActivity.this);

        progressDialog.setMessage("正在登录");


    }

    @Override
    protected void initView() {
        mImageViewBack = (ImageView) findViewById(R.id.iv_left);
        mTextViewTitle = (TextView) findViewById(R.id.tv_title);
        mTextViewRegest = (TextView) findViewById(R.id.tv_right);
        mTextViewForgetPwd = (TextView) findViewById(R.id.tv_login_forget_phonenum);
        mImageViewlogin = (ImageView) findViewById(R.id.iv_login_login);
        mEditTextPhoneNum = (EditText) findViewById(R.id.et_login_phonenum);
        mEditTextPhonePwd = (EditText) findViewById(R.id.et_login_phonepwd);
        mTextViewWeiXin = (TextView) findViewById(R.id.tv_minelogin_weixin);
        mTextViewQQ = (TextView) findViewById(R.id.tv_minelogin_qq);
    }

    @Override
    public void onClick(View v) {
        // Trimmed copy used only by the forgot-password branch; the login branch reads the raw
        // field text instead.
        String phone = mEditTextPhoneNum.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                startActivity(new Intent(this, MineRegestActivity.class));
                // Registration replaces this screen rather than stacking on it.
                finish();
                break;
            case R.id.tv_login_forget_phonenum:

                // The validity check is delegated to Tool.isPhoneNum; an invalid number only shows
                // a toast.
                if (phone != null && Tool.isPhoneNum(phone)) {
                    Intent intentType = new Intent(this, MineForgetPwdActivity.class);
                    intentType.putExtra("type", "2");
                    intentType.putExtra("phone", phone);
                    startActivity(intentType);
                } else {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.iv_login_login:
                // 手机号登录请求
                Map<String, String> mapLogin = new HashMap<>();
                mapLogin.put("phone", mEditTextPhoneNum.getText().toString());
                mapLogin.put("password", mEditTextPhonePwd.getText().toString());
                // Sends the device's push registration id along with the credentials.
                mapLogin.put("clientId", ThirteenApplication.getRegistrationID());
                String jsonLogin = new Gson().toJson(mapLogin);
                mPostCancleablePhone = x.http().post(Tool.getParams(jsonLogin, this, "http://app.example:8080/13/rest/appuser/login2.shtml"), new Callback.CacheCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // 数据储存
                        Log.i("result", result);
                        JSONObject obj = null;
                        try {
                            // ret is read with org.json first, so the response is only mapped into
                            // Person once it is known to be a success.
                            obj = new JSONObject(result);
                            ret = obj.getInt("ret");
                            Log.d("fggg",""+ret);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // For example, a body with "ret":1 takes this branch; any other value
                        // shows the server's msg in the else branch.
                        if (ret == 1) {

                            person = new Gson().fromJson(result, Person.class);

                            Toast.makeText(MinePhoneLoginActivity.this, person.getMsg(), Toast.LENGTH_SHORT).show();

                            isLogin = 1;
                            // "1" marks a phone login, whereas the third-party paths store
                            // "wxOpenId" or "qqOpenId" under the same key.
                            mEditor.putString("type","1");
                            mEditor.putInt("isLogin", isLogin);
                            mEditor.putString("phone",person.getData().getUser().getPhone());
                            mEditor.putString("password",mEditTextPhonePwd.getText().toString());
                            mEditor.putString("clientId", ThirteenApplication.getRegistrationID());
                            Log.d("jupush", ThirteenApplication.getRegistrationID());
                            mEditor.putString("id", person.getData().getUser().getId());
                            // Commit writes synchronously, so the id is present for any screen
                            // opened right after finish.
                            mEditor.commit();
                            User user = new User();
                            user.setAccount(person.getData().getUser().getAccount());
                            user.setHeadImg(person.getData().getUser().getHeadImg());
                            user.setId(person.getData().getUser().getId());
                            user.setIsMember(person.getData().getUser().isIsMember());
                            user.setNikename(person.getData().getUser().getNikename());
                            user.setPhone(person.getData().getUser().getPhone());
                            user.setQqOpenId(person.getData().getUser().getQqOpenId());
                            user.setWxOpenId(person.getData().getUser().getWxOpenId());
                            user.setMessages(person.getData().getMessages());
                            user.setCollected(person.getData().getCollected());
                            user.setMemberDay(person.getData().getUser().getMemberDay());
                            user.setPhone(person.getData().getUser().getPhone());
                            try {
                                // Keeps at most one User row: existing rows are deleted before the
                                // new one is saved. The delete runs only when findAll returns a
                                // list, not null.
                                List<User> users = db.findAll(User.class);
                                if (users != null) {
                                    db.executeUpdateDelete("delete from User");
                                }
                                db.save(user);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            // The screen closes only on success; a failed login leaves it open for
                            // another attempt.
                            finish();
                        } else {
                            try {
                                // Failure bodies are not mapped into Person; only their msg text
                                // is read.
                                JSONObject jsonObject = new JSONObject(result);
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(MinePhoneLoginActivity.this,msg,Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // isClick is not involved in phone login, so nothing needs resetting here.
                        Toast.makeText(MinePhoneLoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        Log.d("aaaaaaaaaaa",""+ex);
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
                break;
            case R.id.tv_minelogin_weixin:
                // Rejects repeat taps while a WeChat or QQ attempt is still in flight.
                if (isClick) {
                    Toast.makeText(app, "您已经点过了，请稍后", Toast.LENGTH_SHORT).show();
                } else {
                    isClick = true;
                    // 微信
                    Platform weChat = ShareSDK.getPlatform(this, Wechat.NAME);
                    // Removing a cached authorization forces a fresh sign-in, so the open id
                    // reflects the account chosen now.
                    if (weChat.isValid()) {
                        weChat.removeAccount();
                    }
                    weChat.SSOSetting(false);
                    weChat.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            // id
                            String openidWX = platform.getDb().getUserId();
                            String nameWX = platform.getDb().getUserName();

                            // Only staged; saved by the commit in LoadData's success branch.
                            mEditor.putString("type", "wxOpenId");
                            mEditor.putString("typeid", openidWX);
                            mEditor.putString("nikename", nameWX);
                            //  json  封装数据
                            JSONObject jsonWeiXin = new JSONObject();
                            try {
                                jsonWeiXin.put("clientId", ThirteenApplication.getRegistrationID());
                                jsonWeiXin.put("wxOpenId", openidWX);
                                jsonWeiXin.put("nikename", nameWX);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The dialog stays up until LoadData's onSuccess or onFinished
                            // dismisses it.
                            LoadData("http://app.example:8080/13/rest/appuser/registeBythred.shtml", jsonWeiXin.toString(),MinePhoneLoginActivity.this);
                        }


                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            // Resetting isClick lets the user retry after a failed authorization.
                            progressDialog.dismiss();
                            isClick = false;
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            progressDialog.dismiss();
                            isClick = false;
                        }
                    });
                    // Starts authorization and the user-info fetch; the outcome is reported to the
                    // listener set above.
                    weChat.showUser(null);

                    // Shown right after starting authorization and kept up through the follow-up
                    // LoadData request.
                    progressDialog.show();

                }
                break;
            case R.id.tv_minelogin_qq:
                if (isClick) {
                    Toast.makeText(app, "您已经点过了，请稍后", Toast.LENGTH_SHORT).show();
                } else {
                    isClick = true;
                    // QQ
                    Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
                    if (qq.isValid()) {
                        qq.removeAccount();
                    }
                    qq.SSOSetting(false);
                    qq.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            String openidQQ = platform.getDb().getUserId();
                            String nameQQ = platform.getDb().getUserName();
                            // Staged like the WeChat values and saved only if LoadData succeeds.
                            mEditor.putString("type", "qqOpenId");
                            mEditor.putString("typeid", openidQQ);
                            mEditor.putString("nikename", nameQQ);
                            Log.d("QQName",nameQQ);


                            JSONObject jsonWeiXin = new JSONObject();
                            try {
                                // This path reads the registration id from JPushInterface
                                // directly, while the others use ThirteenApplication.
                                jsonWeiXin.put("clientId", JPushInterface.getRegistrationID(MinePhoneLoginActivity.this));
                                jsonWeiXin.put("qqOpenId", openidQQ);
                                jsonWeiXin.put("nikename", nameQQ);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("name123",jsonWeiXin.toString());

                            // Uses the same endpoint as WeChat; the server tells the two apart by
                            // the qqOpenId key.
                            LoadData("http://app.example:8080/13/rest/appuser/registeBythred.shtml", jsonWeiXin.toString(),MinePhoneLoginActivity.this);
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            progressDialog.dismiss();
                            isClick = false;
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            progressDialog.dismiss();
                            isClick = false;
                        }
                    });
                    qq.showUser(null);
                    progressDialog.show();
                }

                break;
        }
    }


    /**
     * Posts a third-party login payload to url. On ret 1 it commits the login state, rebuilds the
     * User table with the returned user, and finishes. Other ret values show a failure toast, and
     * network errors show a separate toast. Called from both ShareSDK listeners and from
     * LoginListener.
     */
    public void LoadData(String url, String strData, final Context context) {
        mPostCancleableThried = x.http().post(Tool.getParams(strData, context, url), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                person = new Gson().fromJson(result, Person.class);

                Log.d("HAHA", result);
                // Only ret 1 counts as success; any other value leaves preferences and the
                // database untouched.
                if (person.getRet() == 1) {
                    isLogin = 1;
                    mEditor.putInt("isLogin", isLogin);
                    // This commit also saves the "type", "typeid" and "nikename" values staged
                    // earlier in the platform's onComplete.
                    mEditor.putString("clientId", ThirteenApplication.getRegistrationID());
                    mEditor.putString("id", person.getData().getUser().getId());
                    mEditor.commit();
                    // 数据储存
                    User user = new User();
                    // 删除数据表
                    try {
                        // Dropping the whole table removes every earlier row; db.save below
                        // recreates it, so only this user remains.
                        db.dropTable(User.class);
                        db.delete(user);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    user.setAccount(person.getData().getUser().getAccount());
                    user.setHeadImg(person.getData().getUser().getHeadImg());
                    user.setId(person.getData().getUser().getId());
                    user.setIsMember(person.getData().getUser().isIsMember());
                    user.setNikename(person.getData().getUser().getNikename());
                    user.setPhone(person.getData().getUser().getPhone());
                    user.setQqOpenId(person.getData().getUser().getQqOpenId());
                    user.setWxOpenId(person.getData().getUser().getWxOpenId());
                    user.setMessages(person.getData().getMessages());
                    user.setCollected(person.getData().getCollected());
                    user.setMemberDay(person.getData().getUser().getMemberDay());
                    user.setPhone(person.getData().getUser().getPhone());
                    try {
                        db.save(user);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // The screen closes only after a successful login.
                    finish();
                } else {
                    Toast.makeText(MinePhoneLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancellation alike, so the dialog always
                // closes and isClick is always reset here.
                progressDialog.dismiss();
                isClick = false;
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginListener myListener = new LoginListener();
        // Hands the Tencent SDK's activity result to LoginListener, which reports through
        // onComplete, onError or onCancel.
        Tencent.onActivityResultData(requestCode, resultCode, data, myListener);
    }

    /**
     * Receives Tencent SDK login results; on success it forwards the QQ open id to LoadData.
     */
    private class LoginListener implements IUiListener {

        public void onComplete(Object response) {
            Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG).show();
            try {

                // A response without "openid" throws JSONException, caught below, so no request is
                // sent.
                openidQQ = ((JSONObject) response).getString("openid");
                Log.d("openidQQ", openidQQ);
                JSONObject jsonQQ = new JSONObject();
                try {
                    // Unlike the ShareSDK paths, this payload carries no nickname.
                    jsonQQ.put("clientId", ThirteenApplication.getRegistrationID());
                    jsonQQ.put("qqOpenId", openidQQ);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LoadData("http://app.example:8080/13/rest/appuser/registeBythred.shtml", jsonQQ.toString(),MinePhoneLoginActivity.this);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void onError(UiError uiError) {
            Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
        }

        public void onCancel() {
            Toast.makeText(getApplicationContext(), "登录取消", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both handles are checked separately because either request may never have been started.
        if (mPostCancleableThried != null && !mPostCancleableThried.isCancelled()) {
            mPostCancleableThried.cancel();
        }
        if (mPostCancleablePhone != null && !mPostCancleablePhone.isCancelled()) {
            mPostCancleablePhone.cancel();
        }
    }
}

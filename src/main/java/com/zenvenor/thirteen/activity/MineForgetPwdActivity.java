/*
 * Resets an account password with an SMS code, in three server round trips. The get-code button
 * checks the phone number and requests a code; unless the server answers ret 0, a 60-second
 * countdown then disables the button. The confirm button needs phone, code and new password and
 * asks the server to check the code. Only when it answers ret 1 and the password passes Tool.isPwd
 * does getData submit phone and password, then open the phone login screen and finish on success.
 * The type sent with each code request comes from the launching intent, and onDestroy cancels the
 * timer and all three requests.
 */
package com.zenvenor.thirteen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.UpLoadPic;
import com.zenvenor.thirteen.util.Tool;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class MineForgetPwdActivity extends ThirteenBaseActiviyt implements View.OnClickListener {


    private ImageView mImageViewBack;

    private TextView mTextViewTitle;
    private Button mButtonGetYZM;
    private ImageView mImageViewSure;
    private EditText mEditTextPhoneNum;
    private EditText mEditTextWriteYZM;
    private EditText mEditTextNewPwd;
    /**
     * Countdown is replaced on every click and started only by the get-code response.
     */
    private TimeCount time;
    /**
     * Either 2 or 3, copied from the intent's type extra and sent with both the get-code and
     * check-code requests; another extra value leaves it as before, null at first.
     */
    private String type;
    private Callback.Cancelable mPostCancleableGetYZM;
    private Callback.Cancelable mPostCancleableCheckYZM;
    private Callback.Cancelable mPostCancleableConmit;
    private int isLogin;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mine_forget_pwd);

    }

    @Override
    protected void setListener() {
        // One listener sends all three clickable views through the switch on view id.
        mImageViewSure.setOnClickListener(this);
        mButtonGetYZM.setOnClickListener(this);

        mImageViewBack.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        mTextViewTitle.setText(R.string.change_pwd);
        // The phone field is prefilled from the phone extra so the user can confirm or edit it.
        mEditTextPhoneNum.setText(getIntent().getStringExtra("phone"));

    }

    @Override
    protected void initData() {
        mSharedPreferences = getSharedPreferences("flag", MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    @Override
    protected void initView() {
        mImageViewBack = (ImageView) findViewById(R.id.iv_left);
        mTextViewTitle = (TextView) findViewById(R.id.tv_title);
        mButtonGetYZM = (Button) findViewById(R.id.btn_updatapwd_getyzm);
        mImageViewSure = (ImageView) findViewById(R.id.iv_updatapwd_confirm);
        mEditTextPhoneNum = (EditText) findViewById(R.id.et_updatapwd_phonenum);
        mEditTextWriteYZM = (EditText) findViewById(R.id.et_updatapwd_writeyzm);
        mEditTextNewPwd = (EditText) findViewById(R.id.et_updatapwd_pwdnew);

    }


    @Override
    public void onClick(View v) {
        // 60000 ms total with 1000 ms ticks gives a 60-second countdown shown in whole seconds.
        time = new TimeCount(60000, 1000);

        final String phoneNum = mEditTextPhoneNum.getText().toString().trim();
        final String yzm = mEditTextWriteYZM.getText().toString().trim();
        final String pwd = mEditTextNewPwd.getText().toString().trim();
        // Every click, the back button included, reads the type extra, so the intent must carry
        // one; on a missing extra, calling equals throws NullPointerException.
        if (getIntent().getStringExtra("type").equals("2")) {
            type = "2";
        } else if (getIntent().getStringExtra("type").equals("3")) {
            type = "3";
        }

        switch (v.getId()) {
            //获取验证码
            case R.id.btn_updatapwd_getyzm:
                // An empty number and one rejected by Tool.isPhoneNum get the same toast.
                if (!TextUtils.isEmpty(phoneNum)) {
                    if (Tool.isPhoneNum(phoneNum)) {
                        Map<String, String> mapGetYZM = new HashMap<>();
                        mapGetYZM.put("phone", phoneNum);
                        mapGetYZM.put("type", type);
                        String jsonGetYZM = new Gson().toJson(mapGetYZM);
                        Log.i("jsonGetYZM1", jsonGetYZM);
                        // Posts the parameters built by Tool.getParams; the cancelable is stored
                        // so onDestroy can abort the request.
                        mPostCancleableGetYZM = x.http().post(Tool.getParams(jsonGetYZM, MineForgetPwdActivity.this,
                                        "http://app.example:8080/13/rest/appuser/getCode.shtml"),
                                new Callback.CacheCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        Gson gson = new Gson();
                                        UpLoadPic pic = gson.fromJson(result, UpLoadPic.class);
                                        // ret 0 means no code was sent, and only the message is
                                        // shown; any other ret starts the countdown before showing
                                        // the message.
                                        if (pic.getRet() == 0) {
                                            Toast.makeText(app, gson.fromJson(result, UpLoadPic.class).getMsg(), Toast.LENGTH_SHORT).show();
                                        } else {
                                            //60s倒计时
                                            time.start();
                                            Toast.makeText(app, gson.fromJson(result, UpLoadPic.class).getMsg(), Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        // A network failure leaves the button usable, since the
                                        // countdown never started.
                                        Toast.makeText(MineForgetPwdActivity.this, "网络请求失败，请检查您的网络", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onCancelled(CancelledException cex) {

                                    }

                                    @Override
                                    public void onFinished() {

                                    }

                                    // Returning false tells xUtils not to use a cached response in
                                    // place of the network result.
                                    @Override
                                    public boolean onCache(String result) {
                                        return false;
                                    }
                                });


                    } else {
                        Toast.makeText(this, "手机号输入有误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "手机号输入有误", Toast.LENGTH_SHORT).show();
                }


                break;
            //    验证验证码
            case R.id.iv_updatapwd_confirm:
                // All three fields must be non-empty before anything is sent; the password format
                // is not checked until the server accepts the code.
                if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(yzm) && !TextUtils.isEmpty(pwd)) {
                    if (Tool.isPhoneNum(phoneNum)) {
                        Map<String, String> mapCheckYZM = new HashMap<>();
                        mapCheckYZM.put("phone", phoneNum);
                        mapCheckYZM.put("type", type);
                        mapCheckYZM.put("code", yzm);
                        String jsonCheckYZM = new Gson().toJson(mapCheckYZM);
                        Log.i("jsonCheckYZM", "phone=" + phoneNum + ", type=" + type);
                        // The stored cancelable lets onDestroy abort the code check.
                        mPostCancleableCheckYZM = x.http().post(Tool.getParams(jsonCheckYZM, MineForgetPwdActivity.this,
                                        "http://app.example:8080/13/rest/appuser/checkCode.shtml"),

                                new Callback.CacheCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        Gson gson = new Gson();
                                        Log.i("result", result);

                                        // ret 0 shows the server's message, ret 1 moves on to the
                                        // password check and submit, and any other ret does
                                        // nothing visible.
                                        if (gson.fromJson(result, UpLoadPic.class).getRet() == 0) {
                                            Toast.makeText(MineForgetPwdActivity.this, gson.fromJson(result, UpLoadPic.class).getMsg(), Toast.LENGTH_SHORT).show();
                                        } else if (gson.fromJson(result, UpLoadPic.class).getRet() == 1) {
                                            // A rejected password shows a toast and nothing is
                                            // submitted; confirming again sends the code to the
                                            // server for checking again before the password is
                                            // looked at.
                                            if (Tool.isPwd(pwd)) {
                                                // Only phone and new password go to the reset call,
                                                // since the code was already accepted.
                                                JSONObject json = new JSONObject();
                                                try {
                                                    json.put("phone", phoneNum);
                                                    json.put("password", pwd);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // The reset request goes through getData, which
                                                // keeps its own cancelable.
                                                getData(json.toString(), "http://app.example:8080/13/rest/appuser/forgetPWD.shtml");

                                            } else {
                                                Toast.makeText(app, "密码为6-20数字字母组合", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    }

                                    // Network errors during the code check show nothing to the
                                    // user.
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

                    } else {
                        Toast.makeText(this, "用户名输入有误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
                }

                break;
            //            左上方退出本页面
            case R.id.iv_left:

                finish();

                break;
        }
    }

    /**
     * 将新密码提交到服务器，成功后跳转到登录页
     */
    private void getData(String data, String url) {
        // Always toasts the server message; only ret 1 opens MinePhoneLoginActivity and closes
        // this screen, while a network error shows a failure toast and leaves the form as filled.
        mPostCancleableConmit = x.http().post(Tool.getParams(data, MineForgetPwdActivity.this, url),



                new Callback.CacheCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        Toast.makeText(MineForgetPwdActivity.this, gson.fromJson(result, UpLoadPic.class).getMsg(), Toast.LENGTH_SHORT).show();
                        Log.d("aaaa", "将新的用户名密码发送服务器" + result);
                        if (gson.fromJson(result, UpLoadPic.class).getRet() == 1) {
                            startActivity(new Intent(MineForgetPwdActivity.this, MinePhoneLoginActivity.class));
                            finish();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(MineForgetPwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        Log.d("aa", ex + "");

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


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick and onFinish from updating the button of a destroyed
        // activity; the requests are cancelled so their callbacks stop too.
        if (time != null) {
            time.cancel();
        }
        if (mPostCancleableConmit != null && !mPostCancleableConmit.isCancelled()) {
            mPostCancleableConmit.cancel();
        }
        if (mPostCancleableGetYZM != null && !mPostCancleableGetYZM.isCancelled()) {
            mPostCancleableGetYZM.cancel();
        }
        if (mPostCancleableCheckYZM != null && !mPostCancleableCheckYZM.isCancelled()) {
            mPostCancleableCheckYZM.cancel();
        }
    }

    /**
     * Drives the get-code button during the wait: each tick disables it and shows the seconds
     * left, and the end re-enables it with retry text.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,
            // 和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // After the countdown ends, the button becomes clickable again with its retry label.
            mButtonGetYZM.setText("重新验证");
            mButtonGetYZM.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mButtonGetYZM.setClickable(false);
            // Integer division floors to whole seconds, e.g. 59999 ms left shows 59.
            mButtonGetYZM.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}

/*
 * Binds a phone number and password to the signed-in account through three chained POST requests.
 * Tapping the code button checks the number, asks the server for a verification code and starts a
 * 60-second countdown that blocks repeat taps. Tapping confirm checks the typed code, then the
 * password format, and only then uploads the id, phone and password. A successful upload posts a
 * User on the EventBus, saves the phone and password in the "flag" preferences, updates the stored
 * user's phone column and closes the screen. The pending requests are kept in fields so finish can
 * cancel them.
 */
package com.zenvenor.thirteen.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.ThirteenApplication;
import com.zenvenor.thirteen.bean.User;
import com.zenvenor.thirteen.util.Tool;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.ex.DbException;
import org.xutils.x;

public class BoundPhoneActivity extends ThirteenBaseActiviyt implements View.OnClickListener {


    private EditText mEditTextPhone;
    private EditText mmEditTextPWD;
    private TextView mTextViewTitle;
    private ImageView mImageViewBack;
    private ImageView mImageViewSure;
    private Button mButtonGetYZM;
    private EditText mEditTextYZM;
    /**
     * Countdown created in initData, started only after a successful code request, and cancelled
     * in onDestroy.
     */
    private TimeCount time;
    /**
     * Handles of in-flight requests, kept so finish can cancel any that are still running; each
     * stays null until its request is first sent.
     */
    private Cancelable mPostCancleableGetYZM;
    private Cancelable mPostCancleableCheckYZM;
    private Cancelable mPostCancleableUp;
    /**
     * The last ret and msg parsed from the code-request reply (ret, msg) and from the bind reply
     * (rett, msgt). They are fields rather than locals, so a reply that fails to parse leaves the
     * previous values in place.
     */
    String msg,msgt;
    int ret,rett;
    /**
     * Opened in onCreate from the application's DAO config; upData reads and updates User rows
     * through it.
     */
    private DbManager mDbManager;
    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_phone);
        mDbManager = x.getDb(((ThirteenApplication)getApplicationContext()).getDaoConfig());
    }

    @Override
    protected void setListener() {

        mImageViewBack.setOnClickListener(this);
        mButtonGetYZM.setOnClickListener(this);
        mImageViewSure.setOnClickListener(this);

    }

    @Override
    protected void setData() {

        mTextViewTitle.setText("绑定手机号");


    }

    @Override
    protected void initData() {
        // 60 000 ms in total with a 1 000 ms tick, so onTick fires about once a second for one
        // minute.
        time = new TimeCount(60000, 1000);


    }

    @Override
    protected void initView() {

        mEditTextPhone = (EditText) findViewById(R.id.et_bangding_phonenum);
        mmEditTextPWD= (EditText) findViewById(R.id.et_bangding_phonepwd);
        mTextViewTitle = (TextView) findViewById(R.id.tv_title);
        mImageViewBack = (ImageView) findViewById(R.id.iv_left);
        mImageViewSure = (ImageView) findViewById(R.id.iv_bangding_sure);
        mButtonGetYZM = (Button) findViewById(R.id.btn_bangding_getyzm);
        mEditTextYZM = (EditText) findViewById(R.id.et_bangding_writeyzm);

    }

    @Override
    public void onClick(View v) {

        // The back arrow closes the screen, confirm starts the chain of code check, then password
        // check, then upload, and the code button asks for a new code.
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_bangding_sure:

                checkYzm();

                break;
            case R.id.btn_bangding_getyzm:
                getYzm();
                break;
            default:
                break;

        }


    }


    //上传绑定的号码
    private void upData() {
        // Builds the bind request from the account id in the "flag" preferences (an empty string
        // if none is saved), the trimmed phone, and the trimmed password that checkYzm has already
        // format-checked.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("id",getSharedPreferences("flag", MODE_PRIVATE).getString("id",""));
            jsonObject.put("phone",mEditTextPhone.getText().toString().trim());
            jsonObject.put("password",mmEditTextPWD.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a successful code check; Tool.getParams wraps the JSON body into
        // request params together with this activity and the endpoint.
        mPostCancleableUp = x.http().post(Tool.getParams(jsonObject.toString(), BoundPhoneActivity.this , "http://app.posterapp.example:8080/13/rest/appuser/resetPhone.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Log.d("boundphone", result);

                try {
                    JSONObject object=new JSONObject(result);
                    rett = object.getInt("ret");
                    msgt = object.getString("msg");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A ret of 1 means the bind succeeded; any other value only shows the server
                // message.
                if (rett == 1) {

                    Toast.makeText(app, msgt, Toast.LENGTH_SHORT).show();
                    // This User carries the new phone plus the nickname and head image copied from
                    // the first stored User row, and it is broadcast so subscribers receive the
                    // new values.
                    User user = new User();
                    user.setPhone(mEditTextPhone.getText().toString().trim());
                    try {
                        user.setNikename(mDbManager.findAll(User.class).get(0).getNikename());
                        user.setHeadImg(mDbManager.findAll(User.class).get(0).getHeadImg());
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(user);
                    // commit writes synchronously, so the new phone and password are saved before
                    // the screen closes.
                    getSharedPreferences("flag", MODE_PRIVATE).edit().putString("phone", user.getPhone())
                            .putString("password", mmEditTextPWD.getText().toString().trim()).commit();
                    try {
                        // The stored row is looked up by the same preference id sent in the
                        // request, and update writes only its phone column.
                        user = mDbManager.findById(User.class,getSharedPreferences("flag", MODE_PRIVATE).getString("id",""));
                        user.setPhone(""+mEditTextPhone.getText().toString().trim());
                        mDbManager.update(user, "phone");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    finish();

                }else {

                    Toast.makeText(app, msgt, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                Toast.makeText(app, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                // Returning false declines any cached body, so only the network reply is acted on.
                return false;
            }
        });
    }



    //获取验证码
    private void getYzm() {

        // The trimmed number must be non-empty and pass Tool.isPhoneNum before any request is
        // sent.
        String etPhone = mEditTextPhone.getText().toString().trim();
        if (TextUtils.isEmpty(etPhone) || !Tool.isPhoneNum((etPhone))) {
            Toast.makeText(this, "手机号输入有误", Toast.LENGTH_SHORT).show();

        } else {
            // Gson serializes this map to an object holding the phone and type "1", the same type
            // value that checkYzm sends.
            Map<String, String> map = new HashMap<>();
            map.put("phone", etPhone);
            map.put("type", "1");
            String jsonGetYZM = new Gson().toJson(map);

            mPostCancleableGetYZM = x.http().post(Tool.getParams(jsonGetYZM, this, "http://app.posterapp.example:8080/13/rest/appuser/getCode.shtml"), new Callback.CacheCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("yzm", "获取验证码" + result);
                    try {
                        JSONObject obj = new JSONObject(result);
                        ret = obj.getInt("ret");
                        msg = obj.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A ret of 0 only shows the message; any other value shows it and starts the
                    // countdown, which disables the button.
                    if (ret == 0) {
                        Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
                        time.start();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(BoundPhoneActivity.this, "网络请求失败，请检查您的网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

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
    }


    //判断验证码是否存在
    private void checkYzm() {

        // Sends the phone, type "1" and the typed code; the code is not checked locally, so an
        // empty field still goes to the server.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("phone",mEditTextPhone.getText().toString().trim());
            jsonObject.put("type","1");
            jsonObject.put("code",mEditTextYZM.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPostCancleableCheckYZM = x.http().post(Tool.getParams(jsonObject.toString(), this, "http://app.posterapp.example:8080/13/rest/appuser/checkCode.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject j = new JSONObject(result);
                    int checkRET = j.getInt("ret");
                    String checkMSG = j.getString("msg");
                    // The password format is checked only after the server accepts the code, so a
                    // malformed password never reaches the bind request.
                    if (checkRET == 1) {

                        if(Tool.isPwd(mmEditTextPWD.getText().toString().trim())) {
                            upData();
                        }else {
                            Toast.makeText(app, "密码为6-20数字字母组合", Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        Toast.makeText(app, checkMSG, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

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
        // Stops the countdown so its callbacks no longer change the button after the activity is
        // destroyed.
        time.cancel();
    }

    /**
     * Drives the code button's label and clickability during the wait after a code request.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Clickable is set to false on every tick and restored only here.
            mButtonGetYZM.setText("重新验证");
            mButtonGetYZM.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mButtonGetYZM.setClickable(false);
            // Integer division of the remaining milliseconds, e.g. 42 750 / 1000 = 42, so the
            // label shows 42 followed by the seconds unit.
            mButtonGetYZM.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mPostCancleableGetYZM != null && ! mPostCancleableGetYZM.isCancelled()) {
            mPostCancleableGetYZM.cancel();
        }
        if (mPostCancleableCheckYZM != null && ! mPostCancleableCheckYZM.isCancelled()) {
            mPostCancleableCheckYZM.cancel();
        }
        if (mPostCancleableUp != null && ! mPostCancleableUp.isCancelled()) {
            mPostCancleableUp.cancel();
        }

    }




}

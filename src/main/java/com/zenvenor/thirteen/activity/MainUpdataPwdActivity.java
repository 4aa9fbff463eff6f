/*
 * Lets the user change their password. Once the views are bound, tapping the confirm image checks
 * the new password and, if it passes, posts three values to the server: the user id from the
 * "flag" preferences and the old and new passwords. The server's message is shown as a toast. For
 * a nonzero ret, the new password is written back to the same preferences and the screen closes.
 * The back image closes the screen, and any pending request is cancelled when the activity is
 * destroyed.
 */
package com.zenvenor.thirteen.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.UpLoadPic;
import com.zenvenor.thirteen.util.Tool;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.x;

/**
 * 修改密码
 */
public class MainUpdataPwdActivity extends ThirteenBaseActiviyt implements View.OnClickListener {

    private ImageView mImageViewBack;
    private TextView mTextViewTitle;
    private ImageView mImageViewSure;
    private EditText mEditTextNew;
    private EditText mEditTextOld;
    /**
     * Handle of the in-flight password post, kept so onDestroy can cancel it.
     */
    private Cancelable mPostCancleable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_updata_pwd);

    }

    @Override
    protected void setListener() {
        // Both listeners go on fields assigned in initView, so initView must have run before this
        // method.
        mImageViewSure.setOnClickListener(this);
        mImageViewBack.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        mTextViewTitle.setText("修改密码");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mImageViewBack = (ImageView) findViewById(R.id.iv_left);
        mTextViewTitle = (TextView) findViewById(R.id.tv_title);
        mImageViewSure = (ImageView) findViewById(R.id.iv_upadta_sure);
        mEditTextNew = (EditText) findViewById(R.id.et_updata_newpwd);
        mEditTextOld = (EditText) findViewById(R.id.et_updata_oldpwd);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_upadta_sure:
                // The new password is rejected if Tool.isPwd refuses it or if it is empty after
                // trimming; the toast text describes the expected 6 to 20 character mix of digits
                // and letters.
                if (!Tool.isPwd(mEditTextNew.getText().toString().trim())||TextUtils.isEmpty(mEditTextNew.getText().toString().trim())){
                    Toast.makeText(app, "密码为6-20数字字母组合", Toast.LENGTH_SHORT).show();
                }else {
                    upToServer();
                }
                break;
                case R.id.iv_left:
                    finish();
                    break;
        }
    }


    // 提交旧密码和新密码到服务器修改密码
    private void upToServer() {
        JSONObject jsonObject = new JSONObject();
        // The user id is read from the "flag" preferences and becomes an empty string when none is
        // stored.
        SharedPreferences sp = getSharedPreferences("flag", MODE_PRIVATE);
        try {
            jsonObject.put("id",sp.getString("id",""));
            jsonObject.put("oldpwd",mEditTextOld.getText().toString().trim());
            jsonObject.put("password",mEditTextNew.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // The JSON payload is handed to Tool.getParams with the reset endpoint, and the returned
        // handle is kept for cancellation.
        mPostCancleable = x.http().post(Tool.getParams(jsonObject.toString(), MainUpdataPwdActivity.this, "http://app.example:8080/13/rest/appuser/resetPWD.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.d("updata", result);
                // The body is parsed into UpLoadPic twice: once for the message, which is shown
                // whatever ret is, and once more to read ret.
                Toast.makeText(app, new Gson().fromJson(result, UpLoadPic.class).getMsg(), Toast.LENGTH_SHORT).show();
                if (new Gson().fromJson(result, UpLoadPic.class).getRet() != 0){
                    // Any nonzero ret takes this branch. For example, ret 1 saves the trimmed new
                    // password with a synchronous commit and closes the page, while ret 0 only
                    // shows the message and leaves the screen open.
                    getSharedPreferences("flag", MODE_PRIVATE).edit().putString("password", mEditTextNew.getText().toString().trim()).commit();
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network failure only a toast is shown and the page stays open, so the user
                // can tap confirm again.
                Toast.makeText(MainUpdataPwdActivity.this, "网络请求失败，请检查您的网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a late callback from touching the views or preferences of a destroyed
        // activity.
        if (mPostCancleable != null && !mPostCancleable.isCancelled()) {
            mPostCancleable.cancel();
        }
    }
}

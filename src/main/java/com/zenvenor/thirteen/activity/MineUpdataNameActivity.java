/*
 * Lets the user edit a nickname and save it. The base class's setContentView runs initView,
 * initData, setData and setListener in that order, so the fields are found before the name is
 * filled in and the clicks are wired. A tap on the confirm icon sends the trimmed name with the
 * account id from the "flag" preferences. On a ret of 1, the User row's nikename column is
 * updated, the User is posted on EventBus and the screen closes. The pending request is kept so
 * onDestroy can cancel it.
 */
package com.zenvenor.thirteen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.ThirteenApplication;
import com.zenvenor.thirteen.bean.UpLoadPic;
import com.zenvenor.thirteen.bean.User;
import com.zenvenor.thirteen.http.NetConfig;
import com.zenvenor.thirteen.util.Tool;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 修改昵称: the new name goes to the server, into the User row, and to the screens that show it.
 */
public class MineUpdataNameActivity extends ThirteenBaseActiviyt implements View.OnClickListener {

    private ImageView mImageViewBack;
    private TextView mTextViewTitle;
    private EditText mEditTextName;
    private ImageView mImageViewSure;
    /**
     * The request started by upToServer; null until the first send, and replaced by each later
     * send.
     */
    private Cancelable mPostCancleable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Through the base class this call already finds the views, fills in the name and wires
        // the clicks.
        setContentView(R.layout.activity_mine_updata_name);
    }

    @Override
    protected void setListener() {
        mImageViewBack.setOnClickListener(this);
        mImageViewSure.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        mTextViewTitle.setText("修改昵称");
        mEditTextName.setText(getIntent().getStringExtra("name"));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mImageViewBack = (ImageView) findViewById(R.id.iv_left);
        mTextViewTitle = (TextView) findViewById(R.id.tv_title);
        mEditTextName = (EditText) findViewById(R.id.et_updata_name);
        mImageViewSure = (ImageView) findViewById(R.id.iv_updata_name_sure);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_updata_name_sure:
                // A name of only spaces counts as empty; otherwise the trimmed text is sent, so "
                // Amy " goes up as "Amy".
                if (TextUtils.isEmpty(mEditTextName.getText().toString().trim())) {
                    Toast.makeText(app, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    upToServer(mEditTextName.getText().toString().trim());
                }
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    private void upToServer(final String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The same "flag" id is used again below to find the local row, so the server and the
            // database refer to one account; an absent id becomes an empty string.
            jsonObject.put("id", getSharedPreferences("flag", MODE_PRIVATE).getString("id", ""));
            jsonObject.put("nikename", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPostCancleable = x.http().post(Tool.getParams(jsonObject.toString(), this, NetConfig.URL_UPDATA_USER_NAME), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The server's message is shown whatever ret is; for any ret other than 1 the
                // screen stays open with the edited text.
                UpLoadPic answer = new Gson().fromJson(result, UpLoadPic.class);
                Toast.makeText(app, answer.getMsg(), Toast.LENGTH_SHORT).show();
                if (answer.getRet() == 1) {
                    DbManager db = x.getDb(((ThirteenApplication) getApplicationContext()).getDaoConfig());
                    try {
                        User user = db.findById(User.class, getSharedPreferences("flag", MODE_PRIVATE).getString("id", ""));
                        user.setNikename(name);
                        // Only the nikename column is written, leaving the row's other columns as
                        // they are in the database.
                        db.update(user, "nikename");
                        // Screens subscribed to User events receive the changed row and can show
                        // the new name.
                        EventBus.getDefault().post(user);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // This call sits after the try, so the screen closes on ret 1 even when the
                    // database step throws.
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport failure gives the same toast, and the screen stays open so the
                // user can try again.
                Toast.makeText(app, "网络异常", Toast.LENGTH_SHORT).show();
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
        // Cancels the request when the screen goes away, if one was started and is not already
        // cancelled.
        if (mPostCancleable != null && !mPostCancleable.isCancelled()) {
            mPostCancleable.cancel();
        }
    }
}

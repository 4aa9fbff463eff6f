/*
 * Collects written feedback and posts it with the user's id and phone to a feedback endpoint. A
 * text watcher keeps a length counter current and warns when the 200-character limit is passed
 * without cutting the text; the submit button enforces the limit instead. On a successful reply
 * the server's message is shown and the screen closes.
 */
package com.zenvenor.thirteen.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import org.xutils.x;

public class FeedBackActivity extends ThirteenBaseActiviyt implements View.OnClickListener {
    private TextView mTextView;
    private ImageView mImageViewBack;
    private ImageView mImageViewComite;
    private EditText mEditText;
    private TextView mTextViewNum;
    /**
     * Text as passed to beforeTextChanged, which afterTextChanged reads for the counter.
     */
    private CharSequence temp;
    private int editStart;
    private int editEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

    }

    @Override
    protected void setListener() {
        mImageViewBack.setOnClickListener(this);
        mImageViewComite.setOnClickListener(this);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                editStart = mTextViewNum.getSelectionStart();
                editEnd = mTextViewNum.getSelectionEnd();
                // The counter uses the length of temp, e.g. 150 characters show 150/200.
                mTextViewNum.setText(temp.length() + "/" + MAX_LENGTH);
                // Over the limit only a warning is shown; the text stays as typed, and onClick
                // refuses to send it.
                if (temp.length() > MAX_LENGTH) {
                    Toast.makeText(getApplicationContext(), "你输入的字数已经超过了限制！", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });
    }

    @Override
    protected void setData() {
        mTextView.setText("意见反馈");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        mTextView = (TextView) findViewById(R.id.tv_title);
        mEditText = (EditText) findViewById(R.id.et_option);
        mImageViewBack = (ImageView) findViewById(R.id.iv_left);
        mImageViewComite = (ImageView) findViewById(R.id.iv_option_comit);
        mTextViewNum = (TextView) findViewById(R.id.tv_option_num);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_option_comit:
                // Checks use the trimmed length, so whitespace-only text is refused, e.g. three
                // spaces give 0.
                if (mEditText.getText().toString().trim().length() == 0) {
                    Toast.makeText(app, "您还没有输入任何反馈", Toast.LENGTH_SHORT).show();
                } else if (mEditText.getText().toString().trim().length() > MAX_LENGTH) {
                    Toast.makeText(getApplicationContext(), "你输入的字数已经超过了限制！请选择删除", Toast
                            .LENGTH_LONG).show();
                } else if (mEditText.getText().toString().trim().length() > 0 && mEditText.getText().toString().trim().length() <= MAX_LENGTH) {
                    // The sent content is the untrimmed text, so leading and trailing spaces that
                    // passed the checks are kept.
                    String content = mEditText.getText().toString();
                    JSONObject json = new JSONObject();
                    try {
                        // userId and phone come from the flag preferences, each empty when not
                        // stored.
                        json.put("userId", getSharedPreferences("flag", MODE_PRIVATE).getString
                                ("id", ""));
                        json.put("phone", getSharedPreferences("flag", MODE_PRIVATE).getString
                                ("phone", ""));
                        json.put("content", content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    x.http().post(Tool.getParams(json.toString(), this,
                            "http://api.example:8080/13/rest/appuser/feedback.shtml"), new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            // The reply is read as UpLoadPic only for its msg; after showing it,
                            // the screen closes.
                            Toast.makeText(app, new Gson().fromJson(result, UpLoadPic.class).getMsg(), Toast
                                    .LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // On failure the screen stays open with the text, so the user can send
                            // again.
                            Toast.makeText(app, "网络请求失败，请检查您的网络", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }

                    });
                }

                break;
        }
    }


    /**
     * Limit shared by the counter warning and the submit checks.
     */
    final int MAX_LENGTH = 200;
}

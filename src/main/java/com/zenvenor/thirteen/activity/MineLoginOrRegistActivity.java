/*
 * Entry screen for signing in or registering. The phone-login link opens MinePhoneLoginActivity
 * and the register button opens MineRegestActivity, and each finishes this screen so Back from the
 * next screen skips it. The title is set in setData, and the back arrow just closes the screen.
 */
package com.zenvenor.thirteen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvenor.thirteen.R;

public class MineLoginOrRegistActivity extends ThirteenBaseActiviyt implements View.OnClickListener {
    private ImageView mImageViewBack;
    private TextView mTextViewTitle;
    private Button mButtonRegist;
    private TextView mTextViewWeixin;
    private TextView mTextViewQQ;
    private TextView mTextViewPhone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mine_login_or_regist);
    }

    @Override
    protected void setListener() {
        mTextViewPhone.setOnClickListener(this);
        mTextViewWeixin.setOnClickListener(this);
        mTextViewQQ.setOnClickListener(this);
        mImageViewBack.setOnClickListener(this);
        mButtonRegist.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        mTextViewTitle.setText(R.string.login_regist);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {

        mImageViewBack = (ImageView) findViewById(R.id.iv_left);
        mTextViewTitle = (TextView) findViewById(R.id.tv_title);
        mButtonRegist = (Button) findViewById(R.id.btn_loginorregist_regest);
        mTextViewWeixin = (TextView) findViewById(R.id.tv_login_weixin);
        mTextViewQQ = (TextView) findViewById(R.id.tv_login_qq);
        mTextViewPhone = (TextView) findViewById(R.id.tv_login_phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_phone:
                // finish right after startActivity removes this screen from the back stack.
                startActivity(new Intent(MineLoginOrRegistActivity.this, MinePhoneLoginActivity.class));
                finish();
                break;
            case R.id.btn_loginorregist_regest:
                startActivity(new Intent(MineLoginOrRegistActivity.this, MineRegestActivity.class));
                finish();
                break;
            case R.id.iv_left:
                // Back arrow closes the screen without opening another.
                finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Lets the user invite friends by sharing a download link through WeChat or QQ with ShareSDK.
 * initView fills the view fields that setListener and setData then use, so whatever calls these
 * hooks must run initView first. A tap on the WeChat row first checks that the WeChat package is
 * installed and shows a toast if it is not, while the QQ row shares directly. Each share builds
 * that platform's own parameter object, attaches a listener that reports success, failure or
 * cancellation as a toast, and then calls share.
 */
package com.zenvenor.thirteen.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.util.Tool;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.List;

public class MineFriendsActivity extends ThirteenBaseActiviyt implements View.OnClickListener {

    private TextView mTextViewTitle;
    private ImageView mImageViewBack;
    private TextView mTextViewFriendsWeixin;
    private TextView mTextViewFriendsQQ;
    private Callback.Cancelable mPostCancleable;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because Android only
        // accepts feature requests before the content view is set.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mine_friends);
    }

    @Override
    protected void setListener() {
        // These fields are only non-null after initView has run, so attaching listeners before it
        // would throw a NullPointerException.
        mImageViewBack.setOnClickListener(this);
        mTextViewFriendsWeixin.setOnClickListener(this);
        mTextViewFriendsQQ.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        mTextViewTitle.setText(R.string.mine_friends);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mTextViewTitle = (TextView) findViewById(R.id.tv_title);
        mImageViewBack = (ImageView) findViewById(R.id.iv_left);
        mTextViewFriendsWeixin = (TextView) findViewById(R.id.tv_friends_weixin);
        mTextViewFriendsQQ = (TextView) findViewById(R.id.tv_friends_qq);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_friends_weixin:
                //微信
                if (isWeixinAvilible(this)) {
                    showShareWX();
                }else {
                    Toast.makeText(this,"您还没有安装微信客户端",Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.tv_friends_qq:
                //QQ
                showShareQQ();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    private void showShareQQ() {
        // The QQ share uses a title, a text and a title URL, and the title URL is the link that
        // the shared message opens.
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle("我在使用【傻瓜修图】快来跟我一起使用吧");
        // The APK file name is built from Tool.getVersion, so the shared link follows the version
        // the app reports about itself.
        sp.setTitleUrl("http://app.photo-tool.example:8080/13/common/upload/app/phototool_" + Tool.getVersion(this) + ".apk");
        sp.setText("【傻瓜修图】是一款神奇的软件，让您快捷的修图、拼图、海报做图等");
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        // The listener is set before share is called, so success, error and cancel each end in
        // their own toast.
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(MineFriendsActivity.this, "QQ分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(MineFriendsActivity.this, "QQ分享失败，请重新分享", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(MineFriendsActivity.this, "QQ分享取消", Toast.LENGTH_SHORT).show();
            }
        });
        qq.share(sp);
    }

    private void showShareWX() {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        // With SHARE_WEBPAGE, the URL given to setUrl is the page that the shared card opens, and
        // the title and text are shown on the card.
        sp.shareType = Wechat.SHARE_WEBPAGE;
        sp.setTitle("我在使用【傻瓜修图】快来跟我一起使用吧");
        sp.setText("【傻瓜修图】是一款神奇的软件，让您快捷的修图、拼图、海报做图等");
        sp.setUrl("http://app.photo-tool.example:8080/13/common/upload/app/phototool_" + Tool.getVersion(this) + ".apk");
        sp.setImageUrl("");

        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        wx.SSOSetting(false);  //设置false表示使用SSO授权方式
        wx.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(MineFriendsActivity.this, "微信分享成功", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(MineFriendsActivity.this, "微信分享失败，请重新分享", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(MineFriendsActivity.this, "微信分享取消", Toast.LENGTH_SHORT).show();

            }
        });
        wx.share(sp);
    }

    //判断微信是否安装
    public boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Flags of 0 ask only for basic package info, which is enough to read packageName. The
        // list is scanned in order and the first exact match returns true. A null list or no match
        // returns false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

}

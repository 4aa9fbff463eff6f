/*
 * Shows the user's "mine" page and routes taps to the profile, messages, collection, membership,
 * gold, friends and usage pages. Every onStart rebuilds the page. initView binds the views.
 * initData reads the stored login type and credentials from the "flag" preferences and posts them
 * to either the phone-login or the third-party endpoint. setData fills the name and avatar from
 * the first row of the local User table. The post's callback then shows or hides the gold,
 * collection-count and membership labels, and EventBus subscribers update the name, avatar and
 * counts while the page is registered. Login state is the "isLogin" preference, and only the value
 * 1 counts as logged in.
 */
package com.zenvenor.thirteen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.ThirteenApplication;
import com.zenvenor.thirteen.bean.Person;
import com.zenvenor.thirteen.bean.UpLoadPic;
import com.zenvenor.thirteen.bean.User;
import com.zenvenor.thirteen.util.Tool;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.Callback.Cancelable;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 我的  页面
 *
 */
public class MineActivity extends ThirteenBaseActiviyt {
    private ImageView mImageViewCome;
    private ImageView mImageViewHead;
    private ImageView mImageViewLoginOrRegist;
    private ImageView mImageViewBack;
    private ImageView mImageViewMessage;
    private TextView mTextViewCollege;
    private TextView mTextViewFriends;
    private TextView mTextViewHuiYuan;
    private TextView mTextViewJingBi;
    private TextView mTextViewUserWay;
    private TextView mTextViewName;
    private LinearLayout mLinearLayoutFriends;
    private LinearLayout mLinearLayoutUse;
    private TextView mTextViewGoldNum;
    private ImageView mImageViewMessageNew;
    private TextView mTextViewBeginHuiYun;
    /**
     * Assigned in setData; click reads it, so it is usable only after onStart has run setData.
     */
    private DbManager mDbManager;
    private RelativeLayout mRelativeLayoutColect;
    private RelativeLayout mRelativeLayoutGold;
    private RelativeLayout mRelativeLayoutHuiYuan;
    private TextView mTextViewCollectNum;
    private Cancelable mPostCancleable;
    /**
     * Holds at most one parsed response, because onSuccess clears it before adding, so index 0 is
     * always the latest reply.
     */
    private List<Person> mData;
    private Cancelable mPostCancleableUpPic;
    private Cancelable mPostCancleableUpDataPic;
    private List<UpLoadPic> mListUrl = new ArrayList<>();
    String type;
    protected static final int TAKE_PICTURE = 1;
    protected static final int CHOOSE_PICTURE = 0;
    private static final int CROP_SMALL_PICTURE = 2;
    protected static Uri tempUri;
    /**
     * Cache of the last isLogin() result; every check re-reads the preference instead of trusting
     * this field.
     */
    private int isLogin;
    private String phone;
    private String password;
    private String clientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mine);
        // Registered once per instance here and unregistered in onDestroy, so subscribers receive
        // events for the whole lifetime of the activity.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void setListener() {
    }

    @Override
    protected void setData() {

        // The database manager is built from the application's DaoConfig, which requires the
        // application context to be a ThirteenApplication.
        mDbManager = x.getDb(((ThirteenApplication) getApplicationContext()).getDaoConfig());
        // 如果登录过   从数据库中查询出用户信息  显示在页面上
        if (isLogin() == 1) {
            mTextViewName.setVisibility(View.VISIBLE);
            mImageViewLoginOrRegist.setVisibility(View.GONE);
            try {
                mDbManager.findAll(User.class);
                // findAll is guarded for both a null result and an empty list, and either case
                // shows a blank name. Each later findAll call queries again and uses the first
                // row.
                if (mDbManager.findAll(User.class) == null || mDbManager.findAll(User.class).size() == 0) {
                    mTextViewName.setText(("" + ""));
                } else {
                    String name = mDbManager.findAll(User.class).get(0).getNikename();
                    mDbManager.findAll(User.class).get(0).getIsMember();
                    mDbManager.findAll(User.class).get(0).getAccount();
                    int messageNum = mDbManager.findAll(User.class).get(0).getMessages();
                    mDbManager.findAll(User.class).get(0).getMemberDay();
                    // Only a negative count hides the new-message badge. For example, -1 hides it,
                    // while 0 or 3 leave its visibility unchanged.
                    if (messageNum < 0) {//消息数小于0时隐藏新消息提示
                        mImageViewMessageNew.setVisibility(View.GONE);
                    }
                    // An empty or null nickname shows the "not set" placeholder instead of a
                    // blank.
                    if (TextUtils.isEmpty(name)) {
                        mTextViewName.setText(("未设置"));
                    } else {
                        mTextViewName.setText(("" + name));
                    }
                    // The stored headImg is a path appended to the server base, and Picasso shows
                    // default_head both while loading and if the load fails.
                    String url = "http://app.example:8080/13" + mDbManager.findAll(User.class).get(0).getHeadImg();
                    Picasso.with(this).load(url).error(R.mipmap.default_head).placeholder(R.mipmap.default_head).into(mImageViewHead);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            // When logged out, the login button replaces the name, and the gold, membership and
            // collection labels are hidden until a logged-in refresh shows them.
            mTextViewName.setVisibility(View.GONE);
            mImageViewLoginOrRegist.setVisibility(View.VISIBLE);
            mImageViewHead.setImageResource(R.mipmap.ic_head);
            mTextViewGoldNum.setVisibility(View.GONE);
            mTextViewBeginHuiYun.setVisibility(View.GONE);
            mTextViewCollectNum.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData() {
        mData = new ArrayList<>();
        SharedPreferences sp = getSharedPreferences("flag", MODE_PRIVATE);
        // Every value defaults to an empty string when the preference is absent.
        clientId = sp.getString("clientId", "");
        phone = getSharedPreferences("flag", MODE_PRIVATE).getString("phone", "");//获取sp 中的手机号 最新登录的手机号
        password = getSharedPreferences("flag", MODE_PRIVATE).getString("password", "");//获取sp 中的密码
        type = getSharedPreferences("flag", MODE_PRIVATE).getString("type", "");//获取sp 中的登录类型

        getSharedPreferences("flag", MODE_PRIVATE).getString("type", "");


        // Type "1" means phone login, which sends phone, password and clientId. Any other value,
        // including the empty default, goes to the third-party branch.
        if (type.equals("1")) {//判断登录类型为手机登录
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("phone", phone);
                jsonObject1.put("password", password);
                jsonObject1.put("clientId", clientId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Because initData runs on every onStart, this login post is sent again each time the
            // page returns to the foreground, which refreshes the counters.
            getData(jsonObject1.toString(), "http://app.example:8080/13/rest/appuser/login2.shtml");//调用获取数据的方法     获取网络数据
        } else {//判断登录类型不为手机登录
            JSONObject jsonObject1 = new JSONObject();
            try {
                // The stored type string itself becomes the JSON key, and its value is the stored
                // typeid, so the key name depends on what the login step saved under "type".
                jsonObject1.put(type, getSharedPreferences("flag", MODE_PRIVATE).getString("typeid", ""));//以登录类型为键  存入sp中的typeid
                jsonObject1.put("nikename", getSharedPreferences("flag", MODE_PRIVATE).getString("nikename", ""));//获取sp中存的昵称
                jsonObject1.put("clientId", clientId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            getData(jsonObject1.toString(), "http://app.example:8080/13/rest/appuser/registeBythred.shtml");//调用获取数据的方法     获取网络数据
        }

    }

    @Override
    protected void initView() {
        mTextViewCollege = (TextView) findViewById(R.id.tv_mine_mycollege);
        mTextViewFriends = (TextView) findViewById(R.id.tv_mine_friends);
        mTextViewHuiYuan = (TextView) findViewById(R.id.tv_mine_huiyuan);
        mTextViewJingBi = (TextView) findViewById(R.id.tv_mine_myjingbi);
        mTextViewUserWay = (TextView) findViewById(R.id.tv_mine_userway);
        mImageViewCome = (ImageView) findViewById(R.id.iv_mine_come);
        mImageViewHead = (ImageView) findViewById(R.id.iv_mine_touxiang);
        mImageViewLoginOrRegist = (ImageView) findViewById(R.id.iv_mine_loginorregist);
        mImageViewBack = (ImageView) findViewById(R.id.iv_mine_back);
        mImageViewMessage = (ImageView) findViewById(R.id.iv_mine_message);
        mTextViewName = (TextView) findViewById(R.id.tv_mine_name);
        mImageViewMessageNew = (ImageView) findViewById(R.id.iv_mine_message_new);
        mTextViewBeginHuiYun = (TextView) findViewById(R.id.tv_mine_beginhuiyuna);
        mTextViewGoldNum = (TextView) findViewById(R.id.tv_mine_goldnum);
        mTextViewCollectNum = (TextView) findViewById(R.id.tv_mine_mycollege_num);
        mLinearLayoutFriends = (LinearLayout) findViewById(R.id.ll_mine_friends);
        mLinearLayoutUse = (LinearLayout) findViewById(R.id.ll_mine_userway);
        mRelativeLayoutColect = (RelativeLayout) findViewById(R.id.rl_mine_mycollege);
        mRelativeLayoutGold = (RelativeLayout) findViewById(R.id.rl_mine_jinbi);
        mRelativeLayoutHuiYuan = (RelativeLayout) findViewById(R.id.rl_mine_huiyuan);
    }

    /**
     * 点击事件
     *
     * @param view 点击的控件
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_mine_come://点击  进入个人资料
                // Only isLogin 1 opens the profile; the default 2, or any other value, goes to the
                // phone login page.
                if (isLogin() == 1) {//判断是否登录  不同登录跳转至不同页面
                    Intent intent = new Intent(MineActivity.this, MinePersionalDataActivity.class);
                    try {
                        // If the local User table has no row, the user is sent to login and the
                        // break leaves the switch without opening the profile.
                        if (mDbManager.findFirst(User.class) == null) {//本地没有用户信息时  跳转至登录
                            startActivity(new Intent(MineActivity.this, MinePhoneLoginActivity.class));
                            break;
                        }
                        // Each extra re-queries the table and takes the first row, so all six
                        // values come from the same stored user.
                        intent.putExtra("nikename", mDbManager.findAll(User.class).get(0).getNikename());//从数据库中获取昵称
                        intent.putExtra("phone", mDbManager.findAll(User.class).get(0).getPhone());//从数据库中获取电话
                        intent.putExtra("headImg", mDbManager.findAll(User.class).get(0).getHeadImg());//从数据库中获取头像
                        intent.putExtra("isMember", mDbManager.findAll(User.class).get(0).getIsMember());//从数据库中获取是否是vip
                        intent.putExtra("qqOpenId", mDbManager.findAll(User.class).get(0).getQqOpenId());//从数据库中获取qq   id
                        intent.putExtra("wxOpenId", mDbManager.findAll(User.class).get(0).getWxOpenId());//从数据库中获取微信id
                        startActivity(intent);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                } else {//未登录则跳转至登录
                    startActivity(new Intent(MineActivity.this, MinePhoneLoginActivity.class));

                }
                break;
            // This button opens the login page without checking login state, since it is only
            // visible while logged out.
            case R.id.iv_mine_loginorregist://点击登录注册  跳转至登陆页面
                startActivity(new Intent(MineActivity.this, MinePhoneLoginActivity.class));

                break;
            case R.id.iv_mine_back://点击返回  关闭当前页面
                finish();
                break;
            case R.id.iv_mine_message://点击消息页面     登录跳转 未登录时直接跳转至登陆页面
                if (isLogin() == 1) {//如果已经登录   则进入消息页面
                    startActivity(new Intent(this, MineMessageActivity.class));
                } else {//未登录则进入登录页面
                    startActivity(new Intent(MineActivity.this, MinePhoneLoginActivity.class));

                }

                break;
            case R.id.rl_mine_mycollege://点击我的收藏跳转页面   如果已经登录则跳转到收藏页面    否则跳转到  登录页面
                if (isLogin() == 1) {//如果已经登录则跳转到收藏页面
                    Intent intent = new Intent(MineActivity.this, MineCollectActivity.class);//进入我的收藏
                    startActivity(intent);
                } else {//否则跳转到  登录页面
                    startActivity(new Intent(MineActivity.this, MinePhoneLoginActivity.class));

                }
                break;
            case R.id.rl_mine_huiyuan://如果已经登录则跳转到会员页面    否则跳转到  登录页面
                if (isLogin() == 1) {//如果已经登录则跳转到会员页面
                    startActivity(new Intent(MineActivity.this, MineHuiYuanActivity.class));

                } else {//否则跳转到  登录页面
                    startActivity(new Intent(MineActivity.this, MinePhoneLoginActivity.class));

                }
                break;
            case R.id.rl_mine_jinbi://如果已经登录则跳转到金币页面    否则跳转到  登录页面
                if (isLogin() == 1) {//如果已经登录则跳转到金币页面
                    Intent intentGold = new Intent(MineActivity.this, MineGoldActivity.class);
                    startActivity(intentGold);
                } else {//否则跳转到  登录页面
                    startActivity(new Intent(MineActivity.this, MinePhoneLoginActivity.class));

                }
                break;
            case R.id.ll_mine_friends://点击推广好友跳转页面   如果已经登录则跳转到推广好友页面    否则跳转到  登录页面
                if (isLogin() == 1) {//如果已经登录则跳转到推广好友页面
                    startActivity(new Intent(this, MineFriendsActivity.class));
                } else {//否则跳转到  登录页面
                    startActivity(new Intent(MineActivity.this, MinePhoneLoginActivity.class));
                }
                break;
            // The usage page is the only destination here that needs no login.
            case R.id.ll_mine_userway://点击使用方式跳转到使用方式页面
                startActivity(new Intent(this, MineUseActivity.class));

                break;
        }
    }

    //    获取是否已经登录
    private int isLogin() {
        // A missing key reads as 2, so a fresh install counts as logged out.
        isLogin = getSharedPreferences("flag", MODE_PRIVATE).getInt("isLogin", 2);
        return isLogin;
    }


    //获取网络数据
    private void getData(String data, String url) {
        // The request body is wrapped by Tool.getParams, and the handle replaces any earlier one
        // in mPostCancleable.
        mPostCancleable = x.http().post(Tool.getParams(data,
                MineActivity.this,
                url), new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.d("mine1111111111", result);
                // The whole reply is read as a Person, and every label below reaches the user
                // through getData().getUser(), so the reply must carry those nested objects.
                Person person = new Gson().fromJson(result, Person.class);
                mData.clear();
                mData.add(person);
                //如果有金币  显示金币  反之隐藏
                if (mData.get(0).getData().getUser().getAccount() != 0 && isLogin() == 1) {
                    mTextViewGoldNum.setVisibility(View.VISIBLE);
                    mTextViewGoldNum.setText("" + mData.get(0).getData().getUser().getAccount());
                } else {
                    mTextViewGoldNum.setVisibility(View.GONE);
                }
                //如果收藏书不为0  显示  反之隐藏
                if (mData.get(0).getData().getCollected() != 0 && isLogin() == 1) {
                    mTextViewCollectNum.setVisibility(View.VISIBLE);
                    mTextViewCollectNum.setText("" + mData.get(0).getData().getCollected());
                } else {
                    mTextViewCollectNum.setVisibility(View.GONE);
                }
                // 如果为会员  显示会员剩余天数  反之显示开通会员   如果未登录则隐藏
                if (mData.get(0).getData().getUser().isIsMember() && isLogin() == 1) {
                    mTextViewBeginHuiYun.setVisibility(View.VISIBLE);
                    mTextViewBeginHuiYun.setText(("已开通(剩余" + mData.get(0).getData().getUser().getMemberDay() + "天)"));//设置为  已开通   剩余天数
                } else if (!mData.get(0).getData().getUser().isIsMember() && isLogin() == 1) {//非会员
                    mTextViewBeginHuiYun.setVisibility(View.VISIBLE);
                    mTextViewBeginHuiYun.setText(("开通会员"));//设置为  开通会员
                } else {
                    mTextViewBeginHuiYun.setVisibility(View.GONE);
                }

            }

            // Failures are ignored, so the labels keep whatever visibility setData or an earlier
            // reply gave them.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //    接收用户昵称和头像
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onReceiveName(User user) {
        if (isLogin() == 1) {
            mTextViewName.setText(user.getNikename());
            // Unlike setData, this load uses the logo as both placeholder and error image.
            Picasso.with(this).load("http://app.example:8080/13" + user.getHeadImg()).error(R.mipmap.logo).placeholder(R.mipmap.logo).into(mImageViewHead);

        }
    }

    //    接收用户金币数
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void onReceiveAccount(Integer goldNum) {
        Log.d("GoldnUM", "" + goldNum);
        if (isLogin() == 1) {
            mTextViewGoldNum.setText("" + goldNum);
        }
    }

    //    接收收藏书数量
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onReceiveAccount(int colected) {
        mTextViewCollectNum.setText("" + colected);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to a destroyed activity's views.
        EventBus.getDefault().unregister(this);
        // Each pending request is cancelled only if it exists and is not already cancelled, so
        // late callbacks do not touch views after destruction.
        if (mPostCancleable != null && !mPostCancleable.isCancelled()) {
            mPostCancleable.cancel();
        }
        if (mPostCancleableUpPic != null && !mPostCancleableUpPic.isCancelled()) {
            mPostCancleableUpPic.cancel();
        }
        if (mPostCancleableUpDataPic != null && !mPostCancleableUpDataPic.isCancelled()) {
            mPostCancleableUpDataPic.cancel();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The order matters: views must be bound before initData starts a request whose callback
        // writes them, and setData needs the views and assigns mDbManager, which click depends on.
        initView();
        initData();
        setData();
        setListener();
    }
}

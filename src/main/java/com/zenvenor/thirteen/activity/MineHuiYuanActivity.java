/*
 * Sells membership plans. It loads the plan list into a ListView, shows a bottom popup where the
 * user picks a payment method, and then starts one of three purchase flows. Alipay runs through
 * the SDK on a background thread and reports back through mHandler. WeChat builds a prepay request
 * and hands it to the WeChat app. Gold coins are checked against the balance that canPayGold
 * fetched. The chosen plan is the index stored under the "position" preference, and the method is
 * the payment field that the radio group sets. After a successful purchase, membership columns are
 * written to the local User table and the updated User is posted on EventBus; onDestroy cancels
 * the stored pending requests.
 */
package com.zenvenor.thirteen.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.ThirteenApplication;
import com.zenvenor.thirteen.adapter.HuiYuanAdapter;
import com.zenvenor.thirteen.alipay.PayResult;
import com.zenvenor.thirteen.bean.GoldBean;
import com.zenvenor.thirteen.bean.GoldBuyBean;
import com.zenvenor.thirteen.bean.GoodsList;
import com.zenvenor.thirteen.bean.PayInfo;
import com.zenvenor.thirteen.bean.PayInfoWx;
import com.zenvenor.thirteen.bean.User;
import com.zenvenor.thirteen.util.Tool;
import com.zenvenor.thirteen.util.XmlKey;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MineHuiYuanActivity extends ThirteenBaseActiviyt implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private TextView mTextViewTitle;
    private ImageView mImageViewBack;
    private ListView mListView;
    private Button mButtonBegin;
    private RelativeLayout mRelativeLayout;
    private HuiYuanAdapter mAdapter;
    /**
     * The same list instance is handed to mAdapter, so getHuiYuanList can clear and refill it and
     * call notifyDataSetChanged without building a new adapter.
     */
    private List<GoodsList.DataBean.GoodsBean> mGoods;
    /**
     * Popup content inflated in initView; initData builds mPopupWindow from it, so initView has to
     * run before initData or the popup gets a null view.
     */
    private View layout;
    private ImageView mImageViewCancle;
    private PopupWindow mPopupWindow;
    private Callback.Cancelable mPostCancleable;
    private Callback.Cancelable mPostCancleableThred;
    private Button mButton;
    /**
     * One of "ali", "wx" or "gold", set only by onCheckedChanged; it stays null until the user
     * taps a radio button, and then the pay button matches no branch and does nothing.
     */
    private String payment;
    private RadioGroup mRadioGroupDialog;
    private RadioButton mRadioButton;
    /**
     * Gold balance from the latest canPayGold response. It is 0 until that response arrives, so a
     * plan worth 30 is refused as "insufficient gold" if the user pays before then.
     */
    private int acount;
    private Callback.Cancelable mPostCancleableGold;
    private DbManager mDbManager;
    private Callback.Cancelable mPostCancleableThridW;
private int memberDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mine_hui_yuan);
         // sendReq in loadDataPayWx goes through this instance, so it has to be created and
         // registered before any WeChat payment starts.
         msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WX_APP_ID");

    }

    IWXAPI msgApi;
    @Override
    protected void setListener() {
        mImageViewBack.setOnClickListener(this);
        mRadioGroupDialog.setOnCheckedChangeListener(this);
        mImageViewCancle.setOnClickListener(this);
        mButton.setOnClickListener(this);
        mButtonBegin.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        mTextViewTitle.setText(R.string.mine_begin_huiyuan);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // Local database from the application's config; the balance and purchase callbacks read
        // and update User rows through it.
        mDbManager = x.getDb(((ThirteenApplication) getApplicationContext()).getDaoConfig());
        mGoods = new ArrayList<>();
        mAdapter = new HuiYuanAdapter(this, mGoods);
        // Asynchronous: the list stays empty and the adapter shows nothing until onSuccess refills
        // mGoods.
        getHuiYuanList();
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background drawable set, outside touches can dismiss the popup;
        // setOutsideTouchable alone does not do it on older platform versions.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        // Fills acount and the gold radio label, which the gold branch of onClick depends on.
        canPayGold();
    }

    @Override
    protected void initView() {
        mTextViewTitle = (TextView) findViewById(R.id.tv_title);
        mImageViewBack = (ImageView) findViewById(R.id.iv_left);
        mListView = (ListView) findViewById(R.id.lv_huiyuan);
        mButtonBegin = (Button) findViewById(R.id.btn_huiyuan_begin);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_mine_hui_yuan);

        //弹窗视图
        layout = View.inflate(this, R.layout.dialog_pay_type, null);

        mButton = (Button) layout.findViewById(R.id.btn_dialog_huiyuan);
        mImageViewCancle = (ImageView) layout.findViewById(R.id.iv_dialog_cancledialog);
        mRadioGroupDialog = (RadioGroup) layout.findViewById(R.id.rg_dialog);
        mRadioButton = (RadioButton) layout.findViewById(R.id.rb_payhuiyuan_goldpay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_huiyuan_begin:
                // The stored index must be within mGoods, so the list must have loaded; the popup
                // opens only if that plan's check flag is set, otherwise a toast asks the user to
                // choose a plan.
                if (mGoods.get(XmlKey.getXmlKey().getIntPreference(this, "position", 0)).isCheck()) {
                    //弹出dialog
                    mPopupWindow.showAtLocation(mRelativeLayout, Gravity.BOTTOM, 0, 0);
                } else {
Toast.makeText(this, "请选择会员套餐", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.iv_dialog_cancledialog:
                mPopupWindow.dismiss();
                break;
            case R.id.btn_dialog_huiyuan:

                // The comparison is written as a literal first so a null payment just fails every
                // branch instead of throwing.
                if ("ali".equals(payment)) {
                    payment = "ali";
                    JSONObject jsonAlipay = new JSONObject();
                    try {
                        // The user id comes from the "flag" preferences; an empty string is sent
                        // if none is stored.
                        jsonAlipay.put("userId", getSharedPreferences("flag", 0).getString("id", ""));
                        jsonAlipay.put("targetId", mGoods.get(XmlKey.getXmlKey().getIntPreference(this, "position", 0)).getId());
                        jsonAlipay.put("payment", payment);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The response is handled by loadDataPay, which picks its branch from payment
                    // as it stands when the response arrives.
                    loadDataPay(jsonAlipay.toString(), "http://api.example:8080/13/pay/prePay.shtml");
                } else if ("wx".equals(payment)) {
                    // When this check fails, a toast is shown and no prepay request is sent.
                    if (Tool.isWeixinAvilible(this)) {
                        payment = "wx";
                        Log.d("payment", payment);
                        JSONObject jsonWx = new JSONObject();
                        try {
                            jsonWx.put("userId", getSharedPreferences("flag", 0).getString("id", ""));
                            jsonWx.put("targetId", mGoods.get(XmlKey.getXmlKey().getIntPreference(this, "position", 0)).getId());
                            jsonWx.put("payment", payment);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loadDataPayWx(jsonWx.toString());
                    } else {
                        Toast.makeText(this, "您还没有安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                } else if ("gold".equals(payment)) {
                    payment = "gold";
                    // Example: with acount 50 and a plan worth 100, 50 < 100, so only the toast
                    // appears; at 100 or more the purchase request is sent.
                    if (acount < mGoods.get(XmlKey.getXmlKey().getIntPreference(this, "position", 0)).getWorth()) {
                        Toast.makeText(app, "当前金币不足", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonGold = new JSONObject();
                        try {
                            // Unlike the Alipay and WeChat bodies, the gold request carries a
                            // tradeType code and no payment field.
                            jsonGold.put("tradeType", "201");
                            jsonGold.put("userId", getSharedPreferences("flag", 0).getString("id", ""));
                            jsonGold.put("targetId", mGoods.get(XmlKey.getXmlKey().getIntPreference(this, "position", 0)).getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loadDataPayGold(jsonGold.toString(), "http://api.example:8080/13/rest/appuser/buy.shtml");
                    }
                }
                break;
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_payhuiyuan_alipay:
                payment = "ali";
                break;
            case R.id.rb_payhuiyuan_wxpay:
                payment = "wx";
                break;
            case R.id.rb_payhuiyuan_goldpay:
                payment = "gold";
                break;

            default:
                break;
        }
    }

    public void getHuiYuanList() {
        JSONObject jsonGoods = new JSONObject();
        try {
            jsonGoods.put("type", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Plan list request; the JSON body is wrapped by Tool.getParams, and the handle is kept so
        // onDestroy can cancel it.
        mPostCancleable = x.http().post(Tool.getParams(jsonGoods.toString(), this, "http://api.example:8080/13/rest/appuser/findRechargeList.shtml"), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The result must parse as GoodsList with a non-null data and goods list, or
                // addAll throws.
                GoodsList goods = new Gson().fromJson(result, GoodsList.class);
                mGoods.clear();
                mGoods.addAll(goods.getData().getGoods());
                mAdapter.notifyDataSetChanged();
                Log.d("data", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                Toast.makeText(MineHuiYuanActivity.this, R.string.net_hint, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    PayInfo info;

    /**
     * Posts the prepay body and routes the reply on payment. For "ali", the data string goes to
     * goAliPay. For "gold", it applies the purchased membership locally. Errors and cancellation
     * are ignored.
     */
    public void loadDataPay(String data, String url) {

        mPostCancleableThred = x.http().post(Tool.getParams(data, MineHuiYuanActivity.this, url), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                info = new Gson().fromJson(result, PayInfo.class);
                // payment is read when the response arrives, so changing the radio selection while
                // the request is pending changes which branch runs.
                if (payment.equals("ali")) {
                    goAliPay(info.getData());
                } else if (payment.equals("gold")) {
                    Log.d("ffffff", result);
                    // The toast joins the server message with the member-day count from the
                    // GoldBuyBean view of the same response.
                    Toast.makeText(MineHuiYuanActivity.this, new Gson().fromJson(result, GoldBuyBean.class).getMsg() + "会员天数：" + new Gson().fromJson(result, GoldBuyBean.class).getData().getMemberDay(), Toast.LENGTH_SHORT).show();
                    try {
                        User memberId = mDbManager.findAll(User.class).get(0);
                        String loginId = memberId.getId();
                        // The row to update is found by the stored user id, while avatar, nickname
                        // and account are copied from the first row in the table. update writes
                        // only the named columns, so the other setters reach only the object
                        // posted on EventBus.
                        User userModify = mDbManager.findById(User.class, getSharedPreferences("flag", 0).getString("id", ""));

                        userModify.setIsMember(true);
                        userModify.setHeadImg(mDbManager.findAll(User.class).get(0).getHeadImg());
                        userModify.setNikename(mDbManager.findAll(User.class).get(0).getNikename());
                        userModify.setAccount(mDbManager.findAll(User.class).get(0).getAccount());
                        userModify.setMemberDay(new Gson().fromJson(result, GoldBuyBean.class).getData().getMemberDay());
                        mDbManager.update(userModify, "isMember");
                        mDbManager.update(userModify, "memberDay");
                        EventBus.getDefault().post(userModify);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // The popup is closed only on this gold branch; the Alipay branch leaves it
                    // open while the SDK runs.
                    mPopupWindow.dismiss();
                }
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
        });
    }


    private static final int SDK_PAY_FLAG = 1;
    /**
     * Built during construction on the main thread, so handleMessage runs there and can show
     * toasts and start activities for results sent from the pay thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MineHuiYuanActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // On success the balance and membership are refreshed, and a new instance
                        // of this screen replaces the current one so it loads fresh data.
                        canPayGold();
                        startActivity(new Intent(MineHuiYuanActivity.this, MineHuiYuanActivity.class));
                        finish();
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(MineHuiYuanActivity.this, "支付结果确认中,请注意系统消息通知", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(MineHuiYuanActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            // Failure closes the screen, but the pending-confirmation case above
                            // leaves it open.
                            finish();
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付业务
     *
     * @param payInfo
     */
    private void goAliPay(final String payInfo) {

        // PayTask.pay blocks until the payment finishes, so it runs on a new thread and never on
        // the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(MineHuiYuanActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                // what matches the SDK_PAY_FLAG case in mHandler, and obj carries the raw result
                // string that PayResult parses there.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void canPayGold() {
        JSONObject jsonCanBuy = new JSONObject();
        try {
            jsonCanBuy.put("userId", getSharedPreferences("flag", 0).getString("id", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Fetches the user's gold balance and membership state, updates acount and memberDay,
        // writes isMember and memberDay to the local row, and relabels the gold radio button.
        mPostCancleableGold = x.http().post(Tool.getParams(jsonCanBuy.toString(), MineHuiYuanActivity.this, "http://api.example:8080/13/rest/appuser/getAccount.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("usergold", result);
                 memberDay=new Gson().fromJson(result, GoldBean.class).getData().getMemberDay();
                boolean isMemberbea = new Gson().fromJson(result, GoldBean.class).getData().isMember();
                acount = new Gson().fromJson(result, GoldBean.class).getData().getAccount();
                Log.d("usergoldday",memberDay+"hahahaha");
                try {
                    // Only the isMember and memberDay columns are written; a missing row for the
                    // stored id would leave findById returning null.
                    User userModify = mDbManager.findById(User.class, getSharedPreferences("flag", 0).getString("id", ""));
                    userModify.setIsMember(isMemberbea);
                    userModify.setMemberDay(memberDay);
                    mDbManager.update(userModify, "isMember");
                    mDbManager.update(userModify, "memberDay");
                } catch (DbException e) {
                    e.printStackTrace();
                }


                // The colour comes from R.color.huiyuan_jinbi.
                ColorStateList redColors = ColorStateList.valueOf(getResources().getColor(R.color.huiyuan_jinbi));
                String s = "金币支付\r\n" +
                        "可用金币：" + new Gson().fromJson(result, GoldBean.class).getData().getAccount();
                SpannableStringBuilder style = new SpannableStringBuilder(s);
                // Example: for "金币支付\r\n可用金币：120", the span starts at index 4, right after the
                // four-character label. It covers the line break and the balance line and draws
                // them at 24 px in that colour. The inclusive end also styles any text later
                // appended.
                style.setSpan(new TextAppearanceSpan(null, 0, 24, redColors, null), 4, style.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mRadioButton.setText(style);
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

            // Returning false tells xUtils not to accept a cached copy, so the request still goes
            // to the network.
            @Override
            public boolean onCache(String result) {

                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each pending request is cancelled so its callback does not run against this destroyed
        // activity's views and fields.
        if (mPostCancleable != null && !mPostCancleable.isCancelled()) {
            mPostCancleable.cancel();
        }
        if (mPostCancleableGold != null && !mPostCancleableGold.isCancelled()) {
            mPostCancleableGold.cancel();
        }
        if (mPostCancleableThred != null && !mPostCancleableThred.isCancelled()) {
            mPostCancleableThred.cancel();
        }
        if (mPostCancleableThridW != null && !mPostCancleableThridW.isCancelled()) {
            mPostCancleableThridW.cancel();
        }

    }

    /**
     * Sends the WeChat prepay body, copies the returned signing fields into a PayReq and passes it
     * to the WeChat app through msgApi. This method gets back no payment result; on a network
     * error it only shows a toast.
     */
    public void loadDataPayWx(String data) {
        mPostCancleableThridW = x.http().post(Tool.getParams(data, MineHuiYuanActivity.this, "http://api.example:8080/13/pay/prePay.shtml"), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.d("infooo", result);
                final PayInfoWx p=new Gson().fromJson(result,PayInfoWx.class);
                PayReq req = new PayReq();

                req.appId				= p.getData().getAppid();
                req.partnerId			= p.getData().getPartnerid();
                req.prepayId			= p.getData().getPrepayid();
                req.packageValue		= p.getData().getPackageX();
                req.nonceStr			= p.getData().getNoncestr();
                // PayReq takes the timestamp as a String, so the numeric value is turned into text
                // by concatenation.
                req.timeStamp			=p.getData().getTimestamp()+"";
                req.sign				= p.getData().getSign();

                // Opens the WeChat app with the request, using the msgApi instance registered in
                // onCreate.
                msgApi.sendReq(req);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(app, "网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }



    /**
     * Posts a gold purchase and, when ret is 1, closes the popup and writes the new membership and
     * remaining gold to the local User row. It then posts that User on EventBus; the server
     * message is shown whatever ret is.
     */
    public void loadDataPayGold(String data, String url) {
        x.http().post(Tool.getParams(data, MineHuiYuanActivity.this, url), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.d("loadDataPayGold", result);
                Toast.makeText(MineHuiYuanActivity.this, new Gson().fromJson(result, GoldBuyBean.class).getMsg(), Toast.LENGTH_SHORT).show();
                GoldBuyBean buyBean = new Gson().fromJson(result, GoldBuyBean.class);
                int ret = buyBean.getRet();
                // Any ret other than 1 leaves the popup open and the database unchanged, with only
                // the message toast shown.
                if (ret == 1) {
                    mPopupWindow.dismiss();
                    try {
                        User memberId = mDbManager.findAll(User.class).get(0);
                        String loginId = memberId.getId();
                        User userModify = mDbManager.findById(User.class, getSharedPreferences("flag", 0).getString("id", ""));

                        userModify.setIsMember(true);
                        userModify.setHeadImg(mDbManager.findAll(User.class).get(0).getHeadImg());
                        userModify.setNikename(mDbManager.findAll(User.class).get(0).getNikename());
                        // The account is set from the response amount, not from acount, so the
                        // stored balance follows the server after the purchase.
                        userModify.setAccount(new Gson().fromJson(result, GoldBuyBean.class).getData().getAmount());
                        userModify.setMemberDay(new Gson().fromJson(result, GoldBuyBean.class).getData().getMemberDay());
                        mDbManager.update(userModify, "isMember");
                        mDbManager.update(userModify, "memberDay");
                        // Three separate column updates; if an earlier one throws DbException, the
                        // later columns and the EventBus post are skipped.
                        mDbManager.update(userModify, "account");
                        EventBus.getDefault().post(userModify);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }


                }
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
        });
    }
}

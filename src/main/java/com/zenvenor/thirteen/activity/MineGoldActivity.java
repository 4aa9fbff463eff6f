/*
 * Shows the user's coin balance and sells coin packs through Alipay or WeChat Pay. Each onStart
 * runs initView, initData, setData and setListener in that order. initData posts two requests: one
 * loads the balance into goldNum, the label, the local User row and an EventBus event, and the
 * other fills mGoods for the price grid. Buying goes through two bottom popups, one to pick a pack
 * (position) and one to pick a method (payment). After that a prePay request returns order data.
 * Alipay orders run on a worker thread and report back through mHandler, while WeChat orders are
 * handed to the WeChat SDK as a PayReq.
 */
package com.zenvenor.thirteen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.ThirteenApplication;
import com.zenvenor.thirteen.adapter.PayGoldAdapter;
import com.zenvenor.thirteen.alipay.PayResult;
import com.zenvenor.thirteen.bean.GoldBean;
import com.zenvenor.thirteen.bean.GoodsList;
import com.zenvenor.thirteen.bean.PayInfo;
import com.zenvenor.thirteen.bean.PayInfoWx;
import com.zenvenor.thirteen.bean.User;
import com.zenvenor.thirteen.util.Tool;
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

public class MineGoldActivity extends ThirteenBaseActiviyt implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    private TextView mTextViewTitle;
    private ImageView mImageViewBack;
    private TextView mTextViewHistroy;
    private Button mButtonPay;
    private GridView gridViewPrice;
    private ImageView imageView;
    private TextView mTextViewNunm;
    private View layout;
    private PopupWindow mPopupWindow;
    private View mlayoutPay;
    private RadioGroup mRadioGroup;
    private Button mButtonPayType;
    private Button mButtonPayGoldType;
    private ImageView mImageViewPayCancle;
    private RelativeLayout mRelativeLayout;
    private PopupWindow mPopupWindowPay;
    /**
     * Holds "ali" or "wx", set only by onCheckedChanged. It stays null until a radio button is
     * checked, and in that case the confirm button just closes the popup without placing an order.
     */
    private String payment;
    /**
     * Index into mGoods of the last tapped grid cell. It starts at 0, so a user who never taps a
     * cell orders the first pack.
     */
    int position;
    private List<RadioButton> listRG;   //支付方式的按钮的集合
    private PayGoldAdapter mAdapter;
    private List<GoodsList.DataBean.GoodsBean> mGoods;
    private String type;
    PayInfo info;
    private Callback.Cancelable mPostCancleableGold;
    private Callback.Cancelable mPostCancleableThrid;
    private Callback.Cancelable mPostCancleableGoods;
    private DbManager mDbManager;
    /**
     * Balance from the latest getAccount response. The Alipay success branch adds the bought
     * pack's count to this value.
     */
    private int goldNum;

    IWXAPI msgApi;

    /**
     * The message code that marks a Message as carrying the raw Alipay result string.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. This lets the worker thread in goAliPay hand back its result, and the
     * toasts and activity switches then run on the UI thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    // Only the status string decides the branch taken below.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(MineGoldActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Worked example: with goldNum 120 and a selected pack whose getNum is 60,
                        // the log shows 180.
                        int i = goldNum;
                        Log.d("goldNum", "" + (i + mGoods.get(position).getNum()));
                        try {
                            User user = mDbManager.findById(User.class,getSharedPreferences("flag",MODE_PRIVATE).getString("id",""));
                            int i1 = goldNum;
                            // Writes the sum only to the account column of the User row whose id
                            // is the "id" value in the "flag" preferences. With the numbers above,
                            // that column becomes 180.
                            user.setAccount(i1 + mGoods.get(position).getNum());
                            mDbManager.update(user,"account");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // Starting a fresh instance and finishing this one makes onStart run
                        // again, so the balance is fetched anew from the server.
                        startActivity(new Intent(MineGoldActivity.this,MineGoldActivity.class));
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // For the pending status the screen stays open; any other non-success
                            // status finishes the activity.
                            Toast.makeText(MineGoldActivity.this, "支付结果确认中,请注意系统消息通知", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(MineGoldActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mine_gold);
        // The app id is registered with the WeChat API object here, before loadDataPayWx sends any
        // PayReq through it.
        msgApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void setListener() {
        mImageViewBack.setOnClickListener(this);
        mButtonPay.setOnClickListener(this);
        mTextViewHistroy.setOnClickListener(this);
        imageView.setOnClickListener(this);
        mImageViewPayCancle.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        gridViewPrice.setOnItemClickListener(this);
        mButtonPayType.setOnClickListener(this);
        mButtonPayGoldType.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        mTextViewTitle.setText(R.string.jinbi);
        mTextViewHistroy.setText(R.string.histroy);
        // mAdapter is created in initData, which is why onStart calls initData before setData.
        // Otherwise the grid would get a null adapter.
        gridViewPrice.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // The DbManager comes from the application's DAO config and is used below to load and
        // update the cached User row.
        mDbManager = x.getDb(((ThirteenApplication) getApplicationContext()).getDaoConfig());
        listRG = new ArrayList<>();
        mGoods = new ArrayList<>();
        mAdapter = new PayGoldAdapter(this, mGoods);

        // The radio buttons are gathered from the group's direct children. The cast expects every
        // child to be a RadioButton.
        int len = mRadioGroup.getChildCount();
        for (int i = 0; i < len;i++){
            listRG.add((RadioButton) mRadioGroup.getChildAt(i));
        }

        // Each request body is built as a JSON string and passed to Tool.getParams together with
        // the endpoint URL.
        JSONObject jsonGold = new JSONObject();
        JSONObject jsonGoods = new JSONObject();
        try {
            jsonGoods.put("type","1");
            jsonGold.put("userId",getSharedPreferences("flag",MODE_PRIVATE).getString("id",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mPostCancleableGold = x.http().post(Tool.getParams(jsonGold.toString(), this, "http://app.photo-tool.example:8080/13/rest/appuser/getAccount.shtml"), new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.d("GoldNum",result);
                // The same account value feeds goldNum, the label, the local User row and the
                // EventBus post below.
                goldNum = new Gson().fromJson(result, GoldBean.class).getData().getAccount();
                mTextViewNunm.setText(new Gson().fromJson(result, GoldBean.class).getData().getAccount() + "");
                try {
                    User user = mDbManager.findById(User.class,getSharedPreferences("flag",MODE_PRIVATE).getString("id",""));
                    user.setAccount(new Gson().fromJson(result, GoldBean.class).getData().getAccount());
                    mDbManager.update(user,"account");
                } catch (DbException e) {
                    e.printStackTrace();
                }

                // The balance is posted as a boxed Integer, so any EventBus subscriber for Integer
                // receives it.
                EventBus.getDefault().post(new Gson().fromJson(result, GoldBean.class).getData().getAccount());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MineGoldActivity.this, R.string.net_hint, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        // The goods request runs alongside the balance request, and their responses may arrive in
        // either order.
        loadDataGoods(jsonGoods.toString());
    }

    @Override
    protected void initView() {
        mTextViewTitle = (TextView) findViewById(R.id.tv_title);
        mImageViewBack = (ImageView) findViewById(R.id.iv_left);
        mTextViewHistroy = (TextView) findViewById(R.id.tv_right);
        mTextViewNunm = (TextView) findViewById(R.id.tv_jinbi_num);
        mButtonPay = (Button) findViewById(R.id.btn_buy_jinbi);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_mine_gold);

        // Both popup bodies are inflated without a parent, and their children are looked up on
        // those roots because they are not part of activity_mine_gold. Each onStart inflates them
        // again.
        layout = View.inflate(this, R.layout.dialog_buy_gold, null);
        gridViewPrice = (GridView) layout.findViewById(R.id.gv_gold);
        imageView = (ImageView) layout.findViewById(R.id.iv_popuwindow_cancledialog);
        mButtonPayType = (Button) layout.findViewById(R.id.btn_conform_paytype);

        mlayoutPay = View.inflate(this, R.layout.dialog_pay_gold, null);
        mImageViewPayCancle = (ImageView) mlayoutPay.findViewById(R.id.iv_dialog_cancledialog);
        mRadioGroup = (RadioGroup) mlayoutPay.findViewById(R.id.rg_paygodl_dialog);
        mButtonPayGoldType = (Button) mlayoutPay.findViewById(R.id.btn_paygodl_sure);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy_jinbi:
                //弹出PopupWindow购买金币
                mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.showAtLocation(mRelativeLayout, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_popuwindow_cancledialog:
                //暗处弹框
                mPopupWindow.dismiss();
                break;
            case R.id.btn_conform_paytype:
                //金币选择支付方式的dialog
                mPopupWindow.dismiss();
                mPopupWindowPay = new PopupWindow(mlayoutPay, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindowPay.showAtLocation(mRelativeLayout, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.iv_dialog_cancledialog:
                mPopupWindowPay.dismiss();
                break;
            case R.id.btn_paygodl_sure:
                //选择支付方式确定，获取金币ID和要支付的方式请求服务器生成订单
                mPopupWindowPay.dismiss();
                Log.d("金币ID",mGoods.get(0).getId());

                if ("ali".equals(payment)){
                    payment = "ali";
                //aliPay
                JSONObject jsonAlipay = new JSONObject();
                    try {
                        jsonAlipay.put("userId",getSharedPreferences("flag",MODE_PRIVATE).getString("id",""));
                        jsonAlipay.put("targetId",mGoods.get(position).getId());
                        jsonAlipay.put("payment",payment);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                loadDataPay(jsonAlipay.toString());
                }else if ("wx".equals(payment)){
                    if (Tool.isWeixinAvilible(this)){
                        //weixinpay
                        payment = "wx";
                        Log.d("payment",payment);
                        JSONObject jsonWx = new JSONObject();
                        try {
                            jsonWx.put("userId",getSharedPreferences("flag",MODE_PRIVATE).getString("id",""));
                            jsonWx.put("targetId",mGoods.get(position).getId());
                            jsonWx.put("payment",payment);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loadDataPayWx(jsonWx.toString());
                    }else {
                        Toast.makeText(this,"您还没有安装微信客户端",Toast.LENGTH_SHORT).show();

                    }


                }
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_right:
                Intent intentHistory = new Intent(this, MineGoldHistoryActivity.class);
                intentHistory.putExtra("", "");
                startActivity(intentHistory);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only these two ids change payment; any other id leaves the previous value in place.
        switch (checkedId) {
            case R.id.rb_paygodl_alipay:        //选择支付宝支付

                payment = "ali";

                break;

            case R.id.rb_paygodl_weixin:        //选择微信支付方式

                payment = "wx";

                break;


        }
    }

    public void loadDataPay(String data){

        // The prePay response is kept in info, and its data string is passed unchanged to Alipay
        // as the order info. This happens only when payment is "ali".
        mPostCancleableThrid = x.http().post(Tool.getParams(data, this, "http://app.photo-tool.example:8080/13/pay/prePay.shtml"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                info = new Gson().fromJson(result, PayInfo.class);
                if (payment.equals("ali")){
                    goAliPay(info.getData());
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

    public void loadDataGoods(String data){

        mPostCancleableGoods = x.http().post(Tool.getParams(data, this, "http://app.photo-tool.example:8080/13/rest/appuser/findRechargeList.shtml"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Clears and refills the same list object that was given to PayGoldAdapter, then
                // tells the adapter to redraw.
                GoodsList goods = new Gson().fromJson(result, GoodsList.class);
                mGoods.clear();
                mGoods.addAll(goods.getData().getGoods());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MineGoldActivity.this, R.string.net_hint, Toast.LENGTH_SHORT).show();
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Marks the tapped cell as selected in the adapter, redraws the grid, and saves the index
        // that the order request will use.
        mAdapter.setSeclection(i);
        mAdapter.notifyDataSetChanged();
        position = i;
        Log.d("jinbi",""+i);
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     *
     */
    private void goAliPay(final String payInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. Its result
        // string is then wrapped in a Message tagged SDK_PAY_FLAG for mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MineGoldActivity.this);
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled so their callbacks do not touch a destroyed activity.
        // mPostCancleableThrid holds only the most recent prePay request, whether Alipay or
        // WeChat.
        if (mPostCancleableGold != null && !mPostCancleableGold.isCancelled()) {
            mPostCancleableGold.cancel();
        }

        if (mPostCancleableThrid != null && !mPostCancleableThrid.isCancelled()) {
            mPostCancleableThrid.cancel();
        }

        if (mPostCancleableGoods != null && !mPostCancleableGoods.isCancelled()) {
            mPostCancleableGoods.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void loadDataPayWx(String data){

        mPostCancleableThrid = x.http().post(Tool.getParams(data, this, "http://app.photo-tool.example:8080/13/pay/prePay.shtml"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("infooo",result);
                PayInfoWx p = new Gson().fromJson(result, PayInfoWx.class);
                // Copies the server's signed order fields into the PayReq. The timestamp is turned
                // into a String because PayReq.timeStamp is a String field.
                PayReq payReq = new PayReq();
                payReq.appId = p.getData().getAppid();
                payReq.partnerId = p.getData().getPartnerid();
                payReq.prepayId = p.getData().getPrepayid();
                payReq.packageValue = p.getData().getPackageX();
                payReq.nonceStr= p.getData().getNoncestr();
                payReq.timeStamp= p.getData().getTimestamp()+"";
                payReq.sign= p.getData().getSign();
                // Hands the request to the WeChat client, which carries out the payment.
                msgApi.sendReq(payReq);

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

    @Override
    protected void onStart() {
        super.onStart();
        // The order matters: views must exist before initData reads the radio group, and the
        // adapter must exist before setData. Because onStart runs every time the screen returns to
        // the foreground, views, lists and both requests are rebuilt each time.
        initView();
        initData();
        setData();
        setListener();
    }
}

/*
 * Shows one poster template passed in the "bean" intent extra, scaled to a fixed width, and lets
 * the user use it, buy it with gold coins, or mark and unmark it as a favourite. onCreate picks
 * which of the pay and use buttons is visible: first from the template's paid flag and price, then
 * from the shared purchase list in PuzzleUtils, then from the membership checks, so later checks
 * override earlier ones. Every click goes through the one onClick, including clicks in the pay
 * popup. Opening the popup fetches the balance, which tags the confirm button "pay" or "add", and
 * that tag decides what the next click does. Favourite and purchase results are written back into
 * the static id lists in PuzzleUtils, which onCreate reads the next time this screen opens.
 */
package com.zenvenor.thirteen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.bean.BaseServerBean;
import com.zenvenor.thirteen.bean.GoldBuyBean;
import com.zenvenor.thirteen.bean.PosterPayBean;
import com.zenvenor.thirteen.bean.PostersByTypeBean;
import com.zenvenor.thirteen.util.PuzzleUtils;
import com.zenvenor.thirteen.util.Tool;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 海报模板展示界面
 */
public class PosterSampleActivity extends PuzzleBaseActivity implements View.OnClickListener {
    /**
     * Tapping this background closes the screen, and it is also the anchor for the pay popup.
     */
    private RelativeLayout rootLayout;
    /**
     * The tag on CollectionIb, "yes" or "no", mirrors the favourite state shown and picks which
     * request a click sends.
     */
    private ImageButton CollectionIb, useIb;
    private Button payIb;// 支付按钮
    /**
     * Display size of the poster in pixels; the width comes from a dimension resource and the
     * height is scaled from it in onCreate.
     */
    private float imageWidth, imageHeight;

    /**
     * A new popup is built on every call to initPop.
     */
    private PopupWindow mPopupWindowPay;
    private ImageView mImageViewPayCancle;
    private TextView accountTv, worthTv;
    private Button payBtn;
    /**
     * Hides the base class field of the same name; both are set to this activity in onCreate.
     */
    private Context context;
    /**
     * Must be present in the intent, because onCreate dereferences it straight away.
     */
    private PostersByTypeBean.DataBean.PostersListBean bean;
    private List<String> collectIdList;
    private ImageView imageIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features have to be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.poster_sample_layout);
        context = this;
        bean = (PostersByTypeBean.DataBean.PostersListBean) getIntent().getSerializableExtra("bean");
        useIb = (ImageButton) findViewById(R.id.useIb);
        useIb.setOnClickListener(this);
        CollectionIb = (ImageButton) findViewById(R.id.CollectionIb);
        CollectionIb.setOnClickListener(this);
        payIb = (Button) findViewById(R.id.payIb);
        payIb.setOnClickListener(this);

        //支付逻辑处理
        if (bean.getPayed() == 0) {//未支付的模板
            // An unpaid template with a price shows the price button instead of the use button; a
            // worth of 5, for example, gives the label "5金币".
            if (bean.getWorth() > 0) {//收费的模板
                payIb.setText(bean.getWorth() + "金币");
                payIb.setVisibility(View.VISIBLE);
                useIb.setVisibility(View.GONE);
            } else {//免费的模板
                payIb.setVisibility(View.GONE);
                useIb.setVisibility(View.VISIBLE);
            }
        } else {//支付过的模板
            payIb.setVisibility(View.GONE);
            useIb.setVisibility(View.VISIBLE);
        }

        //判断是否是VIP或者已经购买
        if (PuzzleUtils.buyPosterIdList.contains(bean.getId())) {
            payIb.setVisibility(View.GONE);
            useIb.setVisibility(View.VISIBLE);
        }
        // For a member, findMemberDay alone decides, overriding every check above: true shows use,
        // false shows pay, even for a free or already bought template.
        if (PuzzleUtils.isMember(context)) {
            if (PuzzleUtils.findMemberDay(context)) {
                payIb.setVisibility(View.GONE);
                useIb.setVisibility(View.VISIBLE);
            } else {
                payIb.setVisibility(View.VISIBLE);
                useIb.setVisibility(View.GONE);
            }
        }

        //判断是否收藏
        if (PuzzleUtils.collectPosterIdList.contains(bean.getId())) {
            CollectionIb.setBackgroundResource(R.mipmap.poster_collection_yes);
            CollectionIb.setTag("yes");
        } else if (PuzzleUtils.noCollectPosterIdList.contains(bean.getId())) {
            CollectionIb.setBackgroundResource(R.mipmap.poster_sample_collect);
            CollectionIb.setTag("no");
        } else {
            if (bean.getCollected() == 0) {
                CollectionIb.setBackgroundResource(R.mipmap.poster_sample_collect);
                CollectionIb.setTag("no");
            } else {
                CollectionIb.setBackgroundResource(R.mipmap.poster_collection_yes);
                CollectionIb.setTag("yes");
            }
        }


        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        rootLayout.setOnClickListener(this);
        //海报图片的宽高
        imageWidth = getResources().getDimension(R.dimen.poster_sample_image_width);
        // Height keeps the poster's aspect ratio: a 600 px display width and a 1200x1800 poster
        // give a rate of 0.5 and a height of 900.
        float rate = imageWidth / bean.getWidth();
        imageHeight = bean.getHeight() * rate;
        imageIV = (ImageView) findViewById(R.id.imageIV);
        String url = "http://api.poster-app.example:8080/13" + bean.getImage();
        // The placeholder shows until the download finishes, and resize with centerCrop fits the
        // image exactly into the computed box.
        Picasso.with(context).load(url).placeholder(R.mipmap.poster_iv_default_bg).centerCrop().resize((int) imageWidth, (int) imageHeight).into(imageIV);
    }

    @Override
    public void onClick(View v) {
        // Popup views are routed here too, because initPop registers this activity as their
        // listener.
        switch (v.getId()) {
            case R.id.iv_dialog_cancledialog://关闭支付弹窗
                mPopupWindowPay.dismiss();
                break;
            case R.id.btn_paygodl_sure://确认支付
                // The tag is set only after getBalance answers; until then it is null, so neither
                // branch runs and the click does nothing.
                if ("pay".equals(v.getTag())) {
                    //确认支付
                    buyPoster();
                } else if ("add".equals(v.getTag())) {
                    Intent intent = new Intent(context, MineGoldActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rootLayout:
                finish();
                break;
            case R.id.useIb:
                // setClass makes the intent explicit, so the target is chosen by class, not by the
                // action string; finish removes this screen from the back stack.
                Intent intent = new Intent("com.zenvenor.thirteen.activity.PosterEditActivity");
                intent.setClass(context, PosterEditActivity.class);
                intent.putExtra("bean", bean);
                startActivity(intent);
                finish();
                break;
            case R.id.payIb:
                // Without a login the user is sent to the login screen and this screen is closed.
                if (PuzzleUtils.isLogin(context)) {//已登陆
                    //初始化支付界面
                    initPop();
                } else {//未登陆，跳转登陆界面
                    Intent intent2 = new Intent(context, MinePhoneLoginActivity.class);
                    startActivity(intent2);
                    finish();
                }
                break;
            case R.id.CollectionIb:
                //收藏或取消收藏
                if (PuzzleUtils.isLogin(context)) {//已登陆
                    // The tag is always set by onCreate, so it is never null here.
                    if (v.getTag().equals("yes")) {
                        noCollectPoster();//取消收藏
                    } else if (v.getTag().equals("no")) {
                        collectPoster();//收藏
                    }
                } else {//未登陆，跳转登陆界面
                    Intent intent2 = new Intent(context, MinePhoneLoginActivity.class);
                    startActivity(intent2);
                }
                break;
            // This button lives in the pay popup, not in the main layout.
            case R.id.memberBtn://成为会员
                Intent intent2 = new Intent(context, MineHuiYuanActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * 收藏
     */
    private void collectPoster() {
        // The body carries the current userId, which onResume refreshes, and the poster id;
        // Tool.getParams turns it into the request for the URL.
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId", userId);
            ob.put("posterId", bean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        String url = "http://api.poster-app.example:8080/13/rest/poster/collect.shtml";
        x.http().post(Tool.getParams(data, context, url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseServerBean baseBean = gson.fromJson(result, BaseServerBean.class);
                // Only a ret equal to SUCCESS_RET (1) changes the icon, the tag and the shared
                // lists; any other code only shows the server's message.
                if (baseBean.getRet() == SUCCESS_RET) {
                    CollectionIb.setBackgroundResource(R.mipmap.poster_collection_yes);
                    CollectionIb.setTag("yes");
                    // Moves the id from the unfavourite list to the favourite list, so it sits in
                    // at most one of them; the guard stops it being added twice.
                    if (!PuzzleUtils.collectPosterIdList.contains(bean.getId())) {
                        PuzzleUtils.noCollectPosterIdList.remove(bean.getId());
                        PuzzleUtils.collectPosterIdList.add(bean.getId());
                    }
                    showToast(context, baseBean.getMsg());
                } else {
                    showToast(context, baseBean.getMsg());
                }
            }

            // A network failure shows nothing and leaves the button as it was.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 取消收藏
     */
    private void noCollectPoster() {
        // Mirror of collectPoster: it sends the same body to the unfavourite endpoint and, on
        // success, flips the icon, the tag and the lists the other way.
        String url = "http://api.poster-app.example:8080/13/rest/poster/unfavorite.shtml";
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId", userId);
            ob.put("posterId", bean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        x.http().post(Tool.getParams(data, context, url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseServerBean baseBean = gson.fromJson(result, BaseServerBean.class);
                if (baseBean.getRet() == SUCCESS_RET) {
                    CollectionIb.setBackgroundResource(R.mipmap.poster_sample_collect);
                    CollectionIb.setTag("no");
                    if (!PuzzleUtils.noCollectPosterIdList.contains(bean.getId())) {
                        PuzzleUtils.collectPosterIdList.remove(bean.getId());
                        PuzzleUtils.noCollectPosterIdList.add(bean.getId());
                    }
                    //发送广播
                    Intent mIntent = new Intent("NO_COLLECT");
                    mIntent.putExtra("bean", bean);
                    sendBroadcast(mIntent);
                    showToast(context, baseBean.getMsg());
                } else {
                    showToast(context, baseBean.getMsg());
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
        });
    }

    /**
     * 查询用户余额
     */
    private void getBalance() {
        // Fills the popup's views, so it has to run after initPop has created accountTv and
        // payBtn.
        String url = "http://api.poster-app.example:8080/13/rest/appuser/getAccount.shtml";
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        x.http().post(Tool.getParams(data, context, url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                PosterPayBean baseBean = gson.fromJson(result, PosterPayBean.class);
                if (baseBean.getRet() == SUCCESS_RET) {
                    accountTv.setText(String.valueOf(baseBean.getData().getAccount()) + "金币");
                    // With a balance of 3 and a worth of 5 the button becomes a top-up button
                    // tagged "add"; with a balance of 5 or more it becomes the confirm button
                    // tagged "pay".
                    if (baseBean.getData().getAccount() < bean.getWorth()) {
                        payBtn.setText("金币充值");
                        payBtn.setTag("add");
                    } else {
                        payBtn.setText("确认支付");
                        payBtn.setTag("pay");
                    }
                } else {
                    showToast(context, baseBean.getMsg());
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
        });
    }

    /**
     * 海报支付
     */
    private void buyPoster() {
        // Charges the poster to the user's coins, with targetId set to the template id.
        String url = "http://api.poster-app.example:8080/13/rest/appuser/buy.shtml";
        JSONObject ob = new JSONObject();
        try {
            ob.put("tradeType", "202");//支付类型	>>海报	202
            ob.put("userId", userId);
            ob.put("targetId", bean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        x.http().post(Tool.getParams(data, context, url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                GoldBuyBean baseBean = gson.fromJson(result, GoldBuyBean.class);
                if (baseBean.getRet() == SUCCESS_RET) {
                    // On success the screen switches to the owned state and records the id, so
                    // reopening this template shows the use button.
                    mPopupWindowPay.dismiss();
                    useIb.setVisibility(View.VISIBLE);
                    payIb.setVisibility(View.GONE);
                    if (!PuzzleUtils.buyPosterIdList.contains(bean.getId())) {
                        PuzzleUtils.buyPosterIdList.add(bean.getId());
                    }
                    showToast(context, baseBean.getMsg());
                } else {
                    showToast(context, baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // This is the only request here that shows a toast when the network fails.
                showToast(context, "海报购买失败");
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 初始化支付界面
     */
    private void initPop() {
        //加载布局
        View mlayoutPay = View.inflate(context, R.layout.poster_sample_pay_pop, null);
        // The layout is inflated again on every call, so the view fields always point at the
        // newest popup.
        mImageViewPayCancle = (ImageView) mlayoutPay.findViewById(R.id.iv_dialog_cancledialog);
        mImageViewPayCancle.setOnClickListener(this);
        payBtn = (Button) mlayoutPay.findViewById(R.id.btn_paygodl_sure);
        payBtn.setOnClickListener(this);

        Button memberBtn = (Button) mlayoutPay.findViewById(R.id.memberBtn);
        memberBtn.setOnClickListener(this);
        accountTv = (TextView) mlayoutPay.findViewById(R.id.accountTv);
        worthTv = (TextView) mlayoutPay.findViewById(R.id.worthTv);
        worthTv.setText(String.valueOf(bean.getWorth()) + "金币");

        //宽度等于屏幕宽度
        mPopupWindowPay = new PopupWindow(mlayoutPay, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup spans the full width at the bottom of rootLayout's window; the balance request
        // that follows fills in the account text and the confirm button.
        mPopupWindowPay.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        //请求用户金币数量
        getBalance();
    }


    @Override
    protected void onResume() {//获取登陆用户id
        super.onResume();
        // Rereads the stored user id, so a login finished in MinePhoneLoginActivity while this
        // screen was in the background is used by later requests; it is the empty string when no
        // id is stored.
        userId = getSharedPreferences("flag", MODE_PRIVATE).getString("id", "");
    }
}

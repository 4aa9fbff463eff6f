/*
 * Shows a paged grid of downloadable materials in four categories picked by a radio group, and
 * keeps one list, current page and total page count per category. Pull-to-refresh resets the shown
 * category's page to 1, and load-more advances it while it is below the total; both reach getData.
 * Its callback files the reply under the category that was active when the request was sent.
 * Tapping an item opens a detail window, whose download button opens the pay popup, sends the user
 * to a login screen, or calls download, which saves the material, its items and a photo-list
 * record through SqlUtil.db. For category 4, download also fetches up to eight frame images in
 * sequence. Buying from the pay popup posts a purchase, lowers the stored account by the price and
 * then downloads. The field type is the one selector read by getPage, setTotalPage, getCurrentList
 * and refreshPageNo, so code that changes it for a moment has to put it back.
 */
package com.zenvenor.thirteen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.ThirteenApplication;
import com.zenvenor.thirteen.adapter.MaterialAdapter;
import com.zenvenor.thirteen.bean.BaseBean;
import com.zenvenor.thirteen.bean.DownLoadBean;
import com.zenvenor.thirteen.bean.DownLoadBeanItem;
import com.zenvenor.thirteen.bean.DragBaseBean;
import com.zenvenor.thirteen.bean.MaterialHttpBean;
import com.zenvenor.thirteen.bean.PhotoListModel;
import com.zenvenor.thirteen.com.jingchen.pulltorefresh.pullableview.PullableGridView;
import com.zenvenor.thirteen.util.HttpUtil;
import com.zenvenor.thirteen.util.SqlUtil;
import com.zenvenor.thirteen.util.ToastUtils;
import com.zenvenor.thirteen.util.Tool;
import com.zenvenor.thirteen.view.LoadingDialog;
import com.zenvenor.thirteen.view.MaterialDetailWindow;
import com.zenvenor.thirteen.view.PayPop;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_material_center)
public class MaterialCenterActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener, View.OnClickListener {
    private final static String TAG = "MaterialCenterActivity";
    /**
     * Handle of the latest list request, assigned only in getData; download and buy requests are
     * not kept here.
     */
    private Cancelable cancelable = null;
    private Context context = this;
    /**
     * Opened in initView from SqlUtil.dbSql(); the callbacks below open their own DbManager from
     * the application's DAO config when they read the User table.
     */
    private DbManager db = null;

    @ViewInject(R.id.iv_left)
    private ImageView back;

    @ViewInject(R.id.tv_title)
    private TextView titleTv;

    @ViewInject(R.id.can_content_view)
    PullableGridView gridView;

    @ViewInject(R.id.refresh)
    private CanRefreshLayout refresh;

    @ViewInject(R.id.group)
    private RadioGroup group;

    private MaterialAdapter adapter;

    /**
     * Category shown, 1 to 4; defaults to 1 and may be replaced by the "type" extra in onCreate.
     */
    private int type = 1;
    /**
     * Current 1-based page of each category, kept apart so switching tabs does not lose another
     * category's position.
     */
    private int page1 = 1;
    private int page2 = 1;
    private int page3 = 1;
    private int page4 = 1;
    /**
     * Total pages as reported by the server; starting at 1 makes load-more a no-op until the first
     * reply of that category arrives.
     */
    private int totalPage1 = 1;
    private int totalPage2 = 1;
    private int totalPage3 = 1;
    private int totalPage4 = 1;

    /**
     * Accumulated items per category. The adapter's list is pointed at one of these objects
     * directly, so clearing or appending changes what the grid shows after the next
     * notifyDataSetChanged.
     */
    private ArrayList<MaterialHttpBean> materialBeen1 = new ArrayList<>();
    private ArrayList<MaterialHttpBean> materialBeen2 = new ArrayList<>();
    private ArrayList<MaterialHttpBean> materialBeen3 = new ArrayList<>();
    private ArrayList<MaterialHttpBean> materialBeen4 = new ArrayList<>();

    @ViewInject(R.id.main)
    private LinearLayout mainLayout;

    private MaterialDetailWindow materialDetailWindow = null;

    /**
     * The item last tapped; the detail window buttons, the pay popup, download and buy all act on
     * it.
     */
    public MaterialHttpBean chooseBean = null;
    private PayPop payPop;

    /**
     * Retry and close actions for the no-network dialog: Tool.createNetDialog is given 1001 to
     * call getData again and 1002 to finish the activity.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    getData();
                    break;

                case 1002:
                    finish();
                    break;
            }
        }
    };

    /**
     * Click handler for the buttons of the detail window built in showPop.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.download_btn:
                    // The button label decides the action; when it equals the string compared here
                    // the method returns at the end of this case, skipping the dismiss below.
                    if (!((TextView) v).getText().toString().equals("已下载")) {
                        SharedPreferences sp = getSharedPreferences("flag", Context.MODE_PRIVATE);
                        SqlInfo sqlInfo = new SqlInfo();
                        sqlInfo.setSql("select * from User");
                        try {
                            DbManager db = x.getDb(((ThirteenApplication) getApplicationContext()).getDaoConfig());
                            DbModel dbModel = db.findDbModelFirst(sqlInfo);
                            // Payment is asked for only when the price is above 0, the item is not
                            // marked paid, and there is either no User row or the user is not a
                            // member; otherwise the download starts at once.
                            if (chooseBean.getWorth() > 0 && chooseBean.getPayed() != 1 && (dbModel == null || !dbModel.getBoolean("isMember"))) {
                                // A missing "isLogin" flag reads as 2, so it counts as logged out
                                // and leads to the login screen.
                                if (sp.getInt("isLogin", 2) == 1 && dbModel != null) {
                                    payPop.payMoney.setText(chooseBean.getWorth() + "金币");
                                    payPop.myMoney.setText(dbModel.getInt("account") + "金币");
                                    // The recharge button text set here is what onClick later
                                    // compares: with price 30 and account 20 the first label is
                                    // set and tapping opens the coin screen; with account 50 the
                                    // second label is set and tapping calls buy.
                                    if (dbModel.getInt("account") < chooseBean.getWorth()) {
                                        payPop.recharge.setText("金币充值");
                                    } else {
                                        payPop.recharge.setText("立即购买");
                                    }
                                    payPop.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(MaterialCenterActivity.this, MinePhoneLoginActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                download(chooseBean.getId());
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                            Intent intent = new Intent();
                            intent.setClass(MaterialCenterActivity.this, MinePhoneLoginActivity.class);
                            startActivity(intent);
                        }
                        // Leaves the switch so the window is dismissed after a download or popup
                        // has been started.
                        break;
                    }
                    // already downloaded: keep the detail window open
                    return;
                // Without a stored user this opens the login or register screen; with one, the
                // click only dismisses the window.
                case R.id.collect_layout:
                    if (SqlUtil.getUser() == null) {
                        Intent intent = new Intent(MaterialCenterActivity.this, MineLoginOrRegistActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
            materialDetailWindow.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only when extras are present is type read from them; the same check later decides
        // whether a finished download closes the activity.
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getInt("type");
        }
        // Injection has to run before initView, which uses the injected views and listeners.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        db = x.getDb(SqlUtil.dbSql());
        // Created once here and reused by every download call.
        dialog = new LoadingDialog(context, "正在下载...");
        titleTv.setText(getString(R.string.material_center2));
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        payPop = new PayPop(this, this);
        refresh.setStyle(1, 1);
        // The radio button is checked before the change listener is set below, so this does not
        // trigger a load; the first load comes from autoRefresh further down.
        switch (type){
            case 1:
                group.check(R.id.radio_01);
                break;
            case 2:
                group.check(R.id.radio_02);
                break;
            case 3:
                group.check(R.id.radio_03);
                break;
            case 4:
                group.check(R.id.radio_04);
                break;
        }
        // The adapter starts on the first category's list whatever type is; getData's callback
        // points it at the right list when the first reply arrives.
        adapter = new MaterialAdapter(this, materialBeen1);
        gridView.setAdapter(adapter);
        // Switching category shows the cached list if it has items; otherwise it shows an empty
        // list and calls autoRefresh, which goes through onRefresh to refreshPageNo and getData
        // for the new type. Every switch also gives the adapter a new empty map.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_01:
                        type = 1;
                        if (materialBeen1.size() > 0) {
                            adapter.list = materialBeen1;
                            adapter.setHashMap(new HashMap<>());
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.list = new ArrayList<>();
                            adapter.setHashMap(new HashMap<>());
                            adapter.notifyDataSetChanged();
                            refresh.autoRefresh();
                        }
                        break;
                    case R.id.radio_02:
                        type = 2;
                        if (materialBeen2.size() > 0) {
                            adapter.list = materialBeen2;
                            adapter.setHashMap(new HashMap<>());
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.list = new ArrayList<>();
                            adapter.setHashMap(new HashMap<>());
                            adapter.notifyDataSetChanged();
                            refresh.autoRefresh();
                        }
                        break;
                    case R.id.radio_03:
                        type = 3;
                        if (materialBeen3.size() > 0) {
                            adapter.list = materialBeen3;
                            adapter.setHashMap(new HashMap<>());
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.list = new ArrayList<>();
                            adapter.setHashMap(new HashMap<>());
                            adapter.notifyDataSetChanged();
                            refresh.autoRefresh();
                        }
                        break;
                    case R.id.radio_04:
                        type = 4;
                        if (materialBeen4.size() > 0) {
                            adapter.list = materialBeen4;
                            adapter.setHashMap(new HashMap<>());
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.list = new ArrayList<>();
                            adapter.setHashMap(new HashMap<>());
                            adapter.notifyDataSetChanged();
                            refresh.autoRefresh();
                        }
                        break;
                }
            }
        });
        // Starts the first load for the category picked in onCreate.
        refresh.autoRefresh();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the list of the category shown now, the same list object the
                // adapter displays.
                chooseBean = getCurrentList().get(position);
                showPop(chooseBean);

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Picks the detail window mode: 2 for a priced item not yet paid, 1 for a free or paid item
     * the adapter reports as downloaded, and 0 otherwise. For example, a free item not yet
     * downloaded gets 0. A new window is built on each tap with the shared click listener.
     */
    public void showPop(MaterialHttpBean bean) {
        chooseBean = bean;
        int showType = 0;
        if (bean.getWorth() == 0 || bean.getPayed() == 1) {
            if (adapter.isDownLoad(bean)) {
                showType = 1;
            }
        } else {
            showType = 2;
        }
        materialDetailWindow = new MaterialDetailWindow(context, bean, onClickListener, showType);
        materialDetailWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Resets only the shown category's page to 1. Its old items stay on screen until the reply,
     * where setData clears them before adding the new page.
     */
    private void refreshPageNo() {
        switch (type) {
            case 1:
                page1 = 1;
                break;
            case 2:
                page2 = 1;
                break;
            case 3:
                page3 = 1;
                break;
            case 4:
                page4 = 1;
                break;
        }
        getData();
    }

    /**
     * With page1 = 2 and totalPage1 = 3, page 3 is requested; with page1 = 3 nothing is sent and
     * loadMoreComplete just ends the spinner.
     */
    private void getMore() {
        switch (type) {
            case 1:
                if (page1 < totalPage1) {
                    page1 = page1 + 1;
                    getData();
                } else {
                    refresh.loadMoreComplete();
                }
                break;
            case 2:
                if (page2 < totalPage2) {
                    page2 = page2 + 1;
                    getData();
                } else {
                    refresh.loadMoreComplete();
                }
                break;
            case 3:
                if (page3 < totalPage3) {
                    page3 = page3 + 1;
                    getData();
                } else {
                    refresh.loadMoreComplete();
                }
                break;
            case 4:
                if (page4 < totalPage4) {
                    page4 = page4 + 1;
                    getData();
                } else {
                    refresh.loadMoreComplete();
                }
                break;
        }
    }

    /**
     * Posts a page request for the current type and page.
     */
    private void getData() {
        // Without a network no request is sent; the dialog can retry or close the activity through
        // the handler codes.
        if(!HttpUtil.isNetworkConnected(this)){
            Tool.createNetDialog(this, handler, 1001, 1002);
        }else {
            JSONObject ob = new JSONObject();
            try {
                // The user id comes from shared preferences and is an empty string when no id is
                // stored.
                ob.put("userId", getSharedPreferences("flag", Context.MODE_PRIVATE).getString("id", ""));
                ob.put("type", type);
                ob.put("page", getPage());
                // Pages are fixed at 15 items.
                ob.put("pageSize", 15);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams params = Tool.getParams(ob.toString(), context, "http://app.server.example:8080/13/rest/material/findMaterial.shtml");
            // Captures the category at send time, since the user can switch tabs before the reply
            // arrives.
            final int requestType = type;
            cancelable = x.http().post(params, new CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    // Whether the pull or the load-more spinner is stopped depends on the page of
                    // the category shown when the reply arrives.
                    if (getPage() == 1)
                        refresh.refreshComplete();
                    else
                        refresh.loadMoreComplete();
                    Log.e(TAG, "here is data==>" + result);
                    BaseBean bean = new BaseBean();
                    bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        // A ret of 1 means success; any other value shows the server message, and
                        // an unparsable reply does nothing beyond stopping the spinner.
                        if (bean.getRet() == 1) {
                            DragBaseBean baseBean = new DragBaseBean();
                            baseBean = DragBaseBean.PraseJSONObject(bean.getData());
                            if (baseBean != null) {
                                // Type is switched to the requesting category so setTotalPage,
                                // getCurrentList and getPage inside setData all address it, then
                                // switched back. For example, a reply for category 2 that arrives
                                // after the user moved to 3 fills totalPage2 and the category 2
                                // list, and the adapter is then pointed back at the category 3
                                // list.
                                int shownType = type;
                                type = requestType;//答复存入发出请求时的分类
                                setTotalPage(baseBean.getTotalPage());
                                setData(baseBean, getCurrentList());
                                type = shownType;
                                // Needed because setData points the adapter at the list it filled,
                                // which may not be the category shown.
                                adapter.list = getCurrentList();
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToastUtils.HttpErrorHint();
                    if (getPage() == 1)
                        refresh.refreshComplete();
                    else
                        refresh.loadMoreComplete();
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

    /**
     * Shared loading dialog and the material last returned by download; the frame chain in
     * loadBitmap reads the items of downLoadBean.
     */
    private LoadingDialog dialog;
    private DownLoadBean downLoadBean;

    /**
     * Requests the download data of one material for the stored user and saves it locally.
     */
    private void download(String materialId) {
        if(!HttpUtil.isNetworkConnected(this)){
            Tool.createNetDialog(this, handler, 1001, 1002);
        }else {
            dialog.show();
            JSONObject ob = new JSONObject();
            try {
                ob.put("userId", getSharedPreferences("flag", Context.MODE_PRIVATE).getString("id", ""));
                ob.put("materialId", materialId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams params = Tool.getParams(ob.toString(), context, "http://app.server.example:8080/13/rest/material/download.shtml");
            x.http().post(params, new CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    // Ends whichever refresh spinner matches the shown category's page, as the
                    // list callbacks do.
                    if (getPage() == 1)
                        refresh.refreshComplete();
                    else
                        refresh.loadMoreComplete();
                    Log.e(TAG, "here is data==>" + result);
                    BaseBean bean = new BaseBean();
                    bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            // If the User row cannot be read, dbModel stays null and the saved
                            // material gets an empty user id.
                            DbModel dbModel = null;
                            SqlInfo sqlInfo = new SqlInfo();
                            sqlInfo.setSql("select * from User");
                            try {
                                DbManager db = x.getDb(((ThirteenApplication) getApplicationContext()).getDaoConfig());
                                dbModel = db.findDbModelFirst(sqlInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            // The reply's data is parsed with Gson; id and type are then taken
                            // from the tapped item and the category shown, not from the reply.
                            downLoadBean = new Gson().fromJson(bean.getData(), DownLoadBean.class);
                            if (downLoadBean != null) {
                                downLoadBean.setId(chooseBean.getId());
                                downLoadBean.setType(type);
                                downLoadBean.setUserId(dbModel == null ? "" : dbModel.getString("id"));
                            }

                            try {
                                // Loads the template image into the field target, whose callbacks
                                // do nothing with the bitmap.
                                Picasso.with(context)
                                        .load("http://app.server.example:8080/13" + downLoadBean.getTemp())
                                        .into(target);
                                // Category 4 also starts the frame chain, clearing bitmaps from
                                // any earlier download first.
                                if (type == 4) {
                                    mFrameBitmaps.clear();
                                    loadBitmap(downLoadBean.getList().get(0).getTop_left());
                                }
                                // Saves the material, then a photo-list record pointing at the
                                // tapped item's image, then each item with its material_id set. A
                                // DbException stops the remaining saves.
                                SqlUtil.db.save(downLoadBean);
                                PhotoListModel photoListModel = new PhotoListModel();
                                photoListModel.setId(downLoadBean.getId());
                                photoListModel.setPath(chooseBean.getImage());
                                photoListModel.setType(type);
                                photoListModel.setLocation(false);
                                photoListModel.setUserId(getSharedPreferences("flag", Context.MODE_PRIVATE).getString("id", ""));
                                // The VIP flag is recorded only for a priced item when a User row
                                // was found.
                                if(chooseBean.getWorth() > 0 && dbModel != null) {
                                    photoListModel.setVipDownload(dbModel.getBoolean("isMember"));
                                }
                                SqlUtil.db.save(photoListModel);
                                for (DownLoadBeanItem item : downLoadBean.getList()) {
                                    item.setMaterial_id(downLoadBean.getId());
                                    SqlUtil.db.save(item);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            dialog.close();
                            // When the activity was opened with extras it closes after a download;
                            // otherwise the adapter gets a new empty map and the grid is redrawn.
                            if (getIntent().getExtras() != null) {
                                finish();
                            } else {
                                adapter.setHashMap(new HashMap<>());
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToastUtils.HttpErrorHint();
                    dialog.close();
                    if (getPage() == 1)
                        refresh.refreshComplete();
                    else
                        refresh.loadMoreComplete();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Also closes the dialog after errors and cancels; on success it runs after
                    // the close above, so the dialog is closed twice.
                    dialog.close();
                }
            });
        }
    }

    /**
     * Kept in a field so it stays referenced while loading, since Picasso holds targets only
     * weakly.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Frame pieces in the order they finished loading; its size picks the next piece to fetch.
     */
    private ArrayList<Bitmap> mFrameBitmaps = new ArrayList<>();

    // loads the frame pieces one after another, each load starting the next
    private void loadBitmap(String bitmap) {
        Picasso.with(context).load("http://app.server.example:8080/13/" + bitmap).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // After each add, the new size picks the next piece: 1 loads lefts, 2 bottom_left,
                // 3 bottoms, 4 bottom_right, 5 rights, 6 top_right, 7 tops. For example, after the
                // third bitmap arrives the size is 3 and bottoms is requested. A failed load ends
                // the chain, since onBitmapFailed does nothing.
                mFrameBitmaps.add(bitmap);
                if (mFrameBitmaps.size() == 1) {
                    loadBitmap(downLoadBean.getList().get(0).getLefts());
                }
                if (mFrameBitmaps.size() == 2) {
                    loadBitmap(downLoadBean.getList().get(0).getBottom_left());
                }
                if (mFrameBitmaps.size() == 3) {
                    loadBitmap(downLoadBean.getList().get(0).getBottoms());
                }
                if (mFrameBitmaps.size() == 4) {
                    loadBitmap(downLoadBean.getList().get(0).getBottom_right());
                }
                if (mFrameBitmaps.size() == 5) {
                    loadBitmap(downLoadBean.getList().get(0).getRights());
                }
                if (mFrameBitmaps.size() == 6) {
                    loadBitmap(downLoadBean.getList().get(0).getTop_right());
                }
                if (mFrameBitmaps.size() == 7) {
                    loadBitmap(downLoadBean.getList().get(0).getTops());
                }
                // Eight bitmaps means every piece has loaded; this branch takes no further step.
                if (mFrameBitmaps.size() == 8) {

                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    /**
     * Posts a purchase with the fixed trade type "203" for the tapped item.
     */
    private void buy(String targetId) {
        if(!HttpUtil.isNetworkConnected(this)){
            Tool.createNetDialog(this, handler, 1001, 1002);
        }else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("tradeType", "203");
                ob.put("userId", getSharedPreferences("flag", Context.MODE_PRIVATE).getString("id", ""));
                ob.put("targetId", targetId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams params = Tool.getParams(ob.toString(), context, "http://app.server.example:8080/13/rest/appuser/buy.shtml");
            x.http().post(params, new CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.e(TAG, "here is data==>" + result);
                    BaseBean bean = new BaseBean();
                    bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            // After a successful purchase of a priced item, the local account is
                            // lowered by the price and the download starts. With account 50 and
                            // price 30, the update writes 20.
                            if (chooseBean.getWorth() > 0) {
                                SqlInfo sqlInfo = new SqlInfo();
                                sqlInfo.setSql("select * from User");
                                try {
                                    DbManager db = x.getDb(((ThirteenApplication) getApplicationContext()).getDaoConfig());
                                    DbModel dbModel = db.findDbModelFirst(sqlInfo);

                                    SqlInfo sqlInfo1 = null;
                                    sqlInfo1 = new SqlInfo();
                                    // The update has no WHERE clause, so it sets the account on
                                    // every row of the User table.
                                    sqlInfo1.setSql("update User set account = " + (dbModel.getInt("account") - chooseBean.getWorth()));
                                    db = x.getDb(((ThirteenApplication) getApplicationContext()).getDaoConfig());
                                    db.executeUpdateDelete(sqlInfo1);
                                    download(chooseBean.getId());
                                    ToastUtils.showToast("购买成功");
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToastUtils.HttpErrorHint();
                    // Like the list callbacks, an error also stops the refresh spinner picked by
                    // the current page.
                    if (getPage() == 1)
                        refresh.refreshComplete();
                    else
                        refresh.loadMoreComplete();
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

    /**
     * Stores the total for the category in type; a value outside 1 to 4 is ignored.
     */
    private void setTotalPage(int page) {
        switch (type) {
            case 1:
                totalPage1 = page;
                break;
            case 2:
                totalPage2 = page;
                break;
            case 3:
                totalPage3 = page;
                break;
            case 4:
                totalPage4 = page;
                break;
            default:
                break;
        }
    }

    /**
     * Returns the page of the category in type, or 1 when type is outside 1 to 4.
     */
    private int getPage() {
        int page = 1;
        switch (type) {
            case 1:
                page = page1;
                break;
            case 2:
                page = page2;
                break;
            case 3:
                page = page3;
                break;
            case 4:
                page = page4;
                break;
            default:
                break;
        }
        return page;
    }

    /**
     * Inside this method the local Type shadows the field type, but getPage still reads the field,
     * which getData's callback has set to the requesting category.
     */
    private void setData(DragBaseBean baseBean, ArrayList<MaterialHttpBean> list) {
        Gson gson = new Gson();
        List<MaterialHttpBean> rs = new ArrayList<>();
        Type type = new TypeToken<ArrayList<MaterialHttpBean>>() {
        }.getType();
        rs = gson.fromJson(baseBean.getList(), type);
        // A page-1 reply with items replaces the list, and later pages append to it. An empty or
        // missing list leaves the old items in place, so a refresh that returns nothing keeps
        // them.
        if (rs != null && rs.size() != 0) {
            if (getPage() == 1 && list.size() != 0) {
                list.clear();
            }
            list.addAll(rs);
        }
        adapter.list = list;
        adapter.setHashMap(new HashMap<>());
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list object of the category in type, or null when type is outside 1 to 4.
     */
    private ArrayList<MaterialHttpBean> getCurrentList() {
        ArrayList<MaterialHttpBean> list = null;
        switch (type) {
            case 1:
                list = materialBeen1;
                break;
            case 2:
                list = materialBeen2;
                break;
            case 3:
                list = materialBeen3;
                break;
            case 4:
                list = materialBeen4;
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Posting to the refresh layout's queue runs getMore after the current layout callback
     * returns; onRefresh does the same for refreshPageNo.
     */
    @Override
    public void onLoadMore() {
        refresh.post(new Runnable() {
            @Override
            public void run() {
                getMore();
            }
        });
    }

    @Override
    public void onRefresh() {
        refresh.post(new Runnable() {
            @Override
            public void run() {
                refreshPageNo();
            }
        });
    }

    /**
     * Handles the pay popup: the recharge button opens the coin screen or calls buy, depending on
     * the label chosen when the popup was shown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recharge:
                if (payPop.recharge.getText().toString().equals("金币充值")) {
                    Intent intent2 = new Intent();
                    intent2.setClass(MaterialCenterActivity.this, MineGoldActivity.class);
                    startActivity(intent2);
                } else {
                    buy(chooseBean.getId());
                }
                break;
            case R.id.open_vip:
                Intent intent = new Intent();
                intent.setClass(MaterialCenterActivity.this, MineHuiYuanActivity.class);
                startActivity(intent);
                break;
            case R.id.cancel_pop:
                payPop.dismiss();
                break;
        }
    }
}

/*
 * Shows a paged list of the user's gold transaction history. It fetches one page per POST request
 * and appends each page's entries to the list behind the adapter. onScroll records whether the
 * last row is visible, and when scrolling stops there with pages left, onScrollStateChanged
 * advances the page number and requests again. The views must be looked up before listeners are
 * set, and initData must create the adapter before setData attaches it.
 */
package com.zenvenor.thirteen.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.adapter.GoldHistoryAdapter;
import com.zenvenor.thirteen.bean.GoldHistory;
import com.zenvenor.thirteen.util.Tool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 我的金币 - 历史记录
 */
public class MineGoldHistoryActivity extends ThirteenBaseActiviyt implements AbsListView.OnScrollListener {

    private ListView mListView;
    private ImageView mImageViewBack;
    private TextView mTextViewTitle;
    private ImageView mImageViewNoData;
    /**
     * Pages are appended to this list and never replaced, so it grows with each request and the
     * adapter always shows every page loaded so far.
     */
    private List<GoldHistory.DataBean.ListBean> mData;
    private GoldHistoryAdapter mAdapter;
    /**
     * Starts at 1, so the first request asks for page 1; each later load increments it first.
     */
    private int pageIndex = 1; // 当前请求的页数
    /**
     * Stays 0 until the first response arrives, so no next-page load can start before then, since
     * 1 < 0 is false.
     */
    private int totlePage; // 总页数
    /**
     * Recomputed on every onScroll callback.
     */
    private boolean isLoad; // 是否可以加载下一页
    private Callback.Cancelable mPostCancleable;

    /**
     * 界面加载
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置显示
        setContentView(R.layout.activity_main_gold_history);
    }

    /**
     * 设置监听
     */
    @Override
    protected void setListener() {
        mListView.setOnScrollListener(this);
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置数据
     */
    @Override
    protected void setData() {
        mTextViewTitle.setText("历史记录");
        mListView.setAdapter(mAdapter);
    }

    /**
     * 获取数据
     */
    @Override
    protected void initData() {
        mData = new ArrayList<>();
        mAdapter = new GoldHistoryAdapter(mData, this);
        loadData();
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.lv_mine_gold_history);
        mImageViewBack = (ImageView) findViewById(R.id.iv_left);
        mTextViewTitle = (TextView) findViewById(R.id.tv_title);
        mImageViewNoData = (ImageView) findViewById(R.id.iv_mine_gold_history_nodata);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动到底部且还有下一页时加载下一页
        if (isLoad && scrollState == SCROLL_STATE_IDLE && pageIndex < totlePage) {
            // Example with 3 total pages: after page 1, stopping at the bottom moves to page 2,
            // then page 3; then 3 < 3 fails and loading ends.
            pageIndex++;
            loadData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, 10 + 5 == 15 means the last row is on screen. An empty list also gives 0 +
        // 0 == 0, but the page check still gates loading.
        isLoad = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    /**
     * 请求数据
     */
    public void loadData() {
        JSONObject jsonObject = new JSONObject();

        try {
            // The user id is read from the "flag" preferences, and an empty string is sent if none
            // is stored.
            jsonObject.put("userId", getSharedPreferences("flag", Context.MODE_PRIVATE).getString("id", ""));
            jsonObject.put("page", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Only the latest request's handle is kept, so onDestroy can cancel only that one.
        mPostCancleable = x.http().post(Tool.getParams(jsonObject.toString(), this, "http://app.thirteen.example:8080/13/rest/appuser/findMyBill.shtml"), new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String result) {
                // Returning false means cached content is not used, so the list is filled from the
                // network response.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.d("Gold", result);
                GoldHistory gold = new Gson().fromJson(result, GoldHistory.class);
                totlePage = gold.getData().getTotalPage();
                // Entries are appended rather than replacing the list, so rows from earlier pages
                // stay visible.
                mData.addAll(gold.getData().getList());
                // The empty-state image and prompt appear only when nothing at all has been
                // loaded, not when a later page comes back empty.
                if (mData.size() == 0) {
                    mImageViewNoData.setVisibility(View.VISIBLE);
                    Toast.makeText(app, "您还没有进行购买，赶快去购买吧", Toast.LENGTH_SHORT).show();
                }
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(MineGoldHistoryActivity.this, "请求网络失败", Toast.LENGTH_SHORT).show();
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
        // A request that is still running is cancelled when the screen closes.
        if (mPostCancleable != null && !mPostCancleable.isCancelled()) {
            mPostCancleable.cancel();
        }
    }
}

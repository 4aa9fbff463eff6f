/*
 * Lists everyone's posts, a page at a time. onResume starts again from page 1. Each reply replaces
 * the list when it is for page 1 and adds to it otherwise, then refreshes the adapter. The scroll
 * callbacks note when the last row is visible; when scrolling stops there and the server reports
 * more pages, the next page is requested. The hooks share fields: initView and initData must run
 * before setData and setListener, which use the views and the adapter.
 */
package com.zenvenor.thirteen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.adapter.NineGridTestAdapter;
import com.zenvenor.thirteen.bean.HotTopicBean;
import com.zenvenor.thirteen.http.NetConfig;
import com.zenvenor.thirteen.util.Tool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 热门: everyone's posts, newest first, a page more each time the list is scrolled to its end; "投稿" writes one.
 */
public class HotTopicActivity extends ThirteenBaseActiviyt implements View.OnClickListener, AbsListView.OnScrollListener {
    private ListView mListView;
    private ImageView mImageViewBack;
    private TextView mTextViewTitle;
    private TextView mTextViewPublish;
    private NineGridTestAdapter mAdapter;
    private final List<HotTopicBean.DataBean.ListBean> mList = new ArrayList<>();
    /**
     * The page last requested, counting from 1.
     */
    private int page = 1;
    /**
     * 0 until the first reply arrives, so no further page is requested before then.
     */
    private int totalPage;
    /**
     * Also true for an empty list (0 + 0 == 0), but totalPage then stops any load.
     */
    private boolean atEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_topic);
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.lv_hottopic);
        mImageViewBack = (ImageView) findViewById(R.id.iv_left);
        mTextViewTitle = (TextView) findViewById(R.id.tv_title);
        mTextViewPublish = (TextView) findViewById(R.id.tv_right);
    }

    @Override
    protected void initData() {
        mAdapter = new NineGridTestAdapter(this, mList);
    }

    @Override
    protected void setData() {
        mTextViewTitle.setText("热门");
        mTextViewPublish.setText(R.string.tougao);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        mImageViewBack.setOnClickListener(this);
        mTextViewPublish.setOnClickListener(this);
        mListView.setOnScrollListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from page 1 on each return shows a post just written; the old rows stay until
        // the reply clears them.
        page = 1;
        loadPage();
    }

    private void loadPage() {
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(Tool.getParams(json.toString(), this, NetConfig.URL_GET_HOTLIST), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HotTopicBean bean = new Gson().fromJson(result, HotTopicBean.class);
                totalPage = bean.getData().getTotalPage();
                // Page 1 replaces what was shown; later pages are added below it.
                if (page == 1) {
                    mList.clear();
                }
                mList.addAll(bean.getData().getList());
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
            }

            // Failures leave the list as it was.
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

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With totalPage 3, stopping at the end loads page 2, then page 3, and after that nothing
        // more.
        if (atEnd && scrollState == SCROLL_STATE_IDLE && page < totalPage) {
            page++;
            loadPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is on screen; onScrollStateChanged reads it once scrolling stops.
        atEnd = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    @Override
    public void onClick(View v) {
        // Only the publish text is told apart; any other click, the back arrow, closes the screen.
        if (v.getId() == R.id.tv_right) {
            startActivity(new Intent(this, ContributeActivity.class));
        } else {
            finish();
        }
    }
}

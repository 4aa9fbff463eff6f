/*
 * Lists how-to-use entries fetched from the server and opens one in MineMessageDetailActivity when
 * tapped. Through the base class, initView finds the views, and initData creates the list and
 * adapter and starts the request. setData then attaches the adapter, and setListener wires the
 * back icon and item taps. The success handler appends the parsed entries to the list the adapter
 * shares and refreshes it, and onDestroy cancels the request if it is still pending.
 */
package com.zenvenor.thirteen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.adapter.MineMessageAdapter;
import com.zenvenor.thirteen.bean.MessageBean;
import com.zenvenor.thirteen.http.NetConfig;
import com.zenvenor.thirteen.util.Tool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 使用说明: the list of how-to-use entries; a tap opens the entry's page.
 */
public class MineUseActivity extends ThirteenBaseActiviyt implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView mTextViewTitle;
    private ImageView mImageViewBack;
    private ListView mListView;
    private MineMessageAdapter mAdapter;
    /**
     * Shared with mAdapter by reference, so entries added here appear after notifyDataSetChanged;
     * positions in onItemClick index into this list.
     */
    private List<MessageBean.DataBean.ListBean> mList;
    private Callback.Cancelable mPostCancleable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_message);
    }

    @Override
    protected void setListener() {
        mImageViewBack.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void setData() {
        mTextViewTitle.setText("使用说明");
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        // Created here because initData runs before setData, which hands this adapter to the
        // ListView.
        mAdapter = new MineMessageAdapter(this, mList);
        // The body is the empty JSON object, since the request sends no parameters.
        mPostCancleable = x.http().post(Tool.getParams("{}", this, NetConfig.URL_USE_LIST), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Entries are appended, not replaced; the list starts empty, so this one response
                // fills it.
                mList.addAll(new Gson().fromJson(result, MessageBean.class).getData().getList());
                mAdapter.notifyDataSetChanged();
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

    @Override
    protected void initView() {
        mTextViewTitle = (TextView) findViewById(R.id.tv_title);
        mImageViewBack = (ImageView) findViewById(R.id.iv_left);
        mListView = (ListView) findViewById(R.id.lv_message);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MineMessageDetailActivity.class);
        intent.putExtra("id", mList.get(position).getId());
        // With this base, the detail screen loads NetConfig.URL_USE followed by the entry id and
        // titles itself 使用说明 instead of 消息详情.
        intent.putExtra("url", NetConfig.URL_USE);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the list request when the screen goes away, if it has not already been
        // cancelled.
        if (mPostCancleable != null && !mPostCancleable.isCancelled()) {
            mPostCancleable.cancel();
        }
    }
}

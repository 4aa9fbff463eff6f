/*
 * Shows the signed-in user's message list and opens a detail screen for a tapped entry. initData
 * creates an empty list and the adapter around it, then posts a JSON body with the stored user id
 * and page 1. On success, the parsed entries are appended to that same list and the adapter is
 * told to redraw. setData attaches the adapter to the ListView, so it needs initData to have run
 * first. The pending request is cancelled in onDestroy.
 */
package com.zenvenor.thirteen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.adapter.MineMessageAdapter;
import com.zenvenor.thirteen.bean.MessageBean;
import com.zenvenor.thirteen.util.Tool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class MineMessageActivity extends ThirteenBaseActiviyt implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView mTextViewTitle;
    private ImageView mImageViewBack;
    private ListView mListView;
    private MineMessageAdapter mAdapter;
    /**
     * Shared by the adapter and onItemClick, so a ListView position indexes straight into it.
     */
    private List<MessageBean.DataBean.ListBean> mList;
    /**
     * Handle of the message request, kept so onDestroy can stop it.
     */
    private Callback.Cancelable mPostCancleable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mine_message);

    }

    @Override
    protected void setListener() {
        // Dereferences views assigned in initView, so initView must have run before this.
        mImageViewBack.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void setData() {
        mTextViewTitle.setText(R.string.message);

        // mAdapter is null unless initData has already run.
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        mAdapter = new MineMessageAdapter(this, mList);
        // 请求消息列表
        Map<String, String> mapMessage = new HashMap<>();
        // The user id is the one the login screen commits to the "flag" preferences; when none is
        // stored, an empty string is sent.
        SharedPreferences sharedPreferences = getSharedPreferences("flag", MODE_PRIVATE);
        String userId = sharedPreferences.getString("id","");
        mapMessage.put("userId", userId);
        // Only the first page is ever requested here.
        mapMessage.put("page", "1");
        String jsonMessage = new Gson().toJson(mapMessage);

        mPostCancleable = x.http().post(
                Tool.getParams(jsonMessage, this, "http://app.example:8080/13/rest/appuser/findMessages.shtml"), new Callback.CacheCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        MessageBean message = gson.fromJson(result, MessageBean.class);
                        //加载数据
                        mList.addAll(message.getData().getList());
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

                    @Override
                    public boolean onCache(String result) {
                        // Returning false tells xUtils not to accept a cached copy, so results
                        // arrive through onSuccess.
                        return false;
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
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 消息详情
        Intent intentDetail = new Intent(this, MineMessageDetailActivity.class);
        // The position maps directly into mList because the adapter was built on that list.
        intentDetail.putExtra("id",mList.get(position).getId());
        Log.d("message",mList.get(position).getId());
        startActivity(intentDetail);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling a live request stops its callbacks from touching views of a destroyed
        // activity.
        if (mPostCancleable != null && !mPostCancleable.isCancelled()) {
            mPostCancleable.cancel();
        }
    }
}

/*
 * Shows a user's name, avatar and first page of posts. Through the base class, the list view is
 * found, the adapter is made and the request for page 1 of that user's posts is sent. After that
 * the title, avatar and adapter are set, and the back icon is wired. Posts from the response are
 * appended to the list the adapter shares, and the list is refreshed.
 */
package com.zenvenor.thirteen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.adapter.PersonHotTopicAdapter;
import com.zenvenor.thirteen.bean.HotTopicBean;
import com.zenvenor.thirteen.http.NetConfig;
import com.zenvenor.thirteen.util.Tool;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 个人热帖: one user's posts ("userId"), under their name ("name") and avatar ("head").
 */
public class PersionHotActivity extends ThirteenBaseActiviyt implements View.OnClickListener {
    private ListView mListView;
    private PersonHotTopicAdapter mAdapter;
    /**
     * Final and created with the activity, so the adapter made in initData and the response
     * handler work on this one list.
     */
    private final List<HotTopicBean.DataBean.ListBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persion_hot);
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.lv_persion_hot);
    }

    @Override
    protected void initData() {
        mAdapter = new PersonHotTopicAdapter(this, mList);
        JSONObject json = new JSONObject();
        try {
            json.put("userId", getIntent().getStringExtra("userId"));
            // Only page 1 is requested; this screen loads no later pages.
            json.put("page", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(Tool.getParams(json.toString(), this, NetConfig.URL_GET_HOTLIST), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Appends the parsed posts to the shared list; the adapter shows them after
                // notifyDataSetChanged.
                mList.addAll(new Gson().fromJson(result, HotTopicBean.class).getData().getList());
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
    protected void setData() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));
        // The "head" extra is appended to a fixed server base, and the default head shows until
        // the picture has loaded.
        Picasso.with(this).load("http://app.photoshare.example:8080/13" + getIntent().getStringExtra("head"))
                .placeholder(R.mipmap.default_head).into((ImageView) findViewById(R.id.iv_persion_head));
        // Set here because initData, which created mAdapter, runs before setData.
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}

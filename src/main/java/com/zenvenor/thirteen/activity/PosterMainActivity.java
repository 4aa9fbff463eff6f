/*
 * Poster home screen that asks the server for the poster categories of one page type and shows one
 * tab and one list page per category. The type comes from the starting Intent: "1" shows a "我的"
 * title action with one heading, and "0" hides that action and uses another heading. onCreate
 * opens the waiting dialog, then findPosterAllTypes posts the type. On a successful reply it fills
 * titles and types in the same order, and initViewPager builds the tabs and fragments from them.
 * onFinished closes the dialog.
 */
package com.zenvenor.thirteen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.adapter.FragmentAdapter;
import com.zenvenor.thirteen.bean.PosterTypeBean;
import com.zenvenor.thirteen.bean.PostersByTypeBean;
import com.zenvenor.thirteen.fragment.PosterListFragment;
import com.zenvenor.thirteen.util.PuzzleUtils;
import com.zenvenor.thirteen.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 海报首页
 *
 */
public class PosterMainActivity extends PuzzleBaseActivity implements View.OnClickListener {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<PostersByTypeBean.DataBean.PostersListBean> postersList;
    private List<PosterTypeBean.DataBean.TypeListBean> types;
    private List<String> titles;
    /**
     * Page type string from the Intent; sent in the request body and handed on to each list
     * fragment.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poster_main_layout);
        context = this;

        // The branches below handle only "1" and "0"; any other value skips initTitle entirely.
        type = getIntent().getStringExtra("type");

        // Shown before the request starts and dismissed in that request's onFinished.
        showWaitingDialog(context);

        titleTv = (TextView) findViewById(R.id.titleTv);
        titleBackIb = (ImageButton) findViewById(R.id.titleBackIb);
        titleSaveTv = (TextView) findViewById(R.id.titleSaveTv);
        titleSaveTv.setOnClickListener(this);

        if (type.equals("1")) {
            titleSaveTv.setText("我的");
            titleSaveTv.setVisibility(View.VISIBLE);
            super.initTitle(this, titleTv, "大咖秀图", titleBackIb);
        } else if(type.equals("0")) {
            titleSaveTv.setVisibility(View.GONE);
            super.initTitle(this, titleTv, "视频拼图", titleBackIb);
        }

        init();

        findPosterAllTypes();
    }

    private void init(){
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void findPosterAllTypes() {

        JSONObject ob = new JSONObject();
        try {
            // The request body is a JSON object whose single key is "type".
            ob.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();

        // Posts the JSON text through Tool.getParams to the category endpoint with xUtils; the
        // reply or error arrives in the callback below.
        x.http().post(Tool.getParams(data, context, "http://api.example:8080/13/rest/poster/findType.shtml"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                PosterTypeBean baseBean = gson.fromJson(result, PosterTypeBean.class);
                // Only a ret equal to SUCCESS_RET builds the pager; otherwise the server's message
                // is shown and the screen stays without tabs.
                if (baseBean.getRet() == SUCCESS_RET) {
                    titles = new ArrayList<>();
                    types = baseBean.getData().getList();
                    // titles is filled in the order of types, so index i names the category
                    // types.get(i).
                    for (PosterTypeBean.DataBean.TypeListBean type:types) {
                        titles.add(type.getName());
                    }
                    initViewPager();
                } else {
                    showToast(context, baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast(context, "网络异常，请稍后重试。");
            }

            @Override
            public void onCancelled(CancelledException cex) {}

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the dialog from onCreate is closed
                // here if it is still showing.
                if(waitingDialog.isShowing())
                    waitingDialog.dismiss();
            }
        });

    }

    /**
     * Needs titles and types from a successful reply; both loops run to titles.size() and index
     * types with it, so the two lists must be the same length.
     */
    private void initViewPager() {

        mTabLayout = (TabLayout) findViewById(R.id.tabs);

        //给TabLayout添加标签
        for (int i = 0; i < titles.size(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(i)));
        }
        List<Fragment> fragments = new ArrayList();
        for(int i = 0; i < titles.size(); i++) {
            PosterTypeBean.DataBean.TypeListBean type = types.get(i);
            // The local named type hides the field, so this.type supplies the page type while
            // type.getId() supplies the category.
            fragments.add(PosterListFragment.newInstance(type.getId(), this.type));
        }
        FragmentAdapter mFragmentAdapteradapter = new FragmentAdapter(
                getSupportFragmentManager(), fragments, titles);
        // Tab text and pages both come from titles, so tab i shows page i for category
        // types.get(i).
        mViewPager.setAdapter(mFragmentAdapteradapter);
        //将TabLayout和ViewPager关联起来。
        mTabLayout.setupWithViewPager(mViewPager);
        //给Tabs设置适配器
        mTabLayout.setTabsFromPagerAdapter(mFragmentAdapteradapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleSaveTv:
                // Logged-in users open their own posters; everyone else is sent to the phone login
                // screen instead.
                if (PuzzleUtils.isLogin(context)) {
                    Intent intent = new Intent(context, PosterMineActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, MinePhoneLoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}

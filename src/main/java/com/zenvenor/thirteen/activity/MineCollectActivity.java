/*
 * Shows the signed-in user's collected posters in a two-column staggered grid, fetched page by
 * page from the server with pull-to-refresh and load-more. Every fetch goes through
 * findPostersByType, and the isRefrsh/isLoad flags set just before it decide, when the response
 * arrives, whether the adapter is created, given a new list or extended. initView must run before
 * setListener and setData because they use its views. initData must run before any response
 * arrives, because the callbacks dismiss its progress dialog. A String event delivered through
 * EventBus removes one item, by index, from the shown list.
 */
package com.zenvenor.thirteen.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.adapter.CollectedAdapter;
import com.zenvenor.thirteen.bean.PostersByTypeBean;
import com.zenvenor.thirteen.util.PuzzleUtils;
import com.zenvenor.thirteen.util.Tool;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class MineCollectActivity extends ThirteenBaseActiviyt implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {


    private ImageView imageViewNodata;
    private ImageView mImageViewReUse;
    private LinearLayout mRelativeLayout;
    private CanRefreshLayout refresh;
    //初始化查看收藏和取消收藏的cancle
    private Callback.Cancelable mPostCancleableList;
    private Callback.Cancelable mPostCancleableCancle;
    /**
     * Holds the page just received; after a refresh or load-more it is reassigned to the adapter's
     * whole list, so onReceiveAccount removes from that list.
     */
    private List<PostersByTypeBean.DataBean.PostersListBean> postersList;
    private CollectedAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private Dialog mDialog;
    private ImageView mImageViewCancle;
    private View viewinflate;
    private TextView mTextViewTitle;
    private ImageView mImageViewBack;
    private ProgressDialog progressDialog;


    //初始化page等数据
    private int page = 1;
    private int pageSize = 10;
    /**
     * Tell the response handler which gesture started the pending request; both false means the
     * first load from setData.
     */
    private boolean isRefrsh = false;
    private boolean isLoad = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mine_collect);
        // Registration lets onReceiveAccount receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void setListener() {
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void setData() {
        mTextViewTitle.setText(R.string.mine_collect);

        //设置两列瀑布流布局
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // First request: both mode flags are still false, so the response creates the adapter.
        findPostersByType(page, pageSize);
    }

    @Override
    protected void initData() {
        // Shown until the first response; the callbacks dismiss it without a null check, so this
        // must run before setData issues a request.
        progressDialog = new ProgressDialog(MineCollectActivity.this);
        progressDialog.setMessage("正在加载");
        progressDialog.show();


    }

    @Override
    protected void initView() {
        mTextViewTitle = (TextView) findViewById(R.id.tv_title);
        mImageViewBack = (ImageView) findViewById(R.id.iv_left);
        //下拉控件
        refresh = (CanRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        refresh.setMaxFooterHeight(300);
        refresh.setStyle(1, 1);
        mRecyclerView = (RecyclerView) findViewById(R.id.can_content_view);
        imageViewNodata = (ImageView) findViewById(R.id.iv_mine_colleted_nodata);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling pending requests keeps their callbacks from touching views of the destroyed
        // activity.
        if (mPostCancleableCancle != null && !mPostCancleableCancle.isCancelled()) {
            mPostCancleableCancle.cancel();
        }
        if (mPostCancleableList != null && !mPostCancleableList.isCancelled()) {
            mPostCancleableList.cancel();
        }
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onLoadMore() {

        // Posting to the layout's queue runs the state change and request on the UI thread after
        // the listener returns.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                isLoad = true;
                isRefrsh = false;
                // Example: after pages 1 and 2, the next pull-up sets page to 3; if that request
                // fails, onError sets it back to 2.
                page++;
                findPostersByType(page, pageSize);
            }
        });


    }

    @Override
    public void onRefresh() {

        refresh.post(new Runnable() {
            @Override
            public void run() {
                isLoad = false;
                isRefrsh = true;
                // Refresh restarts from page 1, and the response replaces the adapter list instead
                // of appending to it.
                page = 1;
                findPostersByType(page, pageSize);
            }
        });
    }


    /**
     * The page parameter shadows the field: the success handler's first-page test uses the
     * requested page, while onError adjusts the field.
     */
    private void findPostersByType(final int page, int pageSize) {


        JSONObject ob = new JSONObject();
        try {
            // The user id comes from the flag preferences and is an empty string when none was
            // saved.
            ob.put("userId", getSharedPreferences("flag", MODE_PRIVATE).getString("id", ""));
            ob.put("page", page);
            ob.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        // The cancelable is kept so onDestroy can abort this request.
        mPostCancleableList = x.http().post(Tool.getParams(data, MineCollectActivity.this, "http://app.example:8080/13/rest/poster/listMyCollection.shtml"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("minecolecting", result);
                Gson gson = new Gson();
                PostersByTypeBean baseBean = gson.fromJson(result, PostersByTypeBean.class);
                // ret 1 marks success; any other value only shows the server message in a toast.
                if (baseBean.getRet() == 1) {
                    progressDialog.dismiss();
                    postersList = baseBean.getData().getList();
                    Log.d("postersList", postersList.size() + "哈哈");
                    // The empty state appears only when the first page comes back empty; an empty
                    // later page just adds nothing.
                    if (page == 1 && postersList.size() == 0) {
                        //显示没有数据的提醒
                        imageViewNodata.setVisibility(View.VISIBLE);
                        Toast.makeText(MineCollectActivity.this, "您还没有收藏，赶快去收藏吧", Toast.LENGTH_SHORT).show();

                    }

                    // A new adapter is built on the first load, or whenever none exists yet even
                    // if a gesture started the request; otherwise refresh swaps the list and
                    // load-more appends, then the flags are cleared and the spinner is stopped
                    // here.
                    if (!isRefrsh && !isLoad || mAdapter == null) {
                        mAdapter = new CollectedAdapter(MineCollectActivity.this, postersList);
                        mRecyclerView.setAdapter(mAdapter);
                    } else {
                        if (isRefrsh) {
                            mAdapter.setList(postersList);
                            refresh.refreshComplete();
                        } else if (isLoad) {
                            mAdapter.addMoreList(postersList);
                            refresh.loadMoreComplete();
                        }

                        isRefrsh = false;
                        isLoad = false;
                        postersList = mAdapter.getList();
                    }


                } else {
                    PuzzleUtils.showToast(MineCollectActivity.this, baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a failed load-more rolls the page back, so the next pull-up asks for the
                // same page again; a failed refresh leaves page at 1.
                if (isLoad) {//加载失败的页下次重新加载
                    MineCollectActivity.this.page--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // When the request ends, this closes the dialog, stops whichever spinner is still
                // running and clears both flags, so the next response is not taken as a refresh or
                // load-more.
                progressDialog.dismiss();
                if (isRefrsh) {
                    refresh.refreshComplete();
                } else if (isLoad) {
                    refresh.loadMoreComplete();
                }
                isRefrsh = false;
                isLoad = false;
            }
        });


    }


    /**
     * Runs on the main thread, with priority 2, for any posted String event; the string must be a
     * decimal index into postersList, or parseInt throws NumberFormatException, and an index
     * outside the list throws IndexOutOfBoundsException.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MAIN)
    public void onReceiveAccount(String position) {
        Log.d("colected", position + "hahahah");
        onStart();
        postersList.remove(Integer.parseInt(position));
        // Full redraw after removal; when the list becomes empty, the same no-data image and toast
        // as the empty first page are shown.
        mAdapter.notifyDataSetChanged();
        //显示没有数据的提醒
        if (postersList.size() == 0) {
            imageViewNodata.setVisibility(View.VISIBLE);
            Toast.makeText(MineCollectActivity.this, "您还没有收藏，赶快去收藏吧", Toast.LENGTH_SHORT).show();

        }
    }


}

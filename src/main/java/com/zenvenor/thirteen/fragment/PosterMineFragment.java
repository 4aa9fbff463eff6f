/*
 * Lists the current user's own posters from a URL passed in as an argument, in a two-column
 * staggered grid with pull-to-refresh and load-more. The request flow and the isRefrsh/isLoad
 * flags work as in the category list, but there is no total-page check: an empty page ends
 * load-more, and an empty first page or refresh shows a "nothing here" layout. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, removes an uncollected poster
 * from the shown list. After each request, an optional DialogInter set by the host is dismissed.
 */
package com.zenvenor.thirteen.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.adapter.PosterMineRvAdapter;
import com.zenvenor.thirteen.bean.PostersByTypeBean;
import com.zenvenor.thirteen.util.PuzzleUtils;
import com.zenvenor.thirteen.util.Tool;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class PosterMineFragment extends Fragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    /**
     * The value stored under this key is the endpoint URL, not a type id.
     */
    public static final String TYPE = "type";
    private String url;
    private View view;
    private CanRefreshLayout refresh;
    private Context context;
    private RecyclerView mRecyclerView;
    private String userId;
    private List<PostersByTypeBean.DataBean.PostersListBean> postersList;
    private PosterMineRvAdapter adapter;
    private int page = 1;
    /**
     * Pages of 50 items.
     */
    private int pageSize = 50;
    private boolean isRefrsh = false;
    private boolean isLoad = false;
    private DialogInter dialogInter;
    private RelativeLayout nothingLayout;

    public static PosterMineFragment newInstance(String type) {
        PosterMineFragment fragment = new PosterMineFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        userId = PuzzleUtils.getUserId(context);
        Bundle bundle = getArguments();
        url = bundle.getString(TYPE, "");
        // Registered with the activity context, and paired with the unregister call in onDestroy.
        registerBoradcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.posters_mine_list_frag_layout, container, false);
        refresh = (CanRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        refresh.setStyle(1, 1);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.can_content_view);
        nothingLayout = (RelativeLayout) view.findViewById(R.id.nothingLayout);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        findPostersByType(url, page, pageSize);
    }

    @Override
    public void onLoadMore() {
        refresh.post(new Runnable() {
            @Override
            public void run() {

                isLoad = true;
                isRefrsh = false;
                // page is raised without a bound; a page that comes back empty is handled in
                // onSuccess, and a failure lowers it again in onError.
                page++;
                findPostersByType(url, page, pageSize);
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
                page = 1;
                findPostersByType(url, page, pageSize);
            }
        });
    }

    /*
   查询各种样式
    */
    private void findPostersByType(String urls, int page, int pageSize) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId", userId);
            ob.put("page", page);
            ob.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();

        // urls is the endpoint, taken from the fragment arguments.
        x.http().post(Tool.getParams(data, context, urls), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                PostersByTypeBean baseBean = gson.fromJson(result, PostersByTypeBean.class);
                if (baseBean.getRet() == 1) {
                    postersList = baseBean.getData().getList();
                    // A non-empty page goes into a new adapter, replaces the adapter's list, or is
                    // appended to it, according to the mode flags.
                    if (postersList.size() > 0) {
                        if (!isRefrsh && !isLoad || adapter == null) {
                            adapter = new PosterMineRvAdapter(getActivity(), postersList, urls);
                            mRecyclerView.setAdapter(adapter);
                        } else {
                            if (isRefrsh) {
                                adapter.setList(postersList);
                                refresh.refreshComplete();
                            } else if (isLoad) {
                                adapter.addMoreList(postersList);
                                refresh.loadMoreComplete();
                            }
                            isRefrsh = false;
                            isLoad = false;
                            // After a replace or append, postersList points at the adapter's full
                            // list, so the receiver removes items from what is actually shown.
                            postersList = adapter.getList();
                        }
                    } else if (!isLoad) {//加载更多没有数据时保留已有的列表
                        if (adapter != null) {
                            adapter.setList(postersList);
                        }
                        nothingLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "暂无数据", Toast.LENGTH_LONG).show();
                    }

                } else {
                    PuzzleUtils.showToast(context, baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Lowering page lets the next load-more ask for the failed page again.
                if (isLoad) {//加载失败的页下次重新加载
                    PosterMineFragment.this.page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (isRefrsh) {
                    refresh.refreshComplete();
                } else if (isLoad) {
                    refresh.loadMoreComplete();
                }
                isRefrsh = false;
                isLoad = false;
                // Runs once the request ends, whatever its outcome, so a host's progress dialog
                // closes after success or error.
                if (dialogInter != null) {
                    dialogInter.dismiss();
                }
            }
        });

    }

    /**
     * Callback the host supplies so the fragment can close a dialog when loading ends.
     */
    public interface DialogInter {
        void dismiss();
    }

    /**
     * May be left unset; onFinished checks for null before calling it.
     */
    public void setDialogInter(DialogInter inter) {
        dialogInter = inter;
    }

    /**
     * On "NO_COLLECT", finds the first poster whose id matches the bean in the intent, removes it
     * and refreshes the adapter. The break right after remove is required, because continuing the
     * for-each over a modified list would throw ConcurrentModificationException.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("NO_COLLECT")) {
                PostersByTypeBean.DataBean.PostersListBean bean = (PostersByTypeBean.DataBean.PostersListBean) intent.getSerializableExtra("bean");
                if (bean != null && adapter != null) {
                    for (PostersByTypeBean.DataBean.PostersListBean date : postersList) {
                        if (date.getId().equals(bean.getId())) {
                            postersList.remove(date);
                            break;
                        }
                    }
                    adapter.notifyList(postersList);
                }
            }
        }
    };

    //注册一个广播，用于在取消收藏后，从列表中移除该海报
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("NO_COLLECT");
        //注册广播
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so the activity no longer holds
        // the receiver after the fragment is destroyed.
        context.unregisterReceiver(mBroadcastReceiver);
    }

}

/*
 * Shows one category of posters in a two-column staggered grid and pages through them from a
 * server endpoint. onActivityCreated asks for page 1. The refresh layout then calls onRefresh or
 * onLoadMore, which set the isRefrsh and isLoad flags and page before calling findPostersByType.
 * Its asynchronous callback reads those flags to choose between building a new adapter, replacing
 * the list, or appending to it. onFinished then stops the spinner and clears both flags, so only
 * one mode is pending at a time.
 */
package com.zenvenor.thirteen.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvenor.thirteen.R;
import com.zenvenor.thirteen.adapter.PosterListRvAdapter;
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

public class PosterListFragment extends Fragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    public static final String TYPE = "type";
    public static final String POSTER_TAG = "PosterTag";
    private View view;
    private CanRefreshLayout refresh;
    private Context context;
    private RecyclerView mRecyclerView;
    private String typeId;
    private String posterTag;
    private String userId;
    private List<PostersByTypeBean.DataBean.PostersListBean> postersList;
    private PosterListRvAdapter adapter;
    /**
     * page is 1-based and names the last page asked for; totalPage is only known after the first
     * successful response.
     */
    private int page = 1;
    private int pageSize=10;
    private int totalPage;
    /**
     * Both flags false means the initial load; at most one is set true by the refresh and
     * load-more handlers before a request.
     */
    private boolean isRefrsh = false;
    private boolean isLoad = false;

    /**
     * The type id and tag travel in the arguments Bundle so they are restored when the fragment is
     * recreated; onCreate reads them back with "" as the default.
     */
    public static PosterListFragment newInstance(String type,String tag) {
        PosterListFragment fragment = new PosterListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        bundle.putString(POSTER_TAG, tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        userId=PuzzleUtils.getUserId(context);
        Bundle bundle=getArguments();
        typeId = bundle.getString(TYPE,"");
        posterTag = bundle.getString(POSTER_TAG,"");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.posters_list_frag_layout, container, false);
        refresh = (CanRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setOnLoadMoreListener(this);
        refresh.setOnRefreshListener(this);
        refresh.setStyle(1, 1);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.can_content_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Two vertical columns whose items may differ in height.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        // Runs with both flags false, so onSuccess creates the adapter.
        findPostersByType(typeId,page,pageSize);
    }

    @Override
    public void onLoadMore() {
        // The work is posted to the layout's message queue, so the flag and page changes happen on
        // the UI thread.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                isLoad = true;
                isRefrsh = false;
                // With totalPage 3 and page 3 no request is sent; the spinner is stopped at once
                // and the user is told there is no more data.
                if (page < totalPage) {
                    page++;
                    findPostersByType(typeId,page,pageSize);
                }else{
                    refresh.loadMoreComplete();
                    Toast.makeText(context,"没有更多数据",Toast.LENGTH_LONG).show();
                }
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
               // A refresh always restarts from the first page, so the next load-more asks for
               // page 2.
               page=1;
                findPostersByType(typeId,page,pageSize);
            }
        });
    }

    /*
   查询各种样式
    */
    private void findPostersByType(String typeId,int page,int pageSize) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId", userId);
            ob.put("page", page);
            ob.put("pageSize", pageSize);
            ob.put("typeId", typeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();

        // The POST is asynchronous; the callbacks below run later and read the fields as they are
        // then, not as they were when the request was sent.
        x.http().post(Tool.getParams(data, context, "http://app.example:8080/13/rest/poster/findByType.shtml"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                PostersByTypeBean baseBean = gson.fromJson(result, PostersByTypeBean.class);
                if (baseBean.getRet() == 1) {
                    postersList = baseBean.getData().getList();
                    // Each poster is stamped with this fragment's type id and tag before the
                    // adapter sees it.
                    for (PostersByTypeBean.DataBean.PostersListBean b:postersList){
                        b.setTypeId(typeId);
                        b.setPosterTag(posterTag);
                    }
                    // totalPage is updated on every successful response, so a later load-more
                    // compares against the latest count.
                    totalPage=baseBean.getData().getTotalPage();
                    // && binds tighter than ||, so a new adapter is built for the initial load, or
                    // whenever no adapter exists yet even during a refresh or load-more.
                    if (!isRefrsh && !isLoad || adapter == null) {
                        adapter = new PosterListRvAdapter(getActivity(), postersList);
                        mRecyclerView.setAdapter(adapter);
                    } else {
                        if (isRefrsh) {
                            adapter.setList(postersList);
                            refresh.refreshComplete();
                        } else if (isLoad) {
                            adapter.addMoreList(postersList);
                            refresh.loadMoreComplete();
                        }
                        // onFinished clears the flags as well; clearing them here too keeps this
                        // branch self-contained.
                        isRefrsh = false;
                        isLoad = false;
                    }

                } else {
                    PuzzleUtils.showToast(context, baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoing the increment makes the next load-more ask for the same page again; for
                // example, if page 2 fails, page goes back to 1 and the next onLoadMore raises it
                // to 2.
                if (isLoad) {//加载失败的页下次重新加载
                    PosterListFragment.this.page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the spinner always stops and the mode
                // flags are reset for the next request.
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

}

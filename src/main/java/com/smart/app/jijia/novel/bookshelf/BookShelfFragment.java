/*
 * Shows recommended novels in a three-column grid, and falls back to cached rows, a no-data view
 * or an offline view when none arrive. Each initData call reports a request event and asks
 * NovelFacade for novels through a RecommendResponseListener. That listener hands the list to
 * RecommendResultTask on the UI thread, which fills adapter or, on an empty reply with replace
 * set, calls loadRecommendFromDb. The cache read runs on a background task and posts back to the
 * main looper before touching views. The fragment registers with NetworkChangeManager when its
 * view is created and unregisters in onDestroy.
 */
package com.smart.app.jijia.novel.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.jijia.novel.BaseFragment;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.system.advertisement.R;
import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.EventReporter;
import com.smart.app.jijia.novel.api.NovelFacade;
import com.smart.app.jijia.novel.task.BackgroundTask;
import executor.TaskExecutor;
import com.smart.app.jijia.novel.model.NovelItem;
import com.smart.app.jijia.novel.network.NetworkChangeManager;
import com.smart.app.jijia.novel.network.NetworkListener;
import com.smart.app.jijia.novel.recommend.MyRecycleViewAdapter;
import com.smart.app.jijia.novel.util.NetworkUtil2;
import com.smart.app.jijia.novel.widget.PageErrorView;

import java.util.ArrayList;
import java.util.List;

public class BookShelfFragment extends BaseFragment implements NetworkListener {
    static final String TAG = BookShelfFragment.class.getSimpleName();

    /**
     * Package-private so RecommendResultTask can make the grid visible when network results
     * arrive.
     */
    RecyclerView shelfRecyclerView;

    private PageErrorView errorView;
    private LinearLayout noDataView;
    /**
     * Starts with an empty list, so its data count stays zero until network or cache rows are set;
     * that count decides whether cached rows are applied and whether an empty state is shown.
     */
    MyRecycleViewAdapter adapter;
    private List<NovelItem> dataList = new ArrayList<>();
    /**
     * Set to true by RecommendResultTask whenever a response is handled, whether or not it held
     * novels.
     */
    boolean recommendLoaded;

    public BookShelfFragment() {
        // Required empty public constructor
    }

    public static BookShelfFragment newInstance(String param1) {
        BookShelfFragment fragment = new BookShelfFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.getInstance().addForegroundListener(new MyApplication.ForegroundListener() {
            @Override
            public void onBackToApp() {
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        DebugLogUtil.debug(TAG, "onCreateView..");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.bookshelf_fragment_layout, container, false);
        // The three views must be looked up before setupRecyclerView and initData, since both use
        // them.
        shelfRecyclerView = view.findViewById(R.id.book_shelf_list);
        errorView = view.findViewById(R.id.page_error_view);
        noDataView = view.findViewById(R.id.no_data_view);
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click switches tabs only when the host is MainActivity; in any other host it
                // does nothing.
                if (getActivity() instanceof MainActivity) {
                    DebugLogUtil.debug(TAG,"no_data_view onClick..");
                    ((MainActivity) getActivity()).selectTab(1);
                }
            }
        });
        setupRecyclerView();
        initData();

        NetworkChangeManager.getInstance().addListeners(this);

        return view;
    }

    @Keep
    public void onClickShelf(View view) {
        DebugLogUtil.debug(TAG, "onClickShelf..");
    }

    /**
     * Hides the offline error before each request, so a retry or refocus does not keep showing it
     * while loading; it comes back only through updateEmptyState.
     */
    private void initData() {
        DebugLogUtil.debug(TAG, "initData");
        errorView.setVisibility(View.GONE);

        //加载数据
        loadFromNet(true);
    }

    /**
     * The same DataMap goes to the listener, so RecommendResultTask reports resp_recommend with
     * the position field set here. The only call passes replace as true, so an empty reply falls
     * back to the cache and a non-empty one replaces the grid contents.
     */
    private void loadFromNet(boolean replace) {
        // 埋点
        DataMap map = DataMap.create();
        map.putString("position", "top_banner");
        EventReporter.onEvent(getContext(), "request_recommend", map);
        DebugLogUtil.debug(TAG, "getBookShelfDataFromNet...");
        NovelFacade.loadRecommendNovels(MyApplication.getInstance().getApplicationContext(),4,50,new RecommendResponseListener(this, map, replace));
    }

    /**
     * Given to errorView when it shows the no-network state; a tap runs initData again, which
     * hides the error and repeats the request.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            initData();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 埋点上报
        DataMap map = DataMap.create();
        map.putString("user_ope", "onResume");
        EventReporter.onEvent(getContext(), "bookcity_expo", map);
    }


    private void setupRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        shelfRecyclerView.setLayoutManager(gridLayoutManager);
        shelfRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The empty starting list keeps getDataCount at zero, which loadRecommendFromDb and
        // updateEmptyState read as no content yet.
        adapter = new MyRecycleViewAdapter(getContext(), new ArrayList<>(), new Size(0, 0), false);
        adapter.setRecyclerView(shelfRecyclerView);
        shelfRecyclerView.setAdapter(adapter);
    }

    /**
     * 加载缓存data
     */
    final void loadRecommendFromDb() {
        // The database read runs on the executor, and the result is posted to the main looper
        // because the views and adapter are changed only there.
        TaskExecutor.Holder.getInstance().execute(new BackgroundTask() {
            @Override
            protected void doInBackground() {
                List<NovelItem> novels = NovelFacade.loadNovels(getContext(), 4);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Cached rows are applied only when the adapter is still empty and the
                        // cache has rows, so a network result that arrived first is kept; 0 shown
                        // and 6 cached sets the 6, while 12 shown ignores them.
                        List<Object> dataList = new ArrayList<>();
                        for (NovelItem novel : novels) {
                            DebugLogUtil.debug(TAG, "getRecommendDataFromDB.point.." + novel.getName());
                            dataList.add(novel);
                        }
                        //数据库查询获取的是空List，不为null
                        if (adapter.getDataCount() <= 0 && dataList.size() > 0) {
                            shelfRecyclerView.setVisibility(View.VISIBLE);
                            adapter.setData(dataList);
                        }
                        // Runs in every case, so an adapter still empty here ends up showing
                        // either the no-data or the no-network view.
                        updateEmptyState();
                    }

                });

            }
        });
    }

    private void updateEmptyState() {
        // With items present nothing changes; only an empty adapter picks a state from current
        // connectivity: online shows the no-data view that opens tab 1, offline shows the error
        // view with retry.
        if (adapter.getDataCount() <= 0) {
            if(NetworkUtil2.isNetworkAvailable(getContext())) {
                errorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.VISIBLE);
                errorView.showNoNetwork(retryListener);
            }
        }
    }

    /**
     * 网络变化通知
     * @param context     当前context
     * @param isConnected true:已联网，false：未联网
     */
    @Override
    public void onNetworkStateChange(Context context, boolean isConnected) {
        if (!isConnected) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters so NetworkChangeManager stops calling onNetworkStateChange on a destroyed
        // fragment.
        NetworkChangeManager.getInstance().removeListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onFocusInViewPagerChanged(boolean inViewPager) {
        super.onFocusInViewPagerChanged(inViewPager);
        DebugLogUtil.debug(TAG, "onFocusChangedInViewPager");
        // The exposure event is reported only on gaining focus, but initData below runs on both
        // gaining and losing focus, so each change starts a new request.
        if (inViewPager) {
            DataMap map = DataMap.create();
            map.putString("user_ope", "click_tab");
            EventReporter.onEvent(getContext(), "bookcity_expo", map);
        }
        initData();
    }
}

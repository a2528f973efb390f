/*
 * Builds the home list from the site's modules: each module type maps to a view type, and the
 * binder registered for that type draws the row. loadData shows cached modules or a skeleton row
 * at once, then always asks the site again; a non-empty answer first waits for the list feed ads
 * and then replaces the rows. hasContent records whether real modules are on screen, so an empty
 * answer or an error shows the no-network row only when nothing else is shown. onRefresh repeats
 * the whole load.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.AdManager;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter.homepage.HomePageBannerAdapter;
import com.ximalaya.ting.android.miyataopensdk.adapter.homepage.HomePageCalabashAdapterProvider;
import com.ximalaya.ting.android.miyataopensdk.adapter.homepage.HomePageContentListAdapterProvider;
import com.ximalaya.ting.android.miyataopensdk.adapter.homepage.HomePageEndAdapter;
import com.ximalaya.ting.android.miyataopensdk.adapter.homepage.HomePageFmAdapter;
import com.ximalaya.ting.android.miyataopensdk.adapter.homepage.HomePageListAdapter;
import com.ximalaya.ting.android.miyataopensdk.adapter.homepage.HomePageSearchAdapter;
import com.ximalaya.ting.android.miyataopensdk.adapter.homepage.HomePageWindowAdapterProvider;
import com.ximalaya.ting.android.miyataopensdk.adapter.homepage.NoNetLayoutAdapter;
import com.ximalaya.ting.android.miyataopensdk.adapter.homepage.SkeletonLoadingAdapter;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageData;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageModel;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ItemBinder;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ListItem;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.MultiTypeAdapter;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The home page: the site's modules (search bar, category grid, banner, album windows and lists,
 * one-key-listen entry, end links) in one list, each drawn by its binder, with the feed ads. The
 * last answer is shown at once from the cache while the site is asked again; with neither, the
 * no-network row offers a retry.
 */
public class HomePageFragment extends BaseFragment2 implements MultiTypeAdapter.ViewBinderProvider {

    /**
     * Keyed by view type and read by getBinder, so every type placed in a row needs an entry here;
     * initUi makes them before the adapter exists.
     */
    private final SparseArray<ItemBinder> binders = new SparseArray<>();
    private HomePageListAdapter adapter;
    /**
     * Set only by showModules; true once at least one module row is shown.
     */
    private boolean hasContent;

    @Override
    public int getContainerLayoutId() {
        return R.layout.main_fra_home_page;
    }

    @Override
    protected String getPageLogicName() {
        return "homePage";
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        ListView listView = (ListView) findViewById(R.id.main_listview);
        binders.put(HomePageListAdapter.VIEW_TYPE_0, new HomePageSearchAdapter(this));
        binders.put(HomePageListAdapter.VIEW_TYPE_1, new HomePageCalabashAdapterProvider(this, listView));
        binders.put(HomePageListAdapter.VIEW_TYPE_2, new HomePageBannerAdapter(this));
        binders.put(HomePageListAdapter.VIEW_TYPE_3, new HomePageWindowAdapterProvider(this));
        binders.put(HomePageListAdapter.VIEW_TYPE_4, new HomePageContentListAdapterProvider(this));
        binders.put(HomePageListAdapter.VIEW_TYPE_5, new HomePageFmAdapter(this));
        binders.put(HomePageListAdapter.VIEW_TYPE_6, new HomePageEndAdapter(this));
        binders.put(HomePageListAdapter.VIEW_TYPE_7, new NoNetLayoutAdapter(this));
        binders.put(HomePageListAdapter.VIEW_TYPE_9, new SkeletonLoadingAdapter());
        // The adapter is created after the binders are registered and asks this fragment for them
        // through getBinder.
        adapter = new HomePageListAdapter(mContext, 0, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        HomePageData cached = ApiRequests.getCachedSiteHome();
        // Cached modules are shown without waiting for the network and stay until a fresh
        // non-empty answer replaces them.
        if (cached != null && cached.getModules() != null && !cached.getModules().isEmpty()) {
            showModules(cached.getModules());
        } else if (!hasContent) {
            List<ListItem> skeleton = new ArrayList<>();
            skeleton.add(new ListItem<>(R.drawable.host_item_skeleton, HomePageListAdapter.VIEW_TYPE_9));
            adapter.setItems(skeleton);
        }
        ApiRequests.getSiteHome(new HashMap<>(), new IDataCallBack<HomePageData>() {
            @Override
            public void onSuccess(@Nullable HomePageData data) {
                // Results that arrive after canUpdateUi() turns false are dropped, both here and
                // when the ads finish.
                if (!canUpdateUi()) {
                    return;
                }
                if (data != null && data.getModules() != null && !data.getModules().isEmpty()) {
                    // the list and window feed ads are asked for first; the modules then show with them
                    AdManager.getInstance(mContext).loadMainListAd(() -> {
                        if (canUpdateUi()) {
                            showModules(data.getModules());
                        }
                    });
                } else if (!hasContent) {
                    // An empty answer keeps whatever is on screen and falls back to the no-network
                    // row only when nothing is.
                    showNoNet();
                }
            }

            @Override
            public void onError(int code, String message) {
                // Errors likewise leave shown modules in place.
                if (canUpdateUi() && !hasContent) {
                    showNoNet();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    private void showNoNet() {
        List<ListItem> items = new ArrayList<>();
        // The row carries no model, only its view type.
        items.add(new ListItem<>(null, HomePageListAdapter.VIEW_TYPE_7));
        adapter.setItems(items);
    }

    private void showModules(List<HomePageModel> modules) {
        // Sorts a copy, so the list passed in, which may be the cached one, is left unchanged;
        // Collections.sort is stable, so modules with equal orderNum keep the server's order.
        List<HomePageModel> sorted = new ArrayList<>(modules);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.getOrderNum(), b.getOrderNum()));
        List<ListItem> items = new ArrayList<>();
        for (HomePageModel model : sorted) {
            int viewType = viewTypeOf(model.getModuleType());
            // Rows of unknown types are dropped, and so are modules without an item, except the
            // bottom prompt, which is shown without one. Example: search with orderNum 3, banner
            // with 1 and an unknown type with 2 give the rows banner, then search.
            if (viewType >= 0 && (model.getItem() != null || model.getModuleType() == HomePageModel.MODULE_TYPE_BOTTOM_PROMPT)) {
                items.add(new ListItem<>(model, viewType));
            }
        }
        // An answer whose modules are all dropped leaves hasContent false and an empty list, so a
        // later failure can still show the no-network row.
        hasContent = !items.isEmpty();
        adapter.setItems(items);
    }

    /**
     * Unknown module types map to -1, which showModules skips.
     */
    private static int viewTypeOf(int moduleType) {
        switch (moduleType) {
            case HomePageModel.MODULE_TYPE_SEARCH:
                return HomePageListAdapter.VIEW_TYPE_0;
            case HomePageModel.MODULE_TYPE_CALABASH:
                return HomePageListAdapter.VIEW_TYPE_1;
            case HomePageModel.MODULE_TYPE_BANNER:
                return HomePageListAdapter.VIEW_TYPE_2;
            case HomePageModel.MODULE_TYPE_WINDOW:
                return HomePageListAdapter.VIEW_TYPE_3;
            case HomePageModel.MODULE_TYPE_CONTENT_LIST:
                return HomePageListAdapter.VIEW_TYPE_4;
            case HomePageModel.MODULE_TYPE_PRIVATE_FM:
                return HomePageListAdapter.VIEW_TYPE_5;
            case HomePageModel.MODULE_TYPE_BOTTOM_PROMPT:
                return HomePageListAdapter.VIEW_TYPE_6;
            default:
                return -1;
        }
    }

    @Override
    public ItemBinder getBinder(int viewType) {
        return binders.get(viewType);
    }

    @Override
    public int getViewTypeCount() {
        // The count is taken from the adapter's counter rather than from the binders registered
        // here.
        return HomePageListAdapter.viewTypeCounter;
    }
}

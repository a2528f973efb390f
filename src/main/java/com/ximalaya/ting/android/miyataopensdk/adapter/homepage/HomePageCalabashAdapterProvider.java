/*
 * Binds the home page's category-entry grid. Each HomePageModel row carries a HomePageCategoryInfo
 * whose items are shown in a nested RecyclerView laid out as a grid of at most five columns.
 * createView inflates the row and hands the outer container to the inner list for touch handling,
 * and createHolder wraps the row. bindView works out the column count and cell width, installs a
 * new inner adapter and stores the row's audio ad data. The inner adapter reads perRowDisplayNum,
 * itemWidth, edgePadding and audioAdData from this provider, so every row it binds shares those
 * fields.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.homepage;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.fragment.NativeHybridFragment;
import com.ximalaya.ting.android.miyataopensdk.fragment.calabash.CategoryOrColumnFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageCategoryInfo;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageCategoryItem;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageModel;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ItemBinder;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ListItem;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.support.CommonUtil;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.view.GridHorizontalItemDecorationNew;
import com.ximalaya.ting.android.miyataopensdk.view.RecyclerViewCanDisallowIntercept;

import java.util.List;

import analytics.trace.core.event.builder.StatEventBuilder;

/**
 * 首页分类入口宫格的条目提供者
 */
public class HomePageCalabashAdapterProvider extends PlayerStatusAdapter
        implements ItemBinder<HolderAdapter.ViewHolder, HomePageModel> {

    private final BaseFragment2 fragment;
    private final Context context;
    private final ViewGroup container;
    /**
     * 10dp is converted to pixels once. It is used as the outer padding of cells in the first and
     * last columns.
     */
    private final int edgePadding;
    // 每项宽度，绑定时重新计算
    private int itemWidth;
    /**
     * This default of 5 is overwritten on every bind and read by the inner adapter for column
     * placement.
     */
    private int perRowDisplayNum = 5;

    /**
     * Only the most recently bound row's ad data is kept. Click listeners read it at tap time, not
     * at bind time.
     */
    private HomePageModel.AudioAdData audioAdData;

    public HomePageCalabashAdapterProvider(BaseFragment2 fragment, ViewGroup container) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.container = container;
        this.edgePadding = ScreenUtil.dip2px(context, 10.0F);
    }

    @Override
    public void bindView(HolderAdapter.ViewHolder holder, ListItem<HomePageModel> listItem, View view, int position) {
        // Each early return leaves the holder's inner list with whatever adapter it already had.
        if (holder == null || listItem == null) return;

        // The cast assumes a row routed here holds a HomePageCategoryInfo. Any other item type
        // throws ClassCastException.
        HomePageCategoryInfo data = (HomePageCategoryInfo) listItem.getData().getItem();
        if (data == null) return;

        final List<HomePageCategoryItem> items = data.items;
        if (CommonUtil.isEmpty(items)) return;

        CalabashProviderHolder treeHolder = (CalabashProviderHolder) holder;
        // 一行几个
        perRowDisplayNum = Math.min(data.perRowDisplayNum, 5);
        int mRnv = ScreenUtil.dip2px(context, 22.0F); // 间行

        // Integer division drops the remainder. For example, a 1080 px screen with 5 columns gives
        // cells of 216 px.
        itemWidth = ScreenUtil.getScreenWidth(context) / perRowDisplayNum;

        // item item的跨度分割线
        GridHorizontalItemDecorationNew decoration = new GridHorizontalItemDecorationNew(perRowDisplayNum, 0, 0, mRnv);

        // A fresh layout manager and adapter are set on each bind, so a recycled row does not keep
        // an earlier row's column count or items.
        treeHolder.itemList.setLayoutManager(new GridLayoutManager(context, perRowDisplayNum, RecyclerView.VERTICAL, false));
        treeHolder.itemList.setAdapter(new CalabashItemAdapter(items, context));

        audioAdData = listItem.getData().getAudioAdData();
    }

    @Override
    public View createView(LayoutInflater inflater, int viewType, ViewGroup viewGroup) {
        View itemView = inflater.inflate(R.layout.main_layout_home_page_calabash, viewGroup, false);
        View rv = itemView.findViewById(R.id.main_rv_items);
        // The interception view is only set when the inflated list is that subclass and a
        // container was given.
        if (rv instanceof RecyclerViewCanDisallowIntercept) {
            if (container != null) {
                ((RecyclerViewCanDisallowIntercept) rv).setDisallowInterceptTouchEventView(container);
            }
        }
        return itemView;
    }

    @Override
    public HolderAdapter.ViewHolder createHolder(View view) {
        return new CalabashProviderHolder(view);
    }

    public class CalabashItemAdapter extends RecyclerView.Adapter {
        private List<HomePageCategoryItem> items;
        private Context context;

        public CalabashItemAdapter(List<HomePageCategoryItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @NonNull
        public CalabashViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_layout_home_page_calabash_item, parent, false);

            ViewGroup.LayoutParams viewLp = view.getLayoutParams();
            // The cell width is fixed when the holder is created, from the itemWidth of the latest
            // bindView.
            viewLp.width = itemWidth;
            view.setLayoutParams(viewLp);

            return new CalabashViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null or empty list gives zero cells.
            if (CommonUtil.isEmpty(items)) return 0;
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            bindItemHolder((CalabashViewHolder) viewHolder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public void bindItemHolder(@NonNull CalabashViewHolder viewHolder, int i) {
            if (CommonUtil.isEmpty(items)) {
                return;
            }

            final HomePageCategoryItem categoryItem = items.get(i);
            if (categoryItem == null) return;

            // 分隔符
            if (viewHolder.itemView instanceof LinearLayout) {
                // The column is i % perRowDisplayNum. With 5 columns, i=5 is column 0 and gets
                // left padding, i=9 is column 4 and gets right padding with right gravity, and i=7
                // is centred. With one column, every cell takes this first branch.
                if (i % perRowDisplayNum == 0) {
                    viewHolder.itemView.setPadding(edgePadding, 0, 0, 0);
                    ((LinearLayout) viewHolder.itemView).setGravity(Gravity.NO_GRAVITY);
                } else if (i % perRowDisplayNum == perRowDisplayNum - 1) {
                    viewHolder.itemView.setPadding(0, 0, edgePadding, 0);
                    ((LinearLayout) viewHolder.itemView).setGravity(Gravity.RIGHT);
                } else {
                    viewHolder.itemView.setPadding(0, 0, 0, 0);
                    ((LinearLayout) viewHolder.itemView).setGravity(Gravity.CENTER_HORIZONTAL);
                }
            }

            GlideImageLoader2.getInstance(context).load(viewHolder.picView, categoryItem.icon, -1);

            viewHolder.titleView.setText(categoryItem.name);
            // This final copy lets the click listener below report the cell's index.
            final int position = i;
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DoubleClickGuard.getInstance().isValidClick(v)) {
                        // jumpType 11 opens the hybrid page with the item's link. Types 10, 3 and
                        // 6 open CategoryOrColumnFragment through different overloads. Any other
                        // type opens nothing, but the click event below is still sent.
                        if (categoryItem.jumpType == 11) {
                            fragment.startFragment(NativeHybridFragment.newInstance(categoryItem.link));
                        } else if (categoryItem.jumpType == 10) {
                            // The ad index and count stay 0 unless the stored ad data lists effect
                            // type 2.
                            int showIndex = 0;
                            int showCount = 0;
                            if (audioAdData != null && audioAdData.effectTypes != null && audioAdData.effectTypes.contains(2)) {
                                showIndex = audioAdData.showIndex;
                                showCount = audioAdData.showCount;
                            }
                            fragment.startFragment(CategoryOrColumnFragment.newInstance(3, "", categoryItem.name, categoryItem.sourceId, showIndex, showCount));
                        } else if (categoryItem.jumpType == 3) {
                            int showIndex = 0;
                            int showCount = 0;
                            if (audioAdData != null && audioAdData.effectTypes != null &&
                                    audioAdData.effectTypes.contains(1)) {
                                showIndex = audioAdData.showIndex;
                                showCount = audioAdData.showCount;
                            }
                            fragment.startFragment(CategoryOrColumnFragment.newInstance(String.valueOf(categoryItem.columnId), categoryItem.name, categoryItem.sourceId, showIndex, showCount));
                        } else if (categoryItem.jumpType == 6) {
                            int showIndex = 0;
                            int showCount = 0;
                            if (audioAdData != null && audioAdData.effectTypes != null && audioAdData.effectTypes.contains(3)) {
                                // Type 6 also needs a category match. It passes when
                                // effectCategoryIds is null or empty, or when it contains this
                                // item's sourceId. For example, ids [12, 30] pass sourceId 30 but
                                // not 31.
                                if ((audioAdData.effectCategoryIds != null && audioAdData.effectCategoryIds.contains(categoryItem.sourceId))
                                        || audioAdData.effectCategoryIds == null || audioAdData.effectCategoryIds.size() == 0) {
                                    showIndex = audioAdData.showIndex;
                                    showCount = audioAdData.showCount;
                                }
                            }
                            fragment.startFragment(CategoryOrColumnFragment.newInstance(0, String.valueOf(categoryItem.categoryId), categoryItem.name, categoryItem.sourceId, showIndex, showCount));
                        }
                        StatEventBuilder clickEvent = new StatEventBuilder();
                        clickEvent.click(37377);
                        clickEvent.put("item", categoryItem.name);
                        // Positions are reported 1-based, so the cell at index 0 is sent as "1".
                        clickEvent.put("position", "" + (position + 1));
                        clickEvent.put("currPage", "homePage");
                        clickEvent.send();
                    }
                }
            });

            // The exposure event is sent on every bind, so a cell that is scrolled back into view
            // or rebound reports again.
            StatEventBuilder exposureEvent = new StatEventBuilder();
            exposureEvent.exposure(37378);
            exposureEvent.setServiceId("slipPage");
            exposureEvent.put("item", categoryItem.name);
            exposureEvent.put("position", "" + (position + 1));
            exposureEvent.put("currPage", "homePage");
            exposureEvent.put("exploreType", "1");
            exposureEvent.send();
        }
    }

    /**
     * Caches the title and icon views of one grid cell so that binding does not look them up
     * again.
     */
    static class CalabashViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView picView;

        CalabashViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.main_tv_calabash_title);
            picView = itemView.findViewById(R.id.main_iv_calabash_pic);
        }
    }

    /**
     * Caches the nested grid list that bindView configures for each row.
     */
    public static class CalabashProviderHolder extends HolderAdapter.ViewHolder {
        RecyclerViewCanDisallowIntercept itemList;

        public CalabashProviderHolder(View itemView) {
            itemList = itemView.findViewById(R.id.main_rv_items);
        }
    }

}

/*
 * Backs the search results list with mixed items: NovelTag objects become ad rows (type 5,
 * SearchAdViewHolder), and everything else becomes book rows (type 4, BookViewHolder) that must be
 * SearchBookInfo. Each holder gets a reference to this adapter so an ad row can delete itself
 * through removeItem. Removal needs setRecyclerView to have been called, and it is deferred while
 * the RecyclerView is computing layout. Book row clicks and binds go to the optional ItemListener.
 */
package com.smart.app.jijia.novel.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.novel.pangolin.data.SearchBookInfo;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.R;
import com.smart.app.jijia.novel.model.NovelTag;
import com.smart.app.jijia.novel.recommend.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchResultAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final String TAG = "SearchResultAdapter";

    private LayoutInflater inflater;
    /**
     * Filled by setItems, which copies the list and sends no notify call; only removeItemWhenReady
     * notifies.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Used only for removal; while it is null, removeItem does nothing.
     */
    protected RecyclerView recyclerView;

    private ItemListener listener;

    public SearchResultAdapter(Context context) {
        this(context, null);
    }

    public SearchResultAdapter(Context context, @Nullable List<Object> items) {
        inflater = LayoutInflater.from(context);
        setItems(items);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, [SearchBookInfo, NovelTag] gives types 4 and 5.
        Object item = items.get(position);
        if (item instanceof NovelTag) {
            return 5;
        } else {
            return 4;
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        BaseViewHolder baseViewHolder;
        if (viewType == 5) {
            itemView = inflater.inflate(R.layout.item_feed_ad_layout, parent, false);
            // Holders get the parent's context, which SearchAdViewHolder uses to build its cache
            // key.
            baseViewHolder = new SearchAdViewHolder(parent.getContext(), itemView);
        } else {
            itemView = inflater.inflate(R.layout.item_search_book_item, parent, false);
            baseViewHolder = new BookViewHolder(parent.getContext(), itemView);
        }
        // Back reference used by ad rows to reach removeItem.
        baseViewHolder.setAdapter(this);
        return baseViewHolder;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setItems(@Nullable List<Object> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    /**
     * Logs the state, then delegates; the call is ignored until setRecyclerView has been called.
     */
    public void removeItem(Object item, int position) {
        if (recyclerView != null) {
            boolean computingLayout = recyclerView.isComputingLayout();
            DebugLogUtil.debug(TAG, String.format(Locale.US, "RemoveItem RecyclerView isComputingLayout[%s] removeItem[%d] Data.size=%d %s", computingLayout, position, items.size(), item));
            removeItemWhenReady(recyclerView, item, position);
        }
    }

    private void removeItemWhenReady(RecyclerView recyclerView, Object item, int position) {
        // Out-of-range positions are dropped silently, including on a delayed retry after the list
        // has shrunk.
        if (position < 0 || position >= items.size()) {
            return;
        }
        // RecyclerView throws IllegalStateException if it is notified of changes while computing
        // layout, so the removal is retried every 200 ms until layout is done.
        if (recyclerView.isComputingLayout()) {
            DebugLogUtil.debug(TAG, "preRemoveItem recyclerView isComputingLayout");
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    DebugLogUtil.debug(TAG, "postDelayed preRemoveItem recyclerView isComputingLayout");
                    removeItemWhenReady(recyclerView, item, position);
                }
            }, 200);
        } else {
            if (position >= 0 && position < items.size()) {
                Object preItem = items.get(position);
                // Reference check: with [A, ad, B], removeItem(ad, 1) removes index 1, but if the
                // list was replaced or shifted so that index 1 holds another object, nothing is
                // removed.
                if (preItem == item) {
                    items.remove(position);
                    notifyItemRemoved(position);
                    // Rebinds the remaining rows so the positions captured in their click
                    // listeners and ad callbacks are refreshed. With 5 items left, this covers
                    // positions 0 to 4.
                    notifyItemRangeChanged(0, items.size());
                } else {
                    DebugLogUtil.debug(TAG, "preRemoveItem get(position) is not newsCardItem to be deleted");
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Dispatches on the holder's own type, which matches getItemViewType because
        // onCreateViewHolder builds the holder from that type.
        int viewType = holder.getType();
        if (viewType == 5) {
            SearchAdViewHolder adViewHolder = (SearchAdViewHolder) holder;
            adViewHolder.bind(items.get(position), position);
        } else if (viewType == 4) {
            // Type 4 rows must hold SearchBookInfo; any other object fails this cast.
            SearchBookInfo item = (SearchBookInfo) items.get(position);
            holder.bind(items.get(position), position);
            // Captures the bind-time position, which the full range rebind after a removal
            // refreshes.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            });

            if (listener != null) {
                listener.onItemBound(item);
            }
        }
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }


    /**
     * Fills a book row with title, a category, status and read-count line, abstract and cover
     * image.
     */
    static class BookViewHolder extends BaseViewHolder {
        private TextView titleView;
        private TextView categoryView;
        private TextView abstractView;
        private ImageView coverView;

        public BookViewHolder(Context context, @NonNull View itemView) {
            super(context, itemView);
            viewType = 4;
            titleView = itemView.findViewById(R.id.name);
            categoryView = itemView.findViewById(R.id.author);
            abstractView = itemView.findViewById(R.id.abstract_title);
            coverView = itemView.findViewById(R.id.cover);
        }

        @Override
        public void bind(Object data, int position) {
            super.bind(data, position);
            if (data instanceof SearchBookInfo) {
                SearchBookInfo searchBookInfo = (SearchBookInfo) data;
                titleView.setText(searchBookInfo.getBookName());

                String status;
                // Only "0" gives the ongoing label; any other value, including null, gives the
                // finished label.
                if ("0".equals(searchBookInfo.getCreationStatus())) {
                    status = "连载中";
                } else {
                    status = "完结";
                }
                // For example, category "Fantasy", status "0" and read count 1200 give "Fantasy ·
                // 连载中 · 1200人已读".
                categoryView.setText(searchBookInfo.getCategory() + " · "
                        + status + " · " + searchBookInfo.getReadCount() + "人已读");
                abstractView.setText(searchBookInfo.getAbstract());

                // Applies GlideRoundTransform with argument 3 to the cover.
                RequestOptions requestOptions = new RequestOptions().transform(new GlideRoundTransform(itemView.getContext(), 3));
                // Glide ties the load to the application's lifecycle here rather than to the row's
                // activity.
                Glide.with(itemView.getContext().getApplicationContext())
                        .load(searchBookInfo.getThumbUrl())
                        .apply(requestOptions)
                        .into(coverView);
            }
        }
    }
}

/*
 * Feeds a RecyclerView with a mixed feed of NovelTag and NovelItem objects, with an optional
 * footer row after the last item. Each entry is mapped to a view type number, which picks both the
 * layout and the holder class. setData replaces the list, addData appends to it, and removeItem
 * deletes a given object at a given position, waiting while the list is computing layout. Ad cards
 * of NovelTag type 2 report back through onEmpty, and the adapter swaps each such card for the
 * next entry from the pending list. setRecyclerView must be called first: addData and onEmpty use
 * the list directly, and removeItem does nothing without it.
 */
package com.smart.app.jijia.novel.recommend;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.R;
import com.smart.app.jijia.novel.bookshelf.BookShelfViewHolder;
import com.smart.app.jijia.novel.model.NovelItem;
import com.smart.app.jijia.novel.model.NovelTag;
import com.smart.app.jijia.novel.recommend.item.AdViewHolder;
import com.smart.app.jijia.novel.recommend.item.BaseViewHolder;
import com.smart.app.jijia.novel.recommend.item.FootViewHolder;
import com.smart.app.jijia.novel.recommend.item.InfoStreamViewHolder;
import com.smart.app.jijia.novel.recommend.item.PointAdViewHolder;
import com.smart.app.jijia.novel.recommend.item.PointRecomendViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyRecycleViewAdapter extends RecyclerView.Adapter<BaseViewHolder> implements PointAdViewHolder.EmptyListener {

    private static final String TAG = "MyRecycleViewAdapter";
    /**
     * Backing list of NovelTag and NovelItem objects. setData and addData copy elements into it
     * rather than keeping the caller's list.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Replacement entries for ad cards that report empty, taken from the front by onEmpty.
     */
    private List<Object> pendingItems = new ArrayList<>();
    /**
     * When true, one extra footer row sits at position items.size(), after every data item.
     */
    private boolean showFooter = false;
    private LayoutInflater inflater;

    protected RecyclerView recyclerView;

    public MyRecycleViewAdapter(Context context, List<Object> mItems, Size itemSize, boolean showFooter) {
        // Inflates with the application context rather than the context passed in.
        this.inflater = LayoutInflater.from(context.getApplicationContext());
        this.showFooter = showFooter;

        DebugLogUtil.debug(TAG,"MyRecycleViewAdapter :");
    }

    @Override
    public int getItemViewType(int position) {
        DebugLogUtil.debug(TAG,"getItemViewType.."+position);
        // The footer position is checked first because items.get(items.size()) would be out of
        // bounds.
        if (showFooter && position == items.size()) {
            return 7;
        }

        // NovelTag entries are ad cards: type 2 maps to view type 8, the card that can report
        // empty, and any other type maps to 5.
        if(items.get(position) instanceof NovelTag){
            NovelTag novelTag = (NovelTag )items.get(position);

            DebugLogUtil.debug(TAG,"getItemViewType..type="+novelTag.getType());
            return novelTag.getType()==2?8:5;

        }else {

            // Anything that is not a NovelTag is cast to NovelItem, so any other element class
            // throws ClassCastException here. Item type 2 maps to 4, type 1 to 6 and type 4 to the
            // bookshelf card 9; any other type falls back to the info-stream type 4.
            NovelItem novelItem = (NovelItem) items.get(position);

            if (novelItem.getType() == 2) {
                return 4;
            } else if (novelItem.getType() == 1) {
                return 6;
            } else if (novelItem.getType() == 4) {
                //书架
                return 9;
            }

            return 4;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Example: 12 items with the footer shown gives 13 rows, and the last row is the footer.
        if (showFooter) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        // This and the next two callbacks forward attach, detach and recycle events to the
        // holder's own hooks after the framework's default handling.
        super.onViewAttachedToWindow(holder);
        holder.onViewAttached();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onViewDetached();
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onRecycle();
    }

    public void setData(List<Object> datas) {
        DebugLogUtil.info(TAG,"replaceAll");
        // Clears before copying, so a null or empty argument leaves an empty list; the full
        // refresh then rebinds every visible row.
        items.clear();
        if (datas != null && datas.size() > 0) {
            items.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void setPendingData(List<Object> datas) {
        // Keeps the caller's list itself, not a copy, so onEmpty removes entries from that same
        // list.
        pendingItems = datas;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    public void addData(int start, List<Object> newList, boolean animation) {

        DebugLogUtil.info(TAG, "addData" + newList.size() );

        // New entries always go to the end. The list's item animator must be a SimpleItemAnimator,
        // and change animations are turned off on it.
        items.addAll(newList);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        // The inserted range starts at the old size. For example, 10 items plus 5 new ones gives
        // 15, so rows 10 to 14 are inserted and a shown footer moves to row 15.
        notifyItemRangeInserted(getDataCount() - newList.size(), newList.size());
    }

    /**
     * Number of data rows, leaving out the footer row.
     */
    public int getDataCount() {
        if (showFooter) {
            return items.size();
        } else {
            return items.size();
        }
    }

    public void removeItem(Object item, int position) {
        if (recyclerView != null) {
            boolean computingLayout = recyclerView.isComputingLayout();
            DebugLogUtil.debug(TAG, String.format(Locale.US,
                    "RemoveItem RecyclerView isComputingLayout[%s] removeItem[%d] Data.size=%d %s",
                    computingLayout, position, items.size(), item));

            // The request is dropped when no RecyclerView has been set.
            removeItemSafely(recyclerView, item, position);
        }
    }


    private void removeItemSafely(@NonNull final RecyclerView recyclerView, final Object item, final int position) {

        //RecyclerView 正在计算布局时延后再删除
        if (position < 0 || position >= items.size()) return;
        // RecyclerView rejects change notifications during a layout pass. The call therefore
        // retries itself 200 ms later with the same item and position, and keeps retrying until
        // layout has finished.
        if (recyclerView.isComputingLayout()) {

            DebugLogUtil.debug(TAG, "preRemoveItem recyclerView isComputingLayout");

            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLogUtil.debug(TAG, "postDelayed preRemoveItem recyclerView isComputingLayout");
                    removeItemSafely(recyclerView, item, position);
                }
            }, 200);
            return;
        }

        if (position < 0 || position >= items.size()) return;

        // The object is compared by identity, so a different object now at that index is never
        // removed if the list shifted during a delay. A mismatched request is dropped rather than
        // searched for.
        Object itemAtPosition = items.get(position);
        if (itemAtPosition != item) {
            DebugLogUtil.debug(TAG, "preRemoveItem get(position) is not newsCardItem to be deleted");
            return;
        }
        items.remove(position);

        // After the removal, the range change rebinds every remaining row, so each holder receives
        // its new position through bind.
        notifyItemRemoved(position);
        // With 5 items left, this rebinds positions 0 to 4.
        notifyItemRangeChanged(0, items.size());
    }

    @android.annotation.SuppressLint("WrongConstant")
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        DebugLogUtil.debug(TAG, "onCreateViewHolder" + viewType);

        // View types 5 and 8 share one layout with different holders. Type 6 is the recommendation
        // card, 7 the footer, 9 the bookshelf card, and 4 or any other value the info-stream card.
        if (viewType == 5) {
            View view = inflater.inflate(R.layout.csj_view_holder, parent, false);
            holder = new AdViewHolder(parent.getContext(), view);
        }else if (viewType == 8) {
            View view = inflater.inflate(R.layout.csj_view_holder, parent, false);
            holder = new PointAdViewHolder(parent.getContext(), view);
        } else if (viewType == 6) {
            View view = inflater.inflate(R.layout.layout_nativerecomend, parent, false);
            holder = new PointRecomendViewHolder(parent.getContext(), view);
        } else if (viewType == 7) {
            View view = inflater.inflate(R.layout.foot_view, parent, false);
            holder = new FootViewHolder(parent.getContext(), view);
        } else if (viewType == 9) {
            //书架
            View view = inflater.inflate(R.layout.layout_bookshelf_card, parent, false);
            holder = new BookShelfViewHolder(parent.getContext(), view);
        } else {
            View view = inflater.inflate(R.layout.news_view_holder, parent, false);
            holder = new InfoStreamViewHolder(parent.getContext(), view);
        }
        // Every holder gets a reference back to this adapter.
        holder.setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

        DebugLogUtil.debug(TAG, "onBindViewHolder" + holder.getType() + "position=" + position);
        // Dispatches on the holder's own type value and passes the data object and its position to
        // bind.
        switch (holder.getType()) {
            case 4: {
                InfoStreamViewHolder infoHolder = (InfoStreamViewHolder) holder;
                infoHolder.bind(items.get(position),position);
                break;
            }
            case 5: {
                AdViewHolder adHolder = (AdViewHolder) holder;
                adHolder.bind(items.get(position),position);
                break;
            }
            case 6: {
                PointRecomendViewHolder pointHolder = (PointRecomendViewHolder) holder;
                pointHolder.bind(items.get(position),position);
                break;
            }
            case 7: {
                FootViewHolder footHolder = (FootViewHolder) holder;
                // The footer has no data and is left unbound.
                break;
            }
            case 9: {
                BookShelfViewHolder shelfHolder = (BookShelfViewHolder) holder;
                shelfHolder.bind(items.get(position),position);
                break;
            }
            case 8: {
                PointAdViewHolder pointAdHolder = (PointAdViewHolder) holder;
                // Registers this adapter as the card's empty listener on every bind, before bind
                // itself runs.
                pointAdHolder.setEmptyListener(this);
                pointAdHolder.bind(items.get(position),position);
                break;
            }
            default:
                break;
        }

    }


    @Override
    public void onEmpty(NovelTag item) {

        DebugLogUtil.debug(TAG,"loadAdFailed.....");

        // The change is posted so that it runs after the current callback returns. recyclerView
        // must already be set, or this call fails.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Example: items [A, T, B] where ad card T reports empty and pendingItems is [P,
                // Q] become [A, P, B], leaving [Q]. With no pending entries they become [A, B]. If
                // T is no longer in the list, nothing changes but the full refresh still runs.
                if (items.contains(item)) {
                            //广告拉取失败：删除本条广告卡片，并用一条待加入的内容补位
                            int index = items.indexOf(item);
                            DebugLogUtil.debug(TAG,"loadAdFailed....index="+index);
                            items.remove(item);

                            if(pendingItems.size()>0){
                                items.add(index,pendingItems.remove(0));
                            }
                        }
                notifyDataSetChanged();
            }
        });



    }
}

/*
 * Splits an album's track count into numbered page ranges and shows them as selectable items. The
 * static createPages builds the PageRange list in ascending or descending order. getPageIndex maps
 * a 1-based track number to the page holding it under the same split, so both must be given the
 * same pageSize, total and order. bindPage labels each item with its range and highlights the one
 * whose page equals selectedPage, and clicks are passed to onPageClick with the item cast to
 * PageRange.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.album;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.view.AdaptiveTextView;

import java.util.ArrayList;
import java.util.List;

public class AlbumPagerAdapter extends HolderAdapter {

    private static class PagerItemHolder extends ViewHolder {
        View indexBg;
        AdaptiveTextView indexText;

        PagerItemHolder(View convertView) {
            indexBg = convertView.findViewById(com.ximalaya.ting.android.miyataopensdk.R.id.main_item_pager_index_bg);
            indexText = convertView.findViewById(com.ximalaya.ting.android.miyataopensdk.R.id.main_item_pager_index_tv);
        }
    }

    /**
     * 1-based page number that bindPage highlights; it is compared with PageRange.page, so it
     * follows the numbering createPages assigns.
     */
    private int selectedPage = 1;

    public AlbumPagerAdapter(Context ctx, List list) {
        super(ctx, list);
    }

    /**
     * The page count is total divided by pageSize, rounded up, so a total of 0 gives an empty
     * list. Example with pageSize 20 and total 45: three pages, labelled 1~20, 21~40, 41~45
     * ascending, and 45~26, 25~6, 5~1 descending. The min and max clamp the last page to total or
     * to 1.
     */
    public static List<PageRange> createPages(int pageSize, int total, boolean asc) {
        List<PageRange> list = new ArrayList<>();
        int pageNum = (int)Math.ceil((float) total / pageSize);
        for (int i = 0; i < pageNum; i++) {
            PageRange pager = new PageRange();
            int page = i + 1;
            pager.setPage(page);
            if (asc) {
                pager.setStart(i * pageSize + 1);
                pager.setEnd(Math.min(pageSize * page, total));
                pager.setLabel(pager.getStart() + "~" + pager.getEnd());
            } else {
                pager.setStart(total - i * pageSize);
                pager.setEnd(Math.max(total - pageSize * page + 1, 1));
                pager.setLabel(pager.getStart() + "~" + pager.getEnd());
            }

            list.add(pager);
        }
        return list;
    }

    @Override
    public ViewHolder buildHolder(View convertView, int position) {
        return new PagerItemHolder(convertView);
    }

    @Override
    public int getConvertViewId(int position) {
        return com.ximalaya.ting.android.miyataopensdk.R.layout.framework_item_album_pager_selector;
    }

    @Override
    public void onClick(View view, Object entity, int position, ViewHolder holder) {
        onPageClick(view, (PageRange) entity, position, holder);
    }

    @Override
    public void bindViewDatas(ViewHolder holder, Object entity, int position) {
        bindPage(holder, (PageRange) entity, position);
    }

    public void onPageChanged(int index) {

    }

    /**
     * Ascending uses ceiling division: with pageSize 20, track 40 gives 2 and track 41 gives 3,
     * while track 0 gives 0. Descending counts from the end: with total 45, track 26 gives
     * (45-26)/20+1 = 1 and track 25 gives 2, matching the 45~26 and 25~6 ranges.
     */
    public static int getPageIndex(int pageSize, int total, boolean asc, int trackIndex) {
        int pageIndex;
        if (asc) {
            pageIndex = trackIndex / pageSize + (trackIndex % pageSize == 0 ? 0 : 1);
        } else {
            pageIndex = (total - trackIndex) / pageSize + 1;
        }
        return pageIndex;
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
    }
    /**
     * Ignores holders of another type and null pages. The selected page gets the orange background
     * with white text, and every other page the light background with dark grey text.
     */
    public void bindPage(ViewHolder holder, PageRange page, int position) {
        if (!(holder instanceof PagerItemHolder) || page == null) {
            return;
        }
        PagerItemHolder itemHolder = (PagerItemHolder) holder;
        itemHolder.indexText.setText(page.label);
        itemHolder.indexBg.setBackgroundResource(page.page == selectedPage ? com.ximalaya.ting.android.miyataopensdk.R.drawable.framework_album_pager_item_bg_rect_orange_radius_2
                : com.ximalaya.ting.android.miyataopensdk.R.drawable.framework_album_pager_item_bg_rect_f6f6f6_radius_2);
        itemHolder.indexText.setTextColor(Color.parseColor(page.page == selectedPage ? "#ffffff" : "#5B5B5B"));
    }

    public void onPageClick(View view, PageRange page, int position, ViewHolder holder) {

    }

    public static class PageRange {
        private int start;
        private int end;
        private int page;
        public String label;

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public int getPage() {
            return page;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}

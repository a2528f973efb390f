/*
 * RecyclerView adapter that lists albums recommended alongside the current album and ends with a
 * single footer row. The item count is the album count plus one. Position albums.size() gets view
 * type 1 (footer), every earlier position gets type 0, and onCreateViewHolder inflates the
 * matching layout. setAlbums replaces the content and refreshes the list. setCurrentUid and
 * setCurrentAlbum supply the uid and album that binding uses to mark albums from the same uid, and
 * that the click event records as context.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import analytics.trace.core.event.builder.StatEventBuilder;

import java.util.ArrayList;
import java.util.List;

public class RelativeRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Album> albums;
    private Context context;
    private Album currentAlbum;// 当前专辑
    /**
     * Zero means no uid has been set, and binding never shows the same-uid label while it is zero.
     */
    private long currentUid = 0;// 当前专辑主播id

    private int leadingMargin;  // 标题文字缩进宽度

    public void setCurrentUid(long uid) {
        this.currentUid = uid;
    }

    /**
     * The Context comes from XmUISdk rather than a parameter, so inflation, image loading and dp
     * conversion all use that app context.
     */
    public RelativeRecommendAdapter() {
        albums = new ArrayList<>();
        context = XmUISdk.getInstance().getAppContext();
        ScreenUtil.dip2px(context, 103.0F);
        // 30dp converted to pixels once, then used as the first-line indent of finished-album
        // titles.
        leadingMargin = ScreenUtil.dip2px(context, 30.0F);
    }

    @Override
    public int getItemCount() {
        return null != albums ? albums.size() + 1 : 1; // 多出的一个item用于显示footer
    }

    @Override
    public int getItemViewType(int position) {
        // With no albums the count is 1, so position 0 is the footer. With three albums, positions
        // 0 to 2 are type 0 and position 3 is type 1.
        if (getItemCount() == 1) { // 没有推荐时 总是显示footer
            return 1;
        } else {
            // 最后一个位置显示footer
            if (position == albums.size()) {
                return 1;//footer
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The footer's adapter position equals albums.size(), so it fails this size check and is
        // never cast to ItemHolder. The type check below is a second guard.
        if (albums != null && albums.size() > holder.getAdapterPosition()) {
            if (getItemViewType(position) == 1) {
                return;
            }
            final ItemHolder itemHolder = (ItemHolder) holder;
            // The album is fetched by the holder's current adapter position, while the click
            // lambda captures the position passed to this bind.
            final Album album = albums.get(itemHolder.getAdapterPosition());
            
            // 绑定专辑标识
            AlbumPurchaseHelper.setPaidBadge(itemHolder.tagView, album);
            
            GlideImageLoader2.getInstance(context).load(itemHolder.coverImage, album.getValidCover(), R.drawable.host_default_album_145);
            // The "相同主播" label, with no icon, replaces the play count only when the album's uid
            // equals a non-zero current uid. Every other album shows the play icon and its
            // formatted play count.
            if (currentUid == album.getUid() && currentUid != 0) {
                itemHolder.playNumView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                itemHolder.playNumView.setText("相同主播");
            } else {
                itemHolder.playNumView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.framework_icon_play_relative_recomment, 0, 0, 0);
                itemHolder.playNumView.setText(NumberFormatUtil.format(album.getPlayCount()));
            }
            String albumTitle = album.getAlbumTitle();
            SpannableString spannableString = new SpannableString(albumTitle);
            // LeadingMarginSpan.Standard(leadingMargin, 0) indents only the first line of the
            // title by 30dp, leaving room beside the sample label. Later lines start at the left
            // edge. The else branch hides the label so a reused row drops it.
            if (album.isFinishedForSite()) {
                itemHolder.sampleView.setVisibility(View.VISIBLE);
                LeadingMarginSpan span = new LeadingMarginSpan.Standard(leadingMargin, 0);// 使标题文字缩进，以致和图标空出距离
                spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                itemHolder.sampleView.setVisibility(View.GONE);
            }
            // Both states are set on every bind, so the extension label never carries over from an
            // earlier album.
            itemHolder.extensionView.setVisibility(album.isExtension ? View.VISIBLE : View.GONE);
            itemHolder.titleView.setText(spannableString);
            itemHolder.containerView.setOnClickListener(v -> onAlbumClick(album, position, v));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 always gets the footer layout. Any other type gets the album item layout.
        if (viewType == 1) {
            View footerView = LayoutInflater.from(context).inflate(R.layout.main_layout_all_page_powered_by, parent, false);
            return new FooterHolder(footerView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.framework_item_album_relative_recommend, parent, false);
            return new ItemHolder(itemView);
        }
    }

    /**
     * A null list is ignored and the current albums stay shown. Otherwise the contents are copied
     * into the adapter's own list before the full refresh.
     */
    public void setAlbums(List<Album> albums) {
        if (null == albums)
            return;
        if (null == this.albums)
            this.albums = new ArrayList<>();
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so a caller that edits it must trigger a refresh itself.
     */
    public List<Album> getAlbums() {
        return albums;
    }

    public void setCurrentAlbum(Album currentAlbum) {
        this.currentAlbum = currentAlbum;
    }

    /**
     * Opens the album with its extension flag and response id, then sends a tracking event.
     * Without a current album, the event sends "-1" as currAlbumId and an empty currAlbumName.
     */
    private void onAlbumClick(Album album, int position, View v) {
        AlbumPurchaseHelper.openAlbum(album.getId(), album.isExtension, album.responseId);
        // 埋点 - 点击专辑推荐时记录
        StatEventBuilder builder = new StatEventBuilder();
        builder.setEventId(37436);
        builder.put("albumId", album.getId() + "");
        // For example, a click on the third row binds position 2 and is sent as "3".
        builder.put("position", (position + 1) + "");// 该position为0开始序号
        builder.put("currPage", "album");
        builder.put("currAlbumId", currentAlbum != null ? (currentAlbum.getId() + "") : "-1");// 当前专辑id
        builder.put("currAlbumName", currentAlbum != null ? (currentAlbum.getAlbumTitle()) : "");// 当前专辑名
        builder.put("albumType", AlbumPurchaseHelper.getAlbumPriceLabel(currentAlbum));// 当前专辑类型
        builder.send();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView tagView;
        final ImageView coverImage;
        final TextView titleView;
        final TextView sampleView;
        final TextView extensionView;
        final TextView playNumView;
        final View containerView;

        public ItemHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.main_item_album_tag);
            sampleView = itemView.findViewById(R.id.main_sample_tv);
            extensionView = itemView.findViewById(R.id.tv_extension_tg);
            playNumView = itemView.findViewById(R.id.main_tv_album_play_num);
            coverImage = itemView.findViewById(R.id.main_iv_album_cover);
            titleView = itemView.findViewById(R.id.main_tv_album_title);
            containerView = itemView.findViewById(R.id.main_tv_album_container);
        }
    }

    /**
     * The footer binds no data; onBindViewHolder returns before touching it.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);
        }
    }
}

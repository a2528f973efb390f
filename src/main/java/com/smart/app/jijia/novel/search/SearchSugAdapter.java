/*
 * Lists search suggestion strings, one item_search_suggest row each, and sends row clicks to an
 * optional ItemListener with the bound position. Unlike the history adapter it never calls
 * onItemBound. setItems copies the list without a notify call.
 */
package com.smart.app.jijia.novel.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.jijia.novel.R;

import java.util.ArrayList;
import java.util.List;

public class SearchSugAdapter extends RecyclerView.Adapter<SearchSugAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<String> items = new ArrayList<>();
    private ItemListener listener;

    public SearchSugAdapter(Context context) {
        this(context, null);
    }

    /**
     * A null list leaves the adapter empty.
     */
    public SearchSugAdapter(Context context, @Nullable List<String> items) {
        inflater = LayoutInflater.from(context);
        setItems(items);
    }

    public void setItems(@Nullable List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_search_suggest, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String item = items.get(position);
        holder.textView.setText(item);
        // The whole row is clickable; the position is fixed at bind time and is not updated if
        // rows shift without a rebind.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        });
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        /**
         * Caches the single text view so binding skips the lookup.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
        }
    }
}

/*
 * Shows search history strings, one item_search_history row each, and forwards title clicks and
 * every bind to an optional ItemListener. setItems replaces the contents without any notify call,
 * so the owner has to refresh the list itself.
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

public class HistoryRvAdapter extends RecyclerView.Adapter<HistoryRvAdapter.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Holds a copy of the last list passed to setItems; passing null leaves it empty.
     */
    private List<String> items = new ArrayList<>();
    private ItemListener listener;

    public HistoryRvAdapter(Context context) {
        inflater = LayoutInflater.from(context);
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
        View itemView = inflater.inflate(R.layout.item_search_history, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String item = items.get(position);
        holder.titleView.setText(item);
        // Even positions hide the divider and odd ones show it, so rows 0 and 2 have none while
        // rows 1 and 3 do.
        holder.divider.setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);
        // The position is captured at bind time and is only correct until rows shift without being
        // rebound.
        holder.titleView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, position);
            }
        });
        // Fires on every bind, including rebinds while scrolling, and passes the string itself
        // rather than its position.
        if (listener != null) {
            listener.onItemBound(item);
        }
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}

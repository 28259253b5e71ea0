/*
 * Base RecyclerView adapter shared by the asset, bill and ledger lists. Subclasses supply bindRow
 * and onRowClick. This class picks a view type for each element and inflates a header or row
 * layout. It puts String elements in the header text and sends every other element to bindRow.
 * setNewData swaps in a new list and redraws everything.
 */
package com.fenlato.bookkeeping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.bookkeeping.R;

import java.util.List;

/**
 * A flat list of String group headers and rows of type T; a tap on a row goes to onRowClick.
 */
abstract class GroupedAdapter<T> extends RecyclerView.Adapter<GroupedAdapter.Holder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    protected final Context context;
    /**
     * Mixed list: String elements are headers and every other element is cast to T. setNewData
     * replaces it by reference.
     */
    private List<Object> list;

    GroupedAdapter(Context context, List<Object> list) {
        this.context = context;
        this.list = list;
    }

    public void setNewData(List<Object> newData) {
        this.list = newData;
        notifyDataSetChanged();
    }

    abstract void bindRow(Holder holder, T item);

    abstract void onRowClick(T item);

    @Override
    public int getItemViewType(int position) {
        // Any String counts as a header, so ["现金", wallet, card] gives a header, a row and a row.
        return list.get(position) instanceof String ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_date_header : R.layout.item_stat_rank;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object item = list.get(position);
        if (item instanceof String) {
            holder.tvDate.setText((String) item);
        } else {
            // Every non-String element must be a T, or a ClassCastException is thrown when the
            // subclass's bindRow receives it.
            bindRow(holder, (T) item);
            holder.itemView.setOnClickListener(v -> onRowClick((T) item));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvDate, tvName, tvAmount;
        ImageView ivIcon;

        Holder(View itemView) {
            super(itemView);
            // All four ids are looked up for both layouts, and a view missing from a layout is
            // left null. Headers use only tvDate, and rows use only the other three.
            tvDate = itemView.findViewById(R.id.tv_date);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            ivIcon = itemView.findViewById(R.id.iv_icon);
        }
    }
}

/*
 * Binds Asset rows in the grouped list of headers and assets, showing the name, icon and amount,
 * and passes row taps to an optional listener.
 */
package com.fenlato.bookkeeping.adapter;

import android.content.Context;

import com.fenlato.bookkeeping.model.Asset;

import java.util.List;

/**
 * Type headers and asset rows.
 */
public class AssetAdapter extends GroupedAdapter<Asset> {
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Asset asset);
    }

    public AssetAdapter(Context context, List<Object> list) {
        super(context, list);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    void bindRow(Holder holder, Asset asset) {
        holder.tvName.setText(asset.name);
        // Two decimals after a ¥ and a space, so 1800 shows as ¥ 1800.00.
        holder.tvAmount.setText(String.format("¥ %.2f", asset.amount));
        holder.ivIcon.setImageResource(asset.iconResId);
    }

    @Override
    void onRowClick(Asset asset) {
        // With no listener set, a tap does nothing.
        if (listener != null) listener.onItemClick(asset);
    }
}

package com.fenlato.bookkeeping.adapter;

import com.fenlato.bookkeeping.model.Asset;

import java.util.ArrayList;
import java.util.List;

/**
 * Assets in the given order, each with its amount and its share of total.
 */
public class AssetRankAdapter extends GroupedAdapter<Asset> {
    private final double total;

    public AssetRankAdapter(List<Asset> assets, double total) {
        super(null, new ArrayList<>(assets));
        this.total = total;
    }

    @Override
    void bindRow(Holder holder, Asset asset) {
        // A zero total shows 0% instead of dividing by zero.
        double percent = total != 0 ? asset.amount / total * 100 : 0;
        holder.tvName.setText(asset.name);
        holder.tvAmount.setText(String.format("%.2f (%.1f%%)", asset.amount, percent));
        holder.ivIcon.setImageResource(asset.iconResId);
    }

    @Override
    void onRowClick(Asset asset) {
    }
}

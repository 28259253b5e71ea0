/*
 * Shows each Ledger as a row with its name, the book icon, and 本月 followed by its monthly spend to
 * two decimals. Rows ignore taps, and no headers are added.
 */
package com.fenlato.bookkeeping.adapter;

import android.content.Context;

import com.fenlato.bookkeeping.R;
import com.fenlato.bookkeeping.model.Ledger;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per ledger with its monthly spend.
 */
public class LedgerAdapter extends GroupedAdapter<Ledger> {

    public LedgerAdapter(Context context, List<Ledger> ledgers) {
        // Copied into a new List<Object>, which the base constructor requires, because a
        // List<Ledger> is not one.
        super(context, new ArrayList<>(ledgers));
    }

    @Override
    void bindRow(Holder holder, Ledger ledger) {
        holder.tvName.setText(ledger.name);
        holder.tvAmount.setText(String.format("本月 ¥%.2f", ledger.monthlySpend));
        holder.ivIcon.setImageResource(R.drawable.ic_menu_book);
    }

    @Override
    void onRowClick(Ledger ledger) {
    }
}

/*
 * Binds Bill rows in the grouped list: the label, a signed amount coloured by income or expense,
 * and the icon. Row taps go to an optional listener.
 */
package com.fenlato.bookkeeping.adapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.fenlato.bookkeeping.R;
import com.fenlato.bookkeeping.model.Bill;

import java.util.List;

/**
 * Date headers and bill rows; a row shows its note, or its category when the note is empty.
 */
public class BillAdapter extends GroupedAdapter<Bill> {
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Bill bill);
    }

    public BillAdapter(Context context, List<Object> list) {
        super(context, list);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    void bindRow(Holder holder, Bill bill) {
        holder.tvName.setText(TextUtils.isEmpty(bill.title) ? bill.category : bill.title);
        // The sign comes from isIncome and not from the amount, so an expense of 12.5 shows as
        // -12.50 and an income of 12.5 shows as +12.50.
        holder.tvAmount.setText(String.format("%s%.2f", bill.isIncome ? "+" : "-", bill.amount));
        // Needs the context given to the constructor to be non-null so the colour can be resolved.
        holder.tvAmount.setTextColor(ContextCompat.getColor(context, bill.isIncome ? R.color.primary : R.color.slate_900));
        holder.ivIcon.setImageResource(bill.iconResId);
    }

    @Override
    void onRowClick(Bill bill) {
        if (listener != null) listener.onItemClick(bill);
    }
}

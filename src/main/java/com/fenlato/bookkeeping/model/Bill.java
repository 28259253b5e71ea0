/*
 * Room entity in the bills table holding one income or expense entry, with its category as a plain
 * string, a date string and a separate numeric timestamp; Serializable so it can be passed whole
 * between components.
 */
package com.fenlato.bookkeeping.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "bills")
public class Bill implements Serializable {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String title;
    public String category;
    public double amount;
    @ColumnInfo(name = "is_income")
    public boolean isIncome;
    public String date;
    @ColumnInfo(name = "icon_res_id")
    public int iconResId;
    public long timestamp;

    /**
     * Neither id nor timestamp is set here; both stay zero unless assigned afterwards.
     */
    @Ignore
    public Bill(String title, String category, double amount, boolean isIncome, String date, int iconResId) {
        this.title = title;
        this.category = category;
        this.amount = amount;
        this.isIncome = isIncome;
        this.date = date;
        this.iconResId = iconResId;
    }

    public Bill() {}
}

package com.fenlato.bookkeeping.model;

import java.io.Serializable;

/**
 * date is kept as a string beside a numeric timestamp; neither constructor sets id or timestamp,
 * so both start at 0.
 */
public class Bill implements Serializable {
    public int id;
    public String title;
    public String category;
    public double amount;
    public boolean isIncome;
    public String date;
    public int iconResId;
    public long timestamp;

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

package com.fenlato.bookkeeping.model;

import java.io.Serializable;

/**
 * Serializable so an instance can be passed whole; neither constructor sets id or colorResId, so
 * both start at 0.
 */
public class Asset implements Serializable {
    public int id;
    public String name;
    public String description;
    public double amount;
    public boolean isCredit;
    public int iconResId;
    public String type;

    public int colorResId;

    public Asset(String name, String description, double amount, boolean isCredit, int iconResId, String type) {
        this.name = name;
        this.description = description;
        this.amount = amount;
        this.isCredit = isCredit;
        this.iconResId = iconResId;
        this.type = type;
    }

    public Asset() {}
}

package com.fenlato.bookkeeping.model;

public class Category {
    public int id;
    public String name;
    public int iconResId;
    public boolean isIncome;
    public int sortOrder;
    public boolean isSystem;

    /**
     * id stays 0; new categories start with sortOrder 0 and are never system ones.
     */
    public Category(String name, int iconResId, boolean isIncome) {
        this.name = name;
        this.iconResId = iconResId;
        this.isIncome = isIncome;
        this.sortOrder = 0;
        this.isSystem = false;
    }
}

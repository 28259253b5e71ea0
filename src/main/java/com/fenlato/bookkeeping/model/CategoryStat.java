/*
 * Plain holder for one category's summed amount and its icon.
 */
package com.fenlato.bookkeeping.model;

public class CategoryStat {
    public String category;
    public double totalAmount;
    public int iconResId;
}

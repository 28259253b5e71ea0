/*
 * Room entity in the categories table describing one income or expense category with its icon, a
 * display order and a system flag.
 */
package com.fenlato.bookkeeping.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "categories")
public class Category {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String name;
    @ColumnInfo(name = "icon_res_id")
    public int iconResId;
    @ColumnInfo(name = "is_income")
    public boolean isIncome;
    @ColumnInfo(name = "sort_order")
    public int sortOrder;
    @ColumnInfo(name = "is_system")
    public boolean isSystem;

    /**
     * New categories start with sortOrder 0 and isSystem false; as the sole constructor, Room also
     * builds rows through it.
     */
    public Category(String name, int iconResId, boolean isIncome) {
        this.name = name;
        this.iconResId = iconResId;
        this.isIncome = isIncome;
        this.sortOrder = 0;
        this.isSystem = false;
    }
}

/*
 * Room entity stored in the assets table, one row per holding with an amount, a credit flag, a
 * type string and drawable references for its icon and color; it is Serializable, so an instance
 * can be passed whole between components.
 */
package com.fenlato.bookkeeping.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "assets")
public class Asset implements Serializable {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String name;
    public String description;
    public double amount;
    @ColumnInfo(name = "is_credit")
    public boolean isCredit;
    @ColumnInfo(name = "icon_res_id")
    public int iconResId;
    public String type;

    @ColumnInfo(name = "color_res_id")
    public int colorResId;

    @Ignore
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

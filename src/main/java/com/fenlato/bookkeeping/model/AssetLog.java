/*
 * Room entity in the asset_logs table recording one change to an asset: the amount, a balance
 * value kept alongside it, a kind code from the TYPE_ constants, a description and a timestamp,
 * linked by assetId to an Asset row.
 */
package com.fenlato.bookkeeping.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "asset_logs")
public class AssetLog implements Serializable {
    /**
     * Codes stored in the type column; these four are the only ones defined here.
     */
    public static final int TYPE_INIT = 1;
    public static final int TYPE_ADJUST = 2;
    public static final int TYPE_INCOME = 3;
    public static final int TYPE_EXPENSE = 4;

    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "asset_id")
    public int assetId;
    public double amount;
    @ColumnInfo(name = "current_balance")
    public double currentBalance;
    public int type;
    public String description;
    public long timestamp;

    /**
     * This is the sole constructor, so Room also uses it to build rows; id stays zero until Room
     * assigns one on insert.
     */
    public AssetLog(int assetId, double amount, double currentBalance, int type, String description, long timestamp) {
        this.assetId = assetId;
        this.amount = amount;
        this.currentBalance = currentBalance;
        this.type = type;
        this.description = description;
        this.timestamp = timestamp;
    }
}

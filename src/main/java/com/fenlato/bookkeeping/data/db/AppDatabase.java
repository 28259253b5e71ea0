/*
 * Room database declaring the four entity tables at schema version 1 with schema export turned
 * off, and exposing one DAO for each table.
 */
package com.fenlato.bookkeeping.data.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.fenlato.bookkeeping.data.dao.AssetDao;
import com.fenlato.bookkeeping.data.dao.AssetDao_Impl;
import com.fenlato.bookkeeping.data.dao.AssetLogDao;
import com.fenlato.bookkeeping.data.dao.BillDao;
import com.fenlato.bookkeeping.data.dao.CategoryDao;
import com.fenlato.bookkeeping.model.Asset;
import com.fenlato.bookkeeping.model.AssetLog;
import com.fenlato.bookkeeping.model.Bill;
import com.fenlato.bookkeeping.model.Category;

/**
 * assetDao() returns the hand-written AssetDao_Impl; Room generates the other DAOs.
 */
@Database(entities = {Bill.class, Category.class, Asset.class, AssetLog.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract BillDao billDao();

    public abstract CategoryDao categoryDao();

    public abstract AssetLogDao assetLogDao();

    // Builds a new AssetDao_Impl bound to this database on each call, instead of returning a
    // cached one.
    public AssetDao assetDao() {
        return new AssetDao_Impl(this);
    }
}

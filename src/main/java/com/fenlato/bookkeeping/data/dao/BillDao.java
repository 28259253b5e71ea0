/*
 * Room DAO for the bills table. It inserts, updates and deletes single bills, lists all bills or
 * those in a time range, and totals the amounts per category for income or expense within a range.
 */
package com.fenlato.bookkeeping.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.fenlato.bookkeeping.model.Bill;
import com.fenlato.bookkeeping.model.CategoryStat;

import java.util.List;

/**
 * Bill lists come newest first, so bills of one date stand together.
 */
@Dao
public interface BillDao {
    @Insert
    void insert(Bill bill);

    @Update
    void update(Bill bill);

    @Delete
    void delete(Bill bill);

    /**
     * id DESC breaks ties between equal timestamps, so their order is fixed, with the higher id
     * first.
     */
    @Query("SELECT * FROM bills ORDER BY timestamp DESC, id DESC")
    List<Bill> getAll();

    /**
     * BETWEEN includes both ends, so a bill stamped exactly at start or at end is returned.
     */
    @Query("SELECT * FROM bills WHERE timestamp BETWEEN :start AND :end ORDER BY timestamp DESC, id DESC")
    List<Bill> getByDateRange(long start, long end);

    /**
     * One row per category name, largest total first.
     */
    @Query("SELECT category, SUM(amount) AS totalAmount, MAX(icon_res_id) AS iconResId FROM bills "
            + "WHERE is_income = :isIncome AND timestamp BETWEEN :start AND :end "
            + "GROUP BY category ORDER BY totalAmount DESC")
    List<CategoryStat> getCategoryStats(boolean isIncome, long start, long end);
}

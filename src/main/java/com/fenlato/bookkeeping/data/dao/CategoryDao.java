/*
 * Room DAO for categories. It counts them, inserts one or many, lists one type in sort order,
 * deletes by id or deletes all, and updates either the name and icon or the sort order alone.
 */
package com.fenlato.bookkeeping.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.fenlato.bookkeeping.model.Category;

import java.util.List;

@Dao
public interface CategoryDao {
    @Query("SELECT COUNT(*) FROM categories")
    int getCount();

    @Query("DELETE FROM categories")
    void deleteAll();

    @Insert
    void insertAll(List<Category> categories);

    @Insert
    void insert(Category category);

    /**
     * Categories with the same sort_order fall back to id order.
     */
    @Query("SELECT * FROM categories WHERE is_income = :isIncome ORDER BY sort_order, id")
    List<Category> getByType(boolean isIncome);

    @Query("DELETE FROM categories WHERE id = :id")
    void delete(int id);

    /**
     * Leaves is_income and sort_order untouched.
     */
    @Query("UPDATE categories SET name = :name, icon_res_id = :iconResId WHERE id = :id")
    void update(int id, String name, int iconResId);

    @Query("UPDATE categories SET sort_order = :sortOrder WHERE id = :id")
    void updateSortOrder(int id, int sortOrder);
}

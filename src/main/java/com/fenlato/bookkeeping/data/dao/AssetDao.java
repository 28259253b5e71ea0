/*
 * Room DAO for the assets table. insert returns the new row id, delete and update match on id, and
 * the two queries return either all rows or those with a given type.
 */
package com.fenlato.bookkeeping.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.fenlato.bookkeeping.model.Asset;

import java.util.List;

@Dao
public interface AssetDao {
    @Insert
    long insert(Asset asset);

    @Delete
    void delete(Asset asset);

    @Update
    void update(Asset asset);

    @Query("SELECT * FROM assets")
    List<Asset> getAll();
    
    @Query("SELECT * FROM assets WHERE type = :type")
    List<Asset> getByType(String type);
}

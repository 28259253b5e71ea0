/*
 * Room DAO for the asset_logs table. It has one insert; three reads that list logs newest first,
 * for one asset, for one asset within a time window, or for all assets; and a delete of every log
 * belonging to one asset.
 */
package com.fenlato.bookkeeping.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.fenlato.bookkeeping.model.AssetLog;

import java.util.List;

@Dao
public interface AssetLogDao {
    @Insert
    void insert(AssetLog log);

    @Query("SELECT * FROM asset_logs WHERE asset_id = :assetId ORDER BY timestamp DESC")
    List<AssetLog> getLogsByAssetId(int assetId);

    /**
     * BETWEEN includes both ends, so a log stamped exactly at start or at end is returned.
     */
    @Query("SELECT * FROM asset_logs WHERE asset_id = :assetId AND timestamp BETWEEN :start AND :end ORDER BY timestamp DESC")
    List<AssetLog> getLogsByAssetIdAndDate(int assetId, long start, long end);

    @Query("SELECT * FROM asset_logs ORDER BY timestamp DESC")
    List<AssetLog> getAllLogs();
    
    @Query("DELETE FROM asset_logs WHERE asset_id = :assetId")
    void deleteByAssetId(int assetId);
}

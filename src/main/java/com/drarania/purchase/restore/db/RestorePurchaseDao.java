/*
 * Room access to the restore_purchase table, which PurchaseManager uses on its restore thread.
 * save inserts or replaces by token, and delete removes by token. The two queries return the
 * matching row, or null when none exists.
 */
package com.drarania.purchase.restore.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface RestorePurchaseDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(RestorePurchaseEntity entity);

    @Delete
    void delete(RestorePurchaseEntity entity);

    @Query("SELECT * FROM restore_purchase WHERE token = :token")
    RestorePurchaseEntity queryPurchase(String token);

    @Query("SELECT * FROM restore_purchase WHERE type = :type AND token = :token")
    RestorePurchaseEntity queryPurchaseWithType(String type, String token);
}

/*
 * A Room row in table restore_purchase, keyed by purchase token, with the product kind stored
 * beside it as a string.
 */
package com.drarania.purchase.restore.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A purchase token the player owns, with its product kind. */
@Entity(tableName = "restore_purchase")
public class RestorePurchaseEntity {
    @PrimaryKey
    @NonNull
    private String token = "";
    private String type;

    @NonNull
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

package com.drarania.purchase.event.compare;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "iap_event")
public class IapEventEntity {

    /**
     * With autoGenerate, the default id of 0 lets SQLite choose the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private long id;

    @ColumnInfo(name = "eventJson")
    private String eventJson;

    public String getEventJson() {
        return eventJson;
    }

    public long getId() {
        return id;
    }

    public void setEventJson(String eventJson) {
        this.eventJson = eventJson;
    }

    public void setId(long id) {
        this.id = id;
    }
}

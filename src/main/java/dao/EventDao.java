/*
 * Reads and writes the events table through the database handed in, grouping rows by the commit
 * they joined. Events are added one at a time. A caller then finds a commit at either end of the
 * table, reads or counts that commit's events, and deletes them by the same commit id.
 */
package dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import entity.Event;

/** The stored events, by commit. */
public class EventDao {
    private final SQLiteDatabase db;

    public EventDao(SQLiteDatabase db) {
        this.db = db;
    }

    public long insert(long commitId, String name, String params, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("commit_id", commitId);
        values.put("name", name);
        values.put("params", params);
        values.put("timestamp", timestamp);
        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be written.
        return db.insert("events", null, values);
    }

    private long commitOf(String order, int limit) {
        // The inner query keeps the first limit rows in the given order, and the outer one takes
        // the first of those again, so any limit of 1 or more yields the first row overall; a
        // limit of 0 finds nothing and gives 0.
        try (Cursor cursor = db.rawQuery("SELECT commit_id FROM (SELECT commit_id, id FROM events ORDER BY id " + order
                + " LIMIT ?) ORDER BY id " + order + " LIMIT 1", new String[] {String.valueOf(limit)})) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    /** The commit of the oldest stored event, 0 when there is none. */
    public long getEarliestCommitId(int limit) {
        return commitOf("ASC", limit);
    }

    /** The commit of the newest stored event, 0 when there is none. */
    public long getLatestCommitId(int limit) {
        return commitOf("DESC", limit);
    }

    public List<Event> getEventsByCommitId(long commitId) {
        List<Event> events = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT id, commit_id, name, params, timestamp FROM events WHERE commit_id = ? ORDER BY id",
                new String[] {String.valueOf(commitId)})) {
            while (cursor.moveToNext()) {
                events.add(new Event(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4)));
            }
        }
        return events;
    }

    public int getEventCountByCommitId(long commitId) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM events WHERE commit_id = ?", new String[] {String.valueOf(commitId)})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** Forgets the events of a commit the collector took. */
    public int deleteByCommitId(long commitId) {
        // Returns how many rows were removed, which is 0 when the commit had none.
        return db.delete("events", "commit_id = ?", new String[] {String.valueOf(commitId)});
    }
}

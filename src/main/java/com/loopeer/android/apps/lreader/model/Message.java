/*
 * Push message record that persists itself in SQLite. saveToDatabase inserts a row and keeps the
 * generated id, which markRead and deleteFromDatabase then use to target that row; getFromDatabase
 * rebuilds the list newest first. Each method opens its own DbHelper and closes the database
 * before returning, so nothing stays open between calls.
 */
package com.loopeer.android.apps.lreader.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A push message, kept in the app's messages database.
 */
public class Message implements Serializable {

    /**
     * Row id: 0 until saved or loaded, -1 after a failed insert; markRead and delete with either
     * value match no row, since AUTOINCREMENT ids start at 1.
     */
    public long id;
    public String message;
    public long createdAt;
    public boolean isRead;

    public Message(String message, long createdAt) {
        this.message = message;
        this.createdAt = createdAt;
    }

    public void saveToDatabase(Context context) {
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("created_at", createdAt);
        // SQLite has no boolean column type, so the flag is stored as 1 or 0.
        values.put("is_read", isRead ? 1 : 0);
        SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
        id = db.insert(DbHelper.TABLE, null, values);
        db.close();
    }

    public void markRead(Context context) {
        // The in-memory flag changes even if the update below finds no row.
        isRead = true;
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
        db.update(DbHelper.TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    public static List<Message> getFromDatabase(Context context) {
        List<Message> messages = new ArrayList<>();
        SQLiteDatabase db = new DbHelper(context).getReadableDatabase();
        Cursor cursor = db.query(DbHelper.TABLE, new String[]{"_id", "message", "created_at", "is_read"},
                null, null, null, null, "created_at DESC, _id DESC");
        while (cursor.moveToNext()) {
            // Column indices follow the projection above: 0 _id, 1 message, 2 created_at, 3
            // is_read.
            Message m = new Message(cursor.getString(1), cursor.getLong(2));
            m.id = cursor.getLong(0);
            m.isRead = cursor.getInt(3) != 0;
            messages.add(m);
        }
        cursor.close();
        db.close();
        return messages;
    }

    public static void deleteFromDatabase(Context context, Message message) {
        SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
        db.delete(DbHelper.TABLE, "_id = ?", new String[]{String.valueOf(message.id)});
        db.close();
    }

    private static class DbHelper extends SQLiteOpenHelper {
        static final String TABLE = "messages";

        DbHelper(Context context) {
            // The application context keeps no activity alive through the helper; onCreate below
            // runs only when messages.db is first created.
            super(context.getApplicationContext(), "messages.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT,"
                    + " created_at INTEGER, is_read INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

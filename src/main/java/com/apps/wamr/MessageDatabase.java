/*
 * Keeps recorded messages in one SQLite table and reads them back newest first. add turns posttime
 * from its decimal string into an INTEGER; messages sorts on that number, descending. Each call
 * opens and closes its own handle, so callers create a helper, call once and drop it.
 */
package com.apps.wamr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The WhatsApp messages recorded from notifications. */
class MessageDatabase extends SQLiteOpenHelper {

    MessageDatabase(Context context) {
        super(context, "messages.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (name TEXT, grp TEXT, message TEXT, posttime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void add(Messages message) {
        ContentValues values = new ContentValues();
        values.put("name", message.name);
        values.put("grp", message.group);
        values.put("message", message.message);
        // A non-numeric posttime throws NumberFormatException here, before any database is opened.
        values.put("posttime", Long.parseLong(message.posttime));
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insert("messages", null, values);
        }
    }

    /** Newest first. */
    List<Object> messages() {
        List<Object> list = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor c = db.query("messages", null, null, null, null, null, "posttime DESC")) {
            while (c.moveToNext()) {
                // Columns are read by position in CREATE TABLE order; getString(3) turns the
                // INTEGER back into a decimal string, and a null path marks a message, not a
                // status.
                list.add(new Messages(c.getString(0), c.getString(1), c.getString(2), c.getString(3), null));
            }
        }
        return list;
    }
}

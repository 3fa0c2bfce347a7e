/*
 * SQLite cache of events waiting to be sent. insert writes one Event and stores the new row id in
 * event.id; Queue reads the rows back in _id order or counts them, and Store inserts or deletes
 * batches inside one transaction. extra is kept as a Gson JSON string, and the row id is what lets
 * remove delete exactly the events that were read.
 */
package com.mellador.stat.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellador.stat.core.data.bean.Event;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 待发送事件的SQLite缓存
 */
public class EventDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "events";
    /**
     * The full generic type lets Gson rebuild extra as Map<String, String> in getAll.
     */
    private static final Type EXTRA_TYPE = new TypeToken<Map<String, String>>() {
    }.getType();
    private static EventDatabase instance;
    private final Gson gson = new Gson();
    private final Queue queue = new Queue();
    private final Store store = new Store();

    private EventDatabase(Context context) {
        super(context, "bms_stat_events.db", null, 1);
    }

    public static synchronized EventDatabase getInstance(Context context) {
        if (instance == null) {
            // Holds the application context so the singleton keeps no activity alive.
            instance = new EventDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order _id, kind, name, description, extra, time must match the indexes 0 to 5
        // that getAll reads.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, name TEXT, "
                + "description TEXT, extra TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Queue getQueue() {
        return queue;
    }

    public Store getStore() {
        return store;
    }

    /**
     * 保存一个事件，并记下它的行号
     */
    public void insert(Event event) {
        ContentValues values = new ContentValues();
        values.put("kind", event.kind);
        values.put("name", event.name);
        values.put("description", event.desc);
        // A null extra is stored as the JSON text null, which reads back as a null map.
        values.put("extra", gson.toJson(event.extra));
        values.put("time", event.time);
        // SQLiteDatabase.insert returns -1 when the row can't be written, and that id then matches
        // no row.
        event.id = getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * 读取缓存的事件
     */
    public class Queue {

        public ArrayList<Event> getAll() {
            ArrayList<Event> events = new ArrayList<>();
            try (Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id")) {
                while (c.moveToNext()) {
                    Event event = new Event(c.getString(1), c.getString(2), c.getString(3),
                            gson.fromJson(c.getString(4), EXTRA_TYPE), c.getLong(5));
                    event.id = c.getLong(0);
                    events.add(event);
                }
            }
            return events;
        }

        public int count() {
            return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
        }
    }

    /**
     * 批量保存与删除
     */
    public class Store {

        public void insert(List<Event> events) {
            SQLiteDatabase db = getWritableDatabase();
            // EventDatabase.insert fetches the same writable database, so every row joins this
            // transaction and an exception thrown midway rolls back the whole batch.
            db.beginTransaction();
            try {
                for (Event event : events) {
                    EventDatabase.this.insert(event);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        public void remove(List<Event> events) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (Event event : events) {
                    // Rows are matched by id; an event that was never inserted still has id 0,
                    // which no AUTOINCREMENT row uses, so nothing is deleted for it.
                    db.delete(TABLE, "_id = ?", new String[]{String.valueOf(event.id)});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}

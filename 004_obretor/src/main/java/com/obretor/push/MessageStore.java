/*
 * Wraps one SQLite file in a process-wide singleton tied to BadgeManager's context, and
 * getInstance reopens it whenever that context changes. saveMessage writes a PushData row keyed by
 * its id, and removeMessages clears every message under one host key. The generic query, insert,
 * update and delete methods take a table name, so callers also reach the settings table through
 * them.
 */
package com.obretor.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obretor.push.model.PushData;

/**
 * The received messages (id, hostKey, and the whole message JSON as payload) and each app's
 * PushSettings, in one SQLite database.
 */
public final class MessageStore extends SQLiteOpenHelper {

    public static final String TABLE_MESSAGES = "messages";

    public static final String TABLE_SETTINGS = "settings";

    private static final String DB_NAME = "obretor_push.db";

    private static MessageStore instance;

    private final Context context;

    private MessageStore(Context context) {
        // onCreate runs only when the file does not exist yet. Because onUpgrade is empty, raising
        // this version would leave the existing tables as they are.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * Opens the database with BadgeManager's context, again when that context has changed.
     */
    public static synchronized MessageStore getInstance() {
        Context context = BadgeManager.getAppContext();
        // The comparison is by reference. When BadgeManager holds a different context object, the
        // old helper is closed before a new one is opened on the same file.
        if (instance == null || instance.context != context) {
            if (instance != null)
                instance.close();
            instance = new MessageStore(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES
                + " (id INTEGER PRIMARY KEY, hostKey TEXT, payload TEXT)");
        // Columns are PushSettings' fields; tags is its JSON array.
        db.execSQL("CREATE TABLE " + TABLE_SETTINGS
                + " (appPackage TEXT PRIMARY KEY, adType INTEGER, pushPriority INTEGER, channel TEXT,"
                + " maxBytes INTEGER, maxPeriod INTEGER, tags TEXT, timeToLive INTEGER, waitTime INTEGER,"
                + " showTimes INTEGER, notifyTimes INTEGER, sendTime INTEGER, lastSeen INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveMessage(PushData data) {
        ContentValues values = new ContentValues();
        values.put("id", data.getId());
        values.put("hostKey", data.hostKey);
        values.put("payload", data.encode());
        // Goes through insert, so a stored message with the same id is overwritten rather than
        // added a second time.
        insert(TABLE_MESSAGES, values);
    }

    public int removeMessages(String hostKey) {
        return delete(TABLE_MESSAGES, "hostKey=?", new String[] { hostKey });
    }

    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Passes no groupBy or having; those are the two nulls.
        return getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * A row with the same key replaces the old one. Returns the row id, -1 on failure.
     */
    public long insert(String table, ContentValues values) {
        // For example, saving message 7 twice leaves one row holding the later payload, and the
        // call still returns a row id.
        return getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        return getWritableDatabase().update(table, values, selection, selectionArgs);
    }

    public int delete(String table, String selection, String[] selectionArgs) {
        return getWritableDatabase().delete(table, selection, selectionArgs);
    }
}

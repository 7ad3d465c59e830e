package com.dorsazo.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * STAND-IN for the key/value content providers that other apps on the device own and the settings
 * app queries: content://com.dorsazo.LkSetContentProvider.set (the shared settings table) and
 * content://com.dorsazo.launch.MContentProvider.set (the launcher's settings). One table of
 * (key, value) rows in an in-memory SQLite database; queries, inserts, updates and deletes take the
 * caller's columns, selection and arguments as they are. Registered by HostGlue.
 */
public class KeyValueProvider extends ContentProvider {
    private static final String TABLE = "settings";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(TABLE, null, values);
        if (id < 0) return null;
        notifyChange(uri);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = mDb.delete(TABLE, selection, selectionArgs);
        if (n > 0) notifyChange(uri);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = mDb.update(TABLE, values, selection, selectionArgs);
        if (n > 0) notifyChange(uri);
        return n;
    }

    @Override
    public void shutdown() {
        mDb.close();
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}

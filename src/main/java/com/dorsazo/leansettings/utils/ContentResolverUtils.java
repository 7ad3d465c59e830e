/*
 * Keeps a key/value settings table in an external content provider at CONTENT_URI.
 * getSettingsConfigRecord reads every row into a map. initContentProvider uses one snapshot of
 * that map to insert a default row for each expected key that is missing. updateRecord reads the
 * map first and then changes a row only if its stored value still equals what was just read. The
 * instance only holds the Context whose ContentResolver each call uses.
 */
package com.dorsazo.leansettings.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

public class ContentResolverUtils {
    /**
     * 外部设置表数据的URI
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.dorsazo.LkSetContentProvider.set");//访问的URI
    /**
     * 注册表字段
     */
    public static final String KEY = "key";
    public static final String HOST = "host";
    public static final String VALUE = "value";
    public static final String DEMAND = "demand";
    public static final String LAUNCH = "launchReset";

    /**
     * 配置表字段
     */
    public static final String _ID = "id";
    /**
     * The configuration keys below are stored as values of the KEY column, not as separate
     * columns.
     */
    public static final String SHOWSID = "show_sid";
    public static final String UPDATELEVEL = "updatelevel";
    public static final String MASTERSLAVE = "masterslave";//主从
    public static final String SHOWQR = "showqr";
    public static final String SHOWCAMERA = "showcamera";
    public static final String LINKDEBUG = "linkdebug";
    public static final String FLOATBUTTONFLAG = "floatbuttonflag";
    public static final String FACEIDENTIFYDEBUG = "faceidentifydebug";
    public static final String MASTERSLAVEMMODE = "masterslavemode";
    public static final String MASTERSLAVECONFIG = "masterslaveconfig";
    /**
     * The Context supplies the ContentResolver for every query, insert and update this class
     * makes.
     */
    private Context mContext;

    public ContentResolverUtils(Context context) {
        this.mContext = context;
    }

    /**
     * 向外部设置表添加数据
     */
    public void insertRecord(String key, String value) {
        // An insert adds a new row without checking whether the key already exists;
        // initContentProvider does that check before calling it.
        ContentValues values = new ContentValues();
        values.put(KEY, key);
        values.put(VALUE, value);
        mContext.getContentResolver().insert(CONTENT_URI, values);
    }

    /**
     * 更新外部设置表数据，只更新当前值仍为表中旧值的记录
     */
    public void updateRecord(String key, String newValue) {
        ContentValues values = new ContentValues();
        values.put(KEY, key);
        values.put(VALUE, newValue);
        Lg.i(Constant.TAG, "[ContentResolverUtils]updateRecord " + " key:" + key + "  value:" + newValue);
        // Reading the whole table first supplies the current value that the update's where clause
        // must match; a failed query means no update is attempted.
        HashMap<String, String> hashMap = getSettingsConfigRecord();
        if (hashMap == null) {
            return;
        }
        // Only a row whose key matches and whose value is unchanged since the read above is
        // updated; if another writer changed it in between, zero rows are affected.
        mContext.getContentResolver().update(CONTENT_URI, values, "key =? and value =? ", new String[]{key, hashMap.get(key)});
    }

    /***
     * 获取外部注册表数据
     */
    public HashMap<String, String> getSettingsConfigRecord() {
        // Only the key and value columns are requested, so the map is built from those two alone.
        String[] colums = {KEY, VALUE};
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, colums, null, null, null);
        if (null == cursor) {
            return null;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        int index = 0;
        // If a key appears in more than one row, the later row's value replaces the earlier one in
        // the map.
        while (cursor.moveToNext()) {
            hashMap.put(cursor.getString(cursor.getColumnIndex(KEY)), cursor.getString(cursor.getColumnIndex(VALUE)));
            // The extra "count" entry ends up as the zero-based index of the last row, so three
            // rows give "2"; an empty table adds no "count" entry.
            hashMap.put("count", index + "");
            index++;
        }
        cursor.close();
        return hashMap;
    }

    /**
     * 初始化外部数据库中缺少的默认数据
     */
    public void initContentProvider() {
        // One snapshot is taken up front; every containsKey check below tests that snapshot, not
        // rows inserted during this call.
        HashMap<String, String> hashMap = getSettingsConfigRecord();
        if (hashMap == null) {
            return;
        }
        if (!hashMap.containsKey(MASTERSLAVE)) {
            insertRecord(MASTERSLAVE, "0");
        }
        if (!hashMap.containsKey(UPDATELEVEL)) {
            insertRecord(UPDATELEVEL, "0");
        }
        // DEMAND defaults to "1"; every other missing key gets "0".
        if (!hashMap.containsKey(DEMAND)) {
            insertRecord(DEMAND, "1");
        }
        if (!hashMap.containsKey(LINKDEBUG)) {
            insertRecord(LINKDEBUG, "0");
        }
        if (!hashMap.containsKey(FLOATBUTTONFLAG)) {
            insertRecord(FLOATBUTTONFLAG, "0");
        }
        if (!hashMap.containsKey(FACEIDENTIFYDEBUG)) {
            insertRecord(FACEIDENTIFYDEBUG, "0");
        }
        if (!hashMap.containsKey(SHOWQR)) {
            insertRecord(SHOWQR, "0");
        }
        if (!hashMap.containsKey(SHOWCAMERA)) {
            insertRecord(SHOWCAMERA, "0");
        }
        if (!hashMap.containsKey(MASTERSLAVEMMODE)) {
            insertRecord(MASTERSLAVEMMODE, "0");
        }
        if (!hashMap.containsKey(MASTERSLAVECONFIG)) {
            insertRecord(MASTERSLAVECONFIG, "0");
        }
        if (!hashMap.containsKey(LAUNCH)) {
            insertRecord(LAUNCH, "0");
        }
        if (!hashMap.containsKey(SHOWSID)) {
            insertRecord(SHOWSID, "0");
        }
    }
}

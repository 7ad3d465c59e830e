/*
 * Reads every key/value row from the launch app's ContentProvider at C.LAUNCH_PROVIDE_ADDR into a
 * HashMap, through one lazily created shared instance.
 */
package com.dorsazo.autodebug.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

/**
 * ContentProvideUtil 
 * Description: 查询 launch 应用 ContentProvider 的utils
 */
public class ContentProvideUtil {

    //保证线程的可见性
    private static volatile ContentProvideUtil sContentResolver;

    public static ContentProvideUtil get() {
        if (sContentResolver == null) {
            // volatile plus a second null check inside the lock means only one instance is
            // created, even when threads race on first use.
            synchronized (ContentProvideUtil.class) {
                if (sContentResolver == null) {
                    sContentResolver = new ContentProvideUtil();
                }
            }
        }
        return sContentResolver;
    }


    /**
     * 获取 launch 应用 ContentProvider 中的键值数据
     * @param context
     * @return
     */
    public HashMap<String,String> getQueryContent(Context context){
        String[] projects = {C.KEY, C.VALUE};
        Uri uri = Uri.parse(C.LAUNCH_PROVIDE_ADDR);
        HashMap<String,String> map = null;
        if(context==null){
            return null;
        }
        // query returns null when no provider answers at that address; that and a null context
        // both give null, while a provider with no rows gives an empty map.
        Cursor cursor = context.getContentResolver().query(uri, projects, null, null, null);
        if(cursor==null){
            return null;
        }
        map = new HashMap<>();
        while (cursor.moveToNext()) {
            // A key that appears in two rows keeps the value from the later row.
            map.put(cursor.getString(cursor.getColumnIndex(C.KEY)),cursor.getString(cursor.getColumnIndex(C.VALUE)));
        }
        cursor.close();
        return map;
    }

}

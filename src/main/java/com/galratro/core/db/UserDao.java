/*
 * SQLite store of saved accounts in one user table keyed by name. Each account has a row under its
 * own name, plus one shared row named cur that mirrors the current account. save writes both rows
 * with the same timestamp, findCur reads the cur row, findAllByTimeOrder lists the other rows
 * newest first, and delete removes a single row by name. One instance is kept per application
 * context.
 */
package com.galratro.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galratro.core.common.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地账号记录；name 为账号或 "cur"（当前账号）
 */
public class UserDao extends SQLiteOpenHelper {
    private static final String DB_NAME = "zk_user.db";
    private static final String TABLE = "user";
    private static final String CUR = "cur";
    private static UserDao sInstance;
    private final Context mContext;

    private UserDao(Context context) {
        super(context, DB_NAME, null, 1);
        mContext = context;
    }

    public static synchronized UserDao getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compares application contexts, so any Activity of the same app reuses the instance,
        // while a different application context replaces it.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new UserDao(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, so saving an account again replaces its row instead of adding a
        // second one.
        db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, account TEXT, password TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 所有账号，最近登录的在前，不含 "cur"
     */
    public List<UserInfo> findAllByTimeOrder() {
        List<UserInfo> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT account, password, time FROM " + TABLE + " WHERE name != ? ORDER BY time DESC", new String[]{CUR});
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            // Closing in finally releases the cursor even when read throws.
            c.close();
        }
        return list;
    }

    public void delete(String name) {
        // delete("cur") forgets the current account but keeps its named row.
        getWritableDatabase().delete(TABLE, "name = ?", new String[]{name});
    }

    /**
     * 保存账号，同时记为当前账号
     */
    public void save(UserInfo userInfo) {
        long now = System.currentTimeMillis();
        SQLiteDatabase db = getWritableDatabase();
        // Both rows get the same now value, so the current account's named row sorts first in
        // findAllByTimeOrder.
        db.insertWithOnConflict(TABLE, null, values(userInfo.getUserAccount(), userInfo, now), SQLiteDatabase.CONFLICT_REPLACE);
        db.insertWithOnConflict(TABLE, null, values(CUR, userInfo, now), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 当前账号，没有时返回 null
     */
    public UserInfo findCur() {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT account, password, time FROM " + TABLE + " WHERE name = ?", new String[]{CUR});
        try {
            // Reads only the first row; name is unique, so there is at most one.
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    private ContentValues values(String name, UserInfo userInfo, long time) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("account", userInfo.getUserAccount());
        values.put("password", userInfo.getPassword());
        values.put("time", time);
        return values;
    }

    /**
     * The column indexes follow the SELECT order used by both queries: account, password, time.
     */
    private UserInfo read(Cursor c) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(c.getString(0));
        userInfo.setPassword(c.getString(1));
        userInfo.setTime(c.getLong(2));
        return userInfo;
    }
}

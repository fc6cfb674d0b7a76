/*
 * Maps NoticeType objects to rows of PushMsg_table and back: insert, existence check by _id,
 * listing by account, marking read, and deletes by account or by account and title. Values are
 * passed as bound arguments, never spliced into the SQL.
 */
package com.telvovex.dxs.dao.pushmsg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvovex.dxs.entity.NoticeType;

import java.util.ArrayList;

/**
 * Push messages stored by PushService (worker thread) and read by the screens (UI thread). All
 * instances of an application share one helper whose connection stays open, so the threads never
 * close it under each other; SQLiteDatabase serialises the access.
 */
public class PushMsgDao {
    private static PushMsgDB helper;
    private static Context helperApp;

    public PushMsgDao(Context context) {
        synchronized (PushMsgDao.class) {
            // Only the first instance, or one with a different application context, builds a new
            // helper; later instances reuse it.
            if (helper == null || helperApp != context.getApplicationContext()) {
                helperApp = context.getApplicationContext();
                helper = new PushMsgDB(helperApp);
            }
        }
    }

    private SQLiteDatabase db() {
        // After the first call getWritableDatabase returns the connection it already opened, so
        // fetching it per operation is cheap.
        return helper.getWritableDatabase();
    }

    public long insertTable(NoticeType notice) {
        ContentValues cv = new ContentValues();
        cv.put("_id", notice.get_id());
        cv.put("userid", notice.getUserid());
        cv.put("title", notice.getTitle());
        cv.put("content", notice.getCotent());
        cv.put("type", notice.getType());
        cv.put("time", notice.getTime());
        cv.put("isRead", notice.getIsRead());
        // insert returns the new row id, or -1 when it fails, as for an _id already stored;
        // isPushMsgIdExist can be checked first.
        return db().insert("PushMsg_table", null, cv);
    }

    public boolean isPushMsgIdExist(String _id) {
        Cursor cursor = db().rawQuery("select _id from PushMsg_table where _id = ?", new String[] { _id });
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** All messages of an account, oldest first. */
    public ArrayList<NoticeType> getAllPushMsgByUserId(String userid) {
        ArrayList<NoticeType> data = new ArrayList<NoticeType>();
        // String.valueOf turns a null userid into the text "null", so the query then matches only
        // rows stored with that text.
        Cursor cursor = db().rawQuery("select * from PushMsg_table where userid = ? order by rowid asc",
                new String[] { String.valueOf(userid) });
        try {
            // An empty result skips the loop and returns an empty list.
            while (cursor.moveToNext()) {
                NoticeType notice = new NoticeType();
                notice.set_id(cursor.getString(cursor.getColumnIndex("_id")));
                notice.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
                notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                notice.setCotent(cursor.getString(cursor.getColumnIndex("content")));
                notice.setType(cursor.getString(cursor.getColumnIndex("type")));
                notice.setTime(cursor.getString(cursor.getColumnIndex("time")));
                notice.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
                data.add(notice);
            }
        } finally {
            cursor.close();
        }
        return data;
    }

    public void updataIsread(String _id) {
        ContentValues cv = new ContentValues();
        cv.put("isRead", 1);
        // An unknown _id updates no row and raises nothing.
        db().update("PushMsg_table", cv, "_id = ?", new String[] { _id });
    }

    public void deleteByUserId(String userid) {
        db().delete("PushMsg_table", "userid = ?", new String[] { String.valueOf(userid) });
    }

    /** Deletes an account's messages of one alert code (title). */
    public void deleteByUserIdAndType(String userid, String title) {
        // Only userid and title are matched; the type column is not consulted.
        db().delete("PushMsg_table", "userid = ? and title = ?",
                new String[] { String.valueOf(userid), String.valueOf(title) });
    }
}

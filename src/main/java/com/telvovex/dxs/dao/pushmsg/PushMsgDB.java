/*
 * SQLite helper for push messages, one row per message keyed by its text _id, so the same _id
 * cannot be stored twice. Raising the version drops the table with all its messages and then
 * recreates it.
 */
package com.telvovex.dxs.dao.pushmsg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Database of received push messages (table PushMsg_table). */
public class PushMsgDB extends SQLiteOpenHelper {

    public PushMsgDB(Context context) {
        super(context, "pushmsg.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table PushMsg_table(_id text primary key, userid text, title text,"
                + " content text, type text, time text, isRead integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists PushMsg_table");
        onCreate(db);
    }
}

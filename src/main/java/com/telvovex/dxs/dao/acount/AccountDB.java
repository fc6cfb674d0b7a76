/*
 * Opens the user database at version 2 with one accountdb table of account, password and language
 * strings under an autoincrement key.
 */
package com.telvovex.dxs.dao.acount;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountDB extends SQLiteOpenHelper
{

    public AccountDB(Context context)
    {
        super(context, "user", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("create table accountdb(_id integer primary key autoincrement, account varchar(20) not null, password varchar(20) not null, language varchar(20) not null)");
    }

    /**
     * Any version change drops accountdb and recreates it empty, so stored accounts do not survive
     * an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("drop table accountdb");
        onCreate(db);
    }
}

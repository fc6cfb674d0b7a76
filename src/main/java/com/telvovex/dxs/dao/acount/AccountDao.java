/*
 * Reads and writes accountdb rows through AccountDB, opening a database for each call and closing
 * it before returning. Updating and listing are scoped to one language, while delete removes an
 * account in every language.
 */
package com.telvovex.dxs.dao.acount;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.telvovex.dxs.entity.User;

import java.util.ArrayList;

public class AccountDao
{
    private AccountDB accountDB;

    public AccountDao(Context context)
    {
        accountDB = new AccountDB(context);
    }

    public void insert(String account, String password, String language)
    {
        SQLiteDatabase db = accountDB.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);
        values.put("language", language);
        db.insert("accountdb", null, values);
        db.close();
    }

    /**
     * Removes every row for this account, whatever its language.
     */
    public void delete(String account)
    {
        SQLiteDatabase db = accountDB.getWritableDatabase();
        db.delete("accountdb", "account=?", new String[]{account});
        db.close();
    }

    /**
     * Only the password changes. Language is part of the filter, so when no row matches both
     * account and language, nothing is updated.
     */
    public void update(String account, String password, String language)
    {
        SQLiteDatabase db = accountDB.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("password", password);
        db.update("accountdb", values, "account=? and language=?", new String[]{account,
                language});
        db.close();
    }

    /**
     * Drops and recreates the table, leaving it empty. If the drop throws, the error is logged,
     * onCreate is skipped and the table stays as it was.
     */
    public void deleteTable()
    {
        SQLiteDatabase db = accountDB.getWritableDatabase();
        try
        {
            String sql = "DROP TABLE accountdb;";
            db.execSQL(sql);
            accountDB.onCreate(db);
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Columns are read by position in create-statement order, where 1 is account and 2 is
     * password. The language column is not copied into User. A language with no rows gives an
     * empty list.
     */
    public ArrayList<User> getAllAccount(String language)
    {
        ArrayList<User> datas = new ArrayList<>();
        SQLiteDatabase db = accountDB.getWritableDatabase();
        Cursor cursor = db.rawQuery
                ("select * from accountdb where language=?", new String[]{language});
        while (cursor.moveToNext())
        {
            User user = new User();
            user.setAccount(cursor.getString(1));
            user.setPassword(cursor.getString(2));
            datas.add(user);
        }
        cursor.close();
        db.close();
        return datas;
    }
}

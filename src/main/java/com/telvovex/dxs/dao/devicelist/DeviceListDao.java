/*
 * Caches one device list per user in SQLite as the Java-serialised bytes of the whole ArrayList.
 * insertObject serialises and writes a row keyed by userId, and getObject reads it back and
 * deserialises it. Each call opens and closes its own connection, and failures are printed, not
 * thrown.
 */
package com.telvovex.dxs.dao.devicelist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvovex.dxs.entity.Device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/** Last device list of each user, kept as one serialised blob per userId. */
public class DeviceListDao {
    private final DbHelper helper;

    public DeviceListDao(Context context) {
        helper = new DbHelper(context);
    }

    /** Replaces the user's cached list. */
    public void insertObject(ArrayList<Device> list, int userId) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Java serialisation needs the list's elements to be Serializable; otherwise
            // writeObject throws, the catch prints it and nothing is stored.
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(list);
            oos.close();
            ContentValues cv = new ContentValues();
            cv.put("userId", userId);
            cv.put("deviceData", out.toByteArray());
            SQLiteDatabase db = helper.getWritableDatabase();
            // userId is the primary key, so CONFLICT_REPLACE swaps an existing row for the new one
            // and each user keeps a single list.
            db.insertWithOnConflict("deviceList", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The user's cached list, or null when there is none. */
    @SuppressWarnings("unchecked")
    public ArrayList<Device> getObject(int userId) {
        ArrayList<Device> list = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select deviceData from deviceList where userId = ?",
                new String[] { String.valueOf(userId) });
        if (cursor.moveToFirst()) {
            try {
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
                // A blob that fails to deserialise leaves list null, the same result as no row.
                list = (ArrayList<Device>) ois.readObject();
                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        db.close();
        return list;
    }

    static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "devicelist.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists deviceList(userId integer primary key, deviceData blob)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

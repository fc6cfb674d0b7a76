/*
 * Stores a single list of HomeIcon objects as a Java-serialized blob in row _id 1 of the
 * lastOperationSql table. saveObject writes that row and switches to an update when the insert
 * throws. getObject seeds the table from a bundled raw JSON resource when it finds no rows, then
 * deserializes. deleteObject empties the table. Each method opens its own database through the
 * inner helper and closes it before returning.
 */
package com.telvovex.dxs.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvovex.dxs.R;
import com.telvovex.dxs.biz.MainTopBiz;
import com.telvovex.dxs.entity.HomeIcon;
import com.telvovex.dxs.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class LastOperationSql {
    Context context;
    Dbhelper helper=null;
    public LastOperationSql(Context context){
        this.context=context;
        helper=new Dbhelper(context);
    }

    //存储数据
    public void saveObject(ArrayList<HomeIcon> homeIcon){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(homeIcon);
            oos.flush();
            byte[] data = out.toByteArray();
            oos.close();
            out.close();
            // Serialization finishes before the database is opened, so a list that cannot be
            // serialized fails into the outer catch and nothing is written.
            SQLiteDatabase db=helper.getWritableDatabase();
            String sql="insert into lastOperationSql (_id,homeIconData) values(?,?)";
            try {
                // The key is fixed at 1, so the table keeps at most this one row, and later saves
                // replace its data.
                db.execSQL(sql,new Object[]{1,data});
            }catch (Exception e){
                // row already exists, overwrite it
                sql="update lastOperationSql set homeIconData=?where _id=?";
                db.execSQL(sql,new Object[]{data,1});

            }
            db.close();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //读取数据
    public ArrayList<HomeIcon> getObject(){
        ArrayList<HomeIcon> homeIcon=null;
        SQLiteDatabase db=helper.getReadableDatabase();
        Cursor cursor=db.rawQuery("select * from lastOperationSql", null);
        if(cursor!=null){
            // An empty table means first use: the default list is parsed from the raw resource and
            // saved. If the loop below then reads no row, this parsed list is what gets returned.
            if(cursor.getCount()==0){
                String jsonString = Tools.getAssets2String(context,
                        R.raw.zui_jin);
                MainTopBiz mainTopBiz=new MainTopBiz();
                homeIcon= (ArrayList<HomeIcon>) mainTopBiz
                        .parseFileString(jsonString);
                saveObject(homeIcon);
            }

        }

        // Stops at the first row that deserializes. A failing row is logged and the next one
        // tried. If none succeeds, the earlier value is returned: null, or the seeded list.
        while(cursor.moveToNext()){
            byte[] data  = cursor.getBlob(cursor.getColumnIndex("homeIconData"));
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            try {
                ObjectInputStream ois = new ObjectInputStream(in);
                homeIcon= (ArrayList<HomeIcon>) ois.readObject();

                ois.close();
                in.close();
                break;
            } catch ( Exception e) {
                e.printStackTrace();
            }

        }
        cursor.close();


        db.close();
        return  homeIcon;
    }

    public void deleteObject(){
        SQLiteDatabase db=helper.getWritableDatabase();
        String sql="delete from lastOperationSql;";
        db.execSQL(sql);
        db.close();
    }

    /**
     * Opens database.db at version 1 and creates the table only if absent. onUpgrade is empty, so
     * raising the version leaves the existing table as it is.
     */
    class Dbhelper extends SQLiteOpenHelper {
        private Dbhelper dbhelper=null;
        private Dbhelper(Context context){
            super(context, "database.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql_class_table="create table if not exists lastOperationSql(_id integer primary key,homeIconData text)";
            db.execSQL(sql_class_table);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {

        }
    }
}

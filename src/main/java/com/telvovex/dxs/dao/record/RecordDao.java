/*
 * Stores, reads and deletes rows of RecordMsg_table through the SQLite helper RecordDB. Each call
 * fetches a database from the single helper the DAO holds and runs one statement or one
 * transaction. In most paths it then closes that database before returning, so no connection is
 * kept between calls. Record reads map cursor columns into RecordEntity by name, while the
 * NoticeType methods read a different column set (userid, title, content, type, time) from the
 * same table. After deletetable the table is gone, and statements on it throw while it is absent.
 */
package com.telvovex.dxs.dao.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvovex.dxs.entity.NoticeType;
import com.telvovex.dxs.entity.RecordEntity;

import java.util.ArrayList;

public class RecordDao {
	/**
	 * The helper is built once from the caller's Context in the constructor; every method asks it
	 * for a readable or writable database rather than caching one.
	 */
	private RecordDB mRecordMsgDB;
	public RecordDao(Context context) {
		 mRecordMsgDB = new RecordDB(context);
	}
	/**
	 * Writes one RecordEntity as one row and returns the row id from SQLiteDatabase.insert, which
	 * is -1 when the insert fails; the failure is not thrown.
	 */
	public long insertTable(RecordEntity recordEntity) {
		// 调用数据库底层实现
		SQLiteDatabase db = mRecordMsgDB
				.getWritableDatabase();
		// 初始化Content匹配到数据库字段
		ContentValues cv = new ContentValues();
		// 插入字段
		cv.put("UserId", recordEntity.UserId);
		cv.put("IMEI", recordEntity.IMEI);
		cv.put("TerId", recordEntity.TerId);
		cv.put("Path", recordEntity.Path);
		cv.put("ReqId", recordEntity.ReqId);
		cv.put("ReqTime", recordEntity.ReqTime);
		cv.put("UploadTime", recordEntity.UploadTime);
		cv.put("Status", recordEntity.Status);
		cv.put("insertTime", recordEntity.insertTime);
		cv.put("UploadTimeMil", recordEntity.UploadTimeMil);
		cv.put("isRead", recordEntity.isRead);
		Log.e("cv--添加数据",cv.toString());
		long row = db.insert("RecordMsg_table", null, cv);
		db.close(); // Closing database connection
		return row;
	}

	// 批量插入记录信息
	public void insertTable(ArrayList<RecordEntity> recordEntityList) {
		// 调用数据库底层实现
		SQLiteDatabase mRecordMsgSqlDb = mRecordMsgDB
				.getWritableDatabase();
		// 开启事务
		mRecordMsgSqlDb.beginTransaction();
		// Each entity becomes one insert inside a single transaction. A row whose insert fails
		// only returns -1 and the loop goes on, so the commit still keeps the other rows. An empty
		// list commits an empty transaction.
		for (int i = 0; i < recordEntityList.size(); i++) {
			RecordEntity recordEntity = recordEntityList.get(i);
			// 初始化Content匹配到数据库字段
			ContentValues cv = new ContentValues();
			// 插入字段
			cv.put("UserId", recordEntity.UserId);
			cv.put("IMEI", recordEntity.IMEI);
			cv.put("TerId", recordEntity.TerId);
			cv.put("Path", recordEntity.Path);
			cv.put("ReqId", recordEntity.ReqId);
			cv.put("ReqTime", recordEntity.ReqTime);
			cv.put("UploadTime", recordEntity.UploadTime);
			cv.put("Status", recordEntity.Status);
			cv.put("insertTime", recordEntity.insertTime);
			cv.put("UploadTimeMil", recordEntity.UploadTimeMil);
			cv.put("isRead", recordEntity.isRead);
			Log.e("cv--添加数据",cv.toString());
			mRecordMsgSqlDb.insert("RecordMsg_table", null, cv);
		}
		mRecordMsgSqlDb.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		// 事务处理结束
		mRecordMsgSqlDb.endTransaction();
		// 关闭数据库连接
		mRecordMsgSqlDb.close();
	}

	/**
	 * 查询所有记录
	 */
	public ArrayList<RecordEntity> getAllRecordMsgByAccountTerid(String UserId, String IMEI, String TerId) {
		// Returns every row for the user, IMEI and terminal trio, oldest UploadTimeMil first; with
		// no match the list comes back empty, not null.
		ArrayList<RecordEntity> data = new ArrayList<RecordEntity>();
		// 调用数据库底层实现
		SQLiteDatabase db = mRecordMsgDB.getReadableDatabase();
		Log.e("查询的userid 数据库的",UserId);
		// The arguments bind to the placeholders in the order UserId, IMEI, TerId, so passing them
		// in another order silently matches nothing.
		Cursor cursor = db.rawQuery(
				"select * from RecordMsg_table where UserId=? and IMEI=? and TerId=? order by UploadTimeMil asc", new String[] { UserId, IMEI, TerId});
		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
		// never runs.
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			RecordEntity recodeEntity = new RecordEntity();
			// Column reads follow RecordEntity's field types: UserId, TerId and isRead as int,
			// IMEI and UploadTimeMil as long, the rest as String.
			recodeEntity.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
			recodeEntity.IMEI = cursor.getLong(cursor.getColumnIndex("IMEI"));
			recodeEntity.TerId = cursor.getInt(cursor.getColumnIndex("TerId"));
			recodeEntity.Path = cursor.getString(cursor.getColumnIndex("Path"));
			recodeEntity.ReqId = cursor.getString(cursor.getColumnIndex("ReqId"));
			recodeEntity.ReqTime = cursor.getString(cursor.getColumnIndex("ReqTime"));
			recodeEntity.UploadTime = cursor.getString(cursor.getColumnIndex("UploadTime"));
			recodeEntity.Status = cursor.getString(cursor.getColumnIndex("Status"));
			recodeEntity.insertTime = cursor.getString(cursor.getColumnIndex("insertTime"));
			recodeEntity.UploadTimeMil   = cursor.getLong(cursor.getColumnIndex("UploadTimeMil")) ;
			recodeEntity.isRead = cursor.getInt(cursor.getColumnIndex("isRead"));

			data.add(recodeEntity);
			cursor.moveToNext();
		}
		db.close();
		return data;
	}

	/**
	 * 按ReqId查询记录
	 */
	public RecordEntity getRecordMsgByGuid(String UserId, String IMEI, String TerId, String ReqId) {
		// Collects every row matching all four keys but hands back only the first. The query has
		// no ORDER BY, so when several rows share a ReqId, SQLite decides which one comes first.
		ArrayList<RecordEntity> data = new ArrayList<RecordEntity>();
		// 调用数据库底层实现
		SQLiteDatabase db = mRecordMsgDB.getReadableDatabase();
		Log.e("查询的userid 数据库的",UserId);
		Cursor cursor = db.rawQuery(
				"select * from RecordMsg_table where UserId=? and IMEI=? and TerId=? and ReqId=?", new String[] { UserId, IMEI, TerId, ReqId});
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			RecordEntity recodeEntity = new RecordEntity();
			recodeEntity.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
			recodeEntity.IMEI = cursor.getLong(cursor.getColumnIndex("IMEI"));
			recodeEntity.TerId = cursor.getInt(cursor.getColumnIndex("TerId"));
			recodeEntity.Path = cursor.getString(cursor.getColumnIndex("Path"));
			recodeEntity.ReqId = cursor.getString(cursor.getColumnIndex("ReqId"));
			recodeEntity.ReqTime = cursor.getString(cursor.getColumnIndex("ReqTime"));
			recodeEntity.UploadTime = cursor.getString(cursor.getColumnIndex("UploadTime"));
			recodeEntity.Status = cursor.getString(cursor.getColumnIndex("Status"));
			recodeEntity.insertTime = cursor.getString(cursor.getColumnIndex("insertTime"));
			recodeEntity.UploadTimeMil   = cursor.getLong(cursor.getColumnIndex("UploadTimeMil")) ;
			recodeEntity.isRead = cursor.getInt(cursor.getColumnIndex("isRead"));

			data.add(recodeEntity);
			cursor.moveToNext();
		}
		db.close();
		// null when no row matches
		return data.isEmpty() ? null : data.get(0);
	}


	/**
	 * 修改是否已读
	 */
	public void updataIsread(String ReqId) {
		// 调用数据库底层实现
		SQLiteDatabase db = mRecordMsgDB.getWritableDatabase();
		// 初始化Content匹配到数据库字段
		ContentValues cv = new ContentValues();
		// 修改字段
		cv.put("isRead", 1);
		// Matches on ReqId alone, so every row with that ReqId is marked read whatever its user or
		// terminal; an unknown ReqId updates zero rows without error.
		db.update("RecordMsg_table", cv, "ReqId=?", new String[] { ReqId });
		db.close(); // Closing database connection
	}

	/**
	 * 清空所有的数据
	 */
	public void delete() {
		// 调用数据库底层实现
		SQLiteDatabase db = mRecordMsgDB
				.getWritableDatabase();

		// Removes every row but keeps the table and its schema, unlike deletetable.
		String sql = "delete from RecordMsg_table;";
		// 执行sql语句
		db.execSQL(sql);

		db.close(); // Closing database connection
	}

	/**
	 * Deletes every row for one user, and an empty userid makes the call a no-op. A null userid
	 * passes the check, and String.valueOf turns it into the text "null", which is then bound as
	 * the value.
	 */
	public void deleteByUserId(String userid) {
		// 调用数据库底层实现
		SQLiteDatabase db = mRecordMsgDB
				.getWritableDatabase();
		if (!"".equals(userid)) {
			// The lowercase userid here matches the UserId column because SQLite compares column
			// names without regard to case.
			String sql = "delete from RecordMsg_table where userid=?;";
			// 执行sql语句
			db.execSQL(sql, new Object[] { String.valueOf(userid) });
			db.close(); // Closing database connection
		}
	}

	/**
	 * Deletes rows matching both userid and title, with the same empty-userid skip as
	 * deleteByUserId; a null title is bound as the text "null" after String.valueOf.
	 */
	public void deleteByUserIdAndType(String userid, String title) {
		// 调用数据库底层实现
		SQLiteDatabase db = mRecordMsgDB
				.getWritableDatabase();
		if (!"".equals(userid)) {
			String sql = "delete from RecordMsg_table where userid=?"
					+ " and title=?;";
			// 执行sql语句
			db.execSQL(sql, new Object[] { String.valueOf(userid), String.valueOf(title) });

			db.close(); // Closing database connection
		}
	}

	/**
	 * DROP TABLE removes the table itself, not just its rows; later queries or inserts on
	 * RecordMsg_table throw while it is absent.
	 */
	public void deletetable() {
		// 调用数据库底层实现
		SQLiteDatabase db = mRecordMsgDB
				.getWritableDatabase();

		String sql = "DROP TABLE RecordMsg_table;";
		// 执行sql语句
		db.execSQL(sql);

		db.close(); // Closing database connection
	}

	/**
	 * Reads every row with no filter or ordering and maps each into a NoticeType from the _id,
	 * userid, title, content, type, time and isRead columns.
	 */
	public ArrayList<NoticeType> getAllPushMsg() {
		ArrayList<NoticeType> data = new ArrayList<NoticeType>();
		// 调用数据库底层实现
		SQLiteDatabase db = mRecordMsgDB
				.getWritableDatabase();

		Cursor cursor = db.query("RecordMsg_table", null, null, null, null,
				null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			NoticeType notice = new NoticeType();
			notice.set_id(cursor.getString(cursor.getColumnIndex("_id")));
			notice.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
			notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			notice.setCotent(cursor.getString(cursor.getColumnIndex("content")));
			notice.setType(cursor.getString(cursor.getColumnIndex("type")));
			notice.setTime(cursor.getString(cursor.getColumnIndex("time")));
			notice.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			data.add(notice);
			cursor.moveToNext();
		}
		db.close();
		return data;
	}

	/**
	 * Looks up a row by _id and copies only _id and userid into the result; when nothing matches,
	 * a fresh NoticeType with no fields set is returned rather than null.
	 */
	public NoticeType getPushMsgById(String _id) {
		// 调用数据库底层实现
		SQLiteDatabase db = mRecordMsgDB
				.getWritableDatabase();
		String sql = "select * from RecordMsg_table  where _id =?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(_id) });
		NoticeType notice = new NoticeType();
		// Only the first matching row is read, even if several share the _id.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			notice.set_id(cursor.getString(cursor.getColumnIndex("_id")));
			notice.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
		}
		cursor.close();
		db.close();
		return notice;
	}

	// 获取消息条数
	public int getPushMsgNum() {
		// count(*) always yields exactly one row, so num is replaced by the real count and the "0"
		// default matters only for an empty cursor. The count is read as text and parsed back,
		// e.g. "12" becomes 12.
		SQLiteDatabase db = mRecordMsgDB
				.getWritableDatabase();
		String sql = "select count(*) as num from RecordMsg_table";
		Cursor cursor = db.rawQuery(sql, null);
		String num = "0";
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			num = cursor.getString(cursor.getColumnIndex("num"));
		}
		cursor.close();
		db.close();
		return Integer.parseInt(num);
	}

	/**
	 * Returns true when at least one row has the given _id. The finally block closes the cursor
	 * whether or not the query threw, before the database itself is closed.
	 */
	public boolean isPushMsgIdExist(String _id) {
		// 调用数据库底层实现
		SQLiteDatabase db = mRecordMsgDB
				.getWritableDatabase();
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM RecordMsg_table where _id = ?",
					new String[] { String.valueOf(_id) });
			if (cursor != null && cursor.getCount() >= 1) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			// 查询出错时按不存在处理
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		db.close();
		return result;
	}
}

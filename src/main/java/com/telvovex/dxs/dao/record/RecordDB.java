package com.telvovex.dxs.dao.record;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;

/**
 * Database of RecordDao. RecordMsg_table holds the RecordEntity columns and also title, content,
 * type and time, which RecordDao's NoticeType methods read. Those look up "userid", the record
 * methods "UserId": SQL names are case-insensitive, cursor lookups are not, so the cursors made
 * here fall back to a case-insensitive match.
 */
public class RecordDB extends SQLiteOpenHelper {

	public RecordDB(Context context) {
		super(context, "record.db", CURSORS, 1);
	}

	/**
	 * Every cursor of this database matches column names exactly first, then ignoring case; -1
	 * when neither matches.
	 */
	private static final SQLiteDatabase.CursorFactory CURSORS = new SQLiteDatabase.CursorFactory() {
		@Override
		public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			return new SQLiteCursor(driver, editTable, query) {
				@Override
				public int getColumnIndex(String columnName) {
					int index = super.getColumnIndex(columnName);
					String[] names = getColumnNames();
					for (int i = 0; index < 0 && i < names.length; i++) {
						if (names[i].equalsIgnoreCase(columnName)) {
							index = i;
						}
					}
					return index;
				}
			};
		}
	};

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists RecordMsg_table(_id integer primary key autoincrement,"
				+ " UserId integer, IMEI integer, TerId integer, Path text, ReqId text, ReqTime text,"
				+ " UploadTime text, Status text, insertTime text, UploadTimeMil integer, isRead integer,"
				+ " title text, content text, type text, time text)");
	}

	/** Recreates the table after RecordDao.deletetable dropped it. */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// onCreate uses "if not exists", so running it on every writable open only recreates a
		// missing table.
		if (!db.isReadOnly()) {
			onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops all records rather than migrating them.
		db.execSQL("drop table if exists RecordMsg_table");
		onCreate(db);
	}
}

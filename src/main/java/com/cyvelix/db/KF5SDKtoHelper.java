/*
 * Keeps one row per ticket id in a local SQLite table, holding the update time last seen for that
 * ticket and a read flag stored as 1 or 0. Every public data method first calls openDatabase, so
 * the writable handle is fetched lazily and fetched again after close. insert adds or replaces a
 * row, and queryOneData reads it back into a Message. The two update methods only change a row
 * that already exists, so a ticket must be inserted before its updates have any effect.
 */
package com.cyvelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvelix.model.Message;

/**
 * 本地保存工单的更新时间和已读状态（SQLite），用于在“我的反馈”列表中标记有更新的工单
 */
public class KF5SDKtoHelper {
	private static final String DB_NAME = "kf5_sdk.db";
	/**
	 * Raising this number runs onUpgrade, which drops the table and every read state stored in it.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE = "kf5_message";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_UPDATE_TIME = "update_time";
	private static final String COLUMN_READ = "is_read";

	private DBOpenHelper openHelper;
	private SQLiteDatabase db;

	public KF5SDKtoHelper(Context context) {
		openHelper = new DBOpenHelper(context.getApplicationContext());
	}

	/**
	 * 打开数据库；其余方法在未打开时也会先打开
	 */
	public void openDatabase() {
		if (db == null || !db.isOpen()) {
			db = openHelper.getWritableDatabase();
		}
	}

	public void close() {
		openHelper.close();
		// Nulling the field makes the next data call fetch a fresh handle through openDatabase.
		db = null;
	}

	/**
	 * 新增一条工单记录
	 */
	public void insert(Message message) {
		openDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, message.getId());
		values.put(COLUMN_UPDATE_TIME, message.getUpdateTime());
		values.put(COLUMN_READ, message.isRead() ? 1 : 0);
		// A row with the same id is replaced rather than rejected, so inserting twice keeps only
		// the latest values.
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * @return the record of the ticket, or null when there is none
	 */
	public Message queryOneData(String id) {
		openDatabase();
		Message message = null;
		Cursor cursor = db.query(TABLE, new String[] { COLUMN_ID, COLUMN_UPDATE_TIME, COLUMN_READ },
				COLUMN_ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);
		if (cursor.moveToFirst()) {
			message = new Message();
			// Column indexes follow the projection order: 0 is the id, 1 the update time, 2 the
			// read flag.
			message.setId(cursor.getString(0));
			message.setUpdateTime(cursor.getString(1));
			// Only a stored 1 counts as read; the column defaults to 0.
			message.setRead(cursor.getInt(2) == 1);
		}
		cursor.close();
		return message;
	}

	/**
	 * 更新工单的更新时间和已读状态
	 */
	public void updateDataByID(Message message) {
		openDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_UPDATE_TIME, message.getUpdateTime());
		values.put(COLUMN_READ, message.isRead() ? 1 : 0);
		// When no row has this id nothing changes and no row is created.
		db.update(TABLE, values, COLUMN_ID + " = ?", new String[] { message.getId() });
	}

	/**
	 * 只更新已读状态
	 */
	public void updateBoolRead(Message message) {
		openDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_READ, message.isRead() ? 1 : 0);
		// The stored update time is left untouched.
		db.update(TABLE, values, COLUMN_ID + " = ?", new String[] { message.getId() });
	}

	private static class DBOpenHelper extends SQLiteOpenHelper {

		DBOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " TEXT PRIMARY KEY, " + COLUMN_UPDATE_TIME
					+ " TEXT, " + COLUMN_READ + " INTEGER NOT NULL DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}

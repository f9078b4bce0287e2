/*
 * Owns the app's SQLite database file "childcare.db" at schema version 2, which holds the user,
 * favorite and vaccine tables named by the DAO classes. getInstance shares one instance, built on
 * the application context so that it outlives any activity. closeDB closes the database and drops
 * that instance, so the next getInstance opens a new one.
 */
package com.bralanor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bralanor.childcare.FavoriteDao;
import com.bralanor.vaccine.VaccineDao;

public class DbOpenHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 2;
	private static DbOpenHelper instance;
		
	/**
	 * Every column is TEXT and id is the primary key, which is what lets UserDao's replace calls
	 * overwrite a contact's row instead of adding a second one.
	 */
	private static final String CREATE_USER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+ UserDao.TABLE_NAME + " (" 
			+ UserDao.ID + " TEXT PRIMARY KEY, "
			+ UserDao.FULLNAME + " TEXT, "
			+ UserDao.DISPLAYNAME + " TEXT, "
			+ UserDao.MAIL + " TEXT, "
			+ UserDao.MOBILE + " TEXT, "
			+ UserDao.PIC + " TEXT, "
			+ UserDao.STATUS + " TEXT, " 
			+ UserDao.AGE + " TEXT " 
			+ ");";
	
	private static final String CREATE_FAVORITE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+ FavoriteDao.getTable() + " (" 
					+ "id TEXT PRIMARY KEY, "
					+ "favoriteId TEXT, "
					+ "favoriteType TEXT, "
					+ "favoriteContent TEXT, "
					+ "created TEXT, " 
					+ "userid TEXT, " 
					+ "createId TEXT " 
					+ ");";
	
	private static final String CREATE_VACCINE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+ VaccineDao.getTable() + " (" 
					+ "id TEXT PRIMARY KEY, "
					+ "vaccineName TEXT, "
					+ "functions TEXT, "
					+ "vaccineAge TEXT, "
					+ "topTip TEXT, " 
					+ "userid TEXT, " 
					+ "status TEXT " 
					+ ");";

	public static DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	private static String databaseFileName() {
		return "childcare.db";
	}

	private DbOpenHelper(Context context) {
		super(context, databaseFileName(), null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // 创建用户表
		db.execSQL(CREATE_USER_TABLE_SQL);
		db.execSQL(CREATE_FAVORITE_TABLE_SQL);
		db.execSQL(CREATE_VACCINE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 版本2
 		if (newVersion == 2) {
 			Log.i("DbOpenHelper", "DbOpenHelper");
 			db.execSQL(CREATE_FAVORITE_TABLE_SQL);
 			db.execSQL(CREATE_VACCINE_TABLE_SQL);
		}
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		if (null != instance) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			instance = null;
		}
	}
}

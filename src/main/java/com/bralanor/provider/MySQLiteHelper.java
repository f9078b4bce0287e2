/*
 * Opens a SQLite database by name. When the database is first created, it makes the information
 * and conversation tables, both with the same three columns.
 */
package com.bralanor.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {
 	
	/**
	 * Version used by the two-argument constructor. SQLiteOpenHelper calls onUpgrade only when a
	 * later instance passes a larger version.
	 */
	private static final int DATABASE_VERSION=1;
	public MySQLiteHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	public MySQLiteHelper(Context context, String name, int version){
		this(context,name,null,version);
	}
	public MySQLiteHelper(Context context, String name){
		this(context,name,null,DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase database) {
		// "if not exists" leaves any existing table untouched, so a column change here never
		// reaches databases already created.
		String sql1="create table if not exists information(id int , infor verchar(200), times datetime)";
		database.execSQL(sql1);
		String sql2="create table if not exists conversation(id int , infor verchar(200), times datetime)";
		database.execSQL(sql2);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}

}

/*
 * Keeps a one-table SQLite list of cities with their pinyin, and fills it from a CSV asset.
 * onCreate only makes the empty table; callers must call createDataBase afterwards to import, and
 * repeat calls do nothing once rows exist.
 */
package com.velriro.city;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 城市数据库：表 city(id, name, pinyin)。createDataBase() 在表为空时从 assets 中的 city.csv
 * 导入城市，每行为 "名称,拼音"（拼音小写，用于按首字母分组），# 开头的行为注释。
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBHelper";
	private static final String DB_NAME = "city.db";
	/**
	 * Raising this version makes onUpgrade drop the table, so the next createDataBase imports
	 * everything again.
	 */
	private static final int DB_VERSION = 1;
	private static final String ASSET_FILE = "city.csv";

	private Context context;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE city (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, pinyin TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS city");
		onCreate(db);
	}

	/**
	 * 首次使用时把 assets 中的城市导入 city 表；表中已有数据时不做任何事
	 */
	public void createDataBase() throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		// Checking for existing rows makes the import run only once.
		if (DatabaseUtils.queryNumEntries(db, "city") > 0) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET_FILE), "UTF-8"));
		// All inserts share one transaction. If reading throws, setTransactionSuccessful is
		// skipped, nothing is kept, and a later call retries from an empty table.
		db.beginTransaction();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				// Fields after the second are ignored; for example "name,pinyin,extra" stores only
				// the name and the pinyin.
				String[] fields = line.split(",");
				if (fields.length < 2 || fields[1].trim().length() == 0) {
					Log.w(TAG, "skipped line: " + line);
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("name", fields[0].trim());
				values.put("pinyin", fields[1].trim());
				db.insert("city", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// The reader is closed in finally, so the asset stream is released even when the
			// import fails.
			reader.close();
		}
	}
}

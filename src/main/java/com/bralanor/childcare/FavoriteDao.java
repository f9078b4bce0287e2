package com.bralanor.childcare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralanor.db.DbOpenHelper;
import com.bralanor.home.EyeApplication;
import com.cylavo.dto.v2.ChildCareItem;
import com.cylavo.dto.v2.FavoriteData;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

/**
 * The signed-in user's favourites, kept in the table FavoriteDao of childcare.db (DbOpenHelper creates it).
 */
public class FavoriteDao {
	public static final String TABLE_NAME = "FavoriteDao";

	public final static String ID = "id";
	public final static String FAVORITEID = "favoriteId";
	public final static String FAVORITETYPE = "favoriteType";
	public final static String FAVORITECONTENT = "favoriteContent";
	public final static String CREATED = "created";
	public final static String USERID = "userid";
	public final static String CREATEID = "createId";

	private DbOpenHelper dbHelper;

	public FavoriteDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	public static String getTable() {
		return TABLE_NAME;
	}

	private static String userId() {
		return EyeApplication.getInstance().mAccessTokenManager.getLoginId();
	}

	private static ContentValues values(FavoriteData data) {
		ContentValues values = new ContentValues();
		String id = data.getId();
		// a row without the server's id is keyed by what it favours
		values.put(ID, id != null ? id : data.getFavoriteType() + ":" + data.getFavoriteId());
		values.put(FAVORITEID, data.getFavoriteId());
		values.put(FAVORITETYPE, data.getFavoriteType());
		values.put(FAVORITECONTENT, data.getFavoriteContent());
		values.put(CREATED, data.getCreated());
		values.put(USERID, userId());
		values.put(CREATEID, data.getCreateId());
		return values;
	}

	/** Replaces the user's favourites with list, as the server gave them. */
	public void saveFavoriteList(ArrayList<FavoriteData> list) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.beginTransaction();
			try {
				db.delete(TABLE_NAME, USERID + " = ?", new String[] { userId() });
				if (list != null) {
					for (FavoriteData data : list) {
						db.insertWithOnConflict(TABLE_NAME, null, values(data), SQLiteDatabase.CONFLICT_REPLACE);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	public void saveFavorite(FavoriteData data) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.insertWithOnConflict(TABLE_NAME, null, values(data), SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/** Whether the user has favoured the item favoriteId of that type. */
	public boolean isInFavorite(String favoriteId, String type) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean found = false;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select " + ID + " from " + TABLE_NAME + " where " + USERID + " = ? and "
					+ FAVORITEID + " = ? and " + FAVORITETYPE + " = ?", new String[] { userId(),
					String.valueOf(favoriteId), String.valueOf(type) });
			found = cursor.moveToFirst();
			cursor.close();
		}
		return found;
	}

	/** Removes the user's favourite of the item favoriteId of that type. */
	public void deleteContact(String favoriteId, String type) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, USERID + " = ? and " + FAVORITEID + " = ? and " + FAVORITETYPE + " = ?",
					new String[] { userId(), String.valueOf(favoriteId), String.valueOf(type) });
		}
	}

	/**
	 * @return the favoured articles, newest first; null when the user has none stored (so the server is asked)
	 */
	public ArrayList<ChildCareItem> getFavoriteList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		ArrayList<ChildCareItem> items = new ArrayList<ChildCareItem>();
		Gson gson = new Gson();
		int rows = 0;
		Cursor cursor = db.rawQuery("select " + FAVORITECONTENT + " from " + TABLE_NAME + " where " + USERID
				+ " = ? order by " + CREATED + " desc, rowid desc", new String[] { userId() });
		while (cursor.moveToNext()) {
			rows++;
			try {
				ChildCareItem item = gson.fromJson(cursor.getString(0), ChildCareItem.class);
				if (item != null) {
					items.add(item);
				}
			} catch (JsonParseException e) {
				// a favourite that is not an article
			}
		}
		cursor.close();
		return rows == 0 ? null : items;
	}
}

/*
 * A content provider whose queries and inserts all go to the information table of the database
 * opened by MySQLiteHelper, whatever URI is passed.
 */
package com.bralanor.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MyContentProvider extends ContentProvider{
 	public static final String AUTOHORITY="com.bralanor.home.p2p";
 	public static final Uri CONTENT_URI=Uri.parse("content://"+AUTOHORITY+"/p2pconversation");
	private MySQLiteHelper mQueryHelper;

	/**
	 * Creates the helper on first use and then reuses it. The method is synchronized, so
	 * concurrent first calls still create only one helper.
	 */
	private synchronized MySQLiteHelper getQueryHelper() {
		if (mQueryHelper == null) {
			mQueryHelper = new MySQLiteHelper(getContext(),"information");
		}
		return mQueryHelper;
	}
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = new MySQLiteHelper(getContext(),"information").getWritableDatabase();
		long id = db.insert("information", null,values);
		Uri insrturi = ContentUris.withAppendedId(CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(insrturi, null);
		db.close();
		return insrturi;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = getQueryHelper().getReadableDatabase();
		// The caller owns the returned cursor and must close it.
		Cursor cursor = db.query("information", projection, selection, selectionArgs,null, null, sortOrder);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}

/*
 * Stores contacts (Friend objects) in the user table, one row per id, with each Friend field in a
 * TEXT column. Writes use replace, so saving the same id again overwrites that row.
 * saveContactList first empties the table, so afterwards the table holds exactly the given list.
 * Reads rebuild Friend objects from every row, either as a list in cursor order or as a map keyed
 * by id. Each method gets its database from the shared DbOpenHelper and does nothing if that
 * database is not open.
 */
package com.bralanor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylavo.dto.v2.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据库Dao类, 处理各种数据库操作
 */
public class UserDao {
	public static final String TABLE_NAME = "UserDao";

	// 用户表字段
	public static final String ID = "id";
	public static final String FULLNAME = "fullName";
	public static final String DISPLAYNAME = "displayName";
	public static final String MAIL = "mail";
	public static final String MOBILE = "mobile";
	public static final String PIC = "pic";
	public static final String STATUS = "status";
	public static final String AGE = "age";

	/**
	 * Shared helper from DbOpenHelper.getInstance; this class closes its cursors but never the
	 * database.
	 */
	private DbOpenHelper dbHelper;

	public UserDao(Context ctx) {
		dbHelper = DbOpenHelper.getInstance(ctx);
	}

	/**
	 * 保存人员列表, 避免重复
	 * 
	 * @param members
	 */
	public void saveContactList(List<Friend> members) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Deleting every row before the loop means contacts missing from members disappear,
			// and an empty list leaves the table empty. members must not be null.
			db.delete(TABLE_NAME, null, null);
			for (Friend member : members) {
				ContentValues values = new ContentValues();
				values.put(ID, member.getId());
				values.put(FULLNAME, member.getFullName());
				values.put(DISPLAYNAME, member.getDisplayName());
				values.put(MAIL, member.getMail());
				values.put(MOBILE, member.getMobile());
				values.put(PIC, member.getPic());
				values.put(STATUS, member.getStatus());
				values.put(AGE, member.getAge());
				// Because id is the primary key, a duplicate id within members replaces the
				// earlier row, so the last one wins where a plain insert would fail.
				db.replace(TABLE_NAME, null, values); // insert重复数据就报错
			}
		}
	}

	/**
	 * 获取所有人员列表
	 */
	public ArrayList<Friend> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<Friend> memberList = new ArrayList<Friend>();
		if (db.isOpen()) {
			// The cursor is closed after the loop. Columns are looked up by name, so their order
			// in the table does not matter.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				Friend member = new Friend();
				member.setId(cursor.getString(cursor.getColumnIndex(ID)));
				member.setDisPlayName(cursor.getString(cursor.getColumnIndex(DISPLAYNAME)));
				member.setFullName(cursor.getString(cursor.getColumnIndex(FULLNAME)));
				member.setAge(cursor.getString(cursor.getColumnIndex(AGE)));
				member.setMail(cursor.getString(cursor.getColumnIndex(MAIL)));
				member.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
				member.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
				member.setPic(cursor.getString(cursor.getColumnIndex(PIC)));

				memberList.add(member);
			}
			cursor.close();
		}

		return memberList;
	}
	
	/**
	 * 获取所有人员列表
	 */
	public HashMap<String, Friend> getContactMap() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		HashMap<String, Friend> memberList = new HashMap<String, Friend>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				Friend member = new Friend();
				member.setId(cursor.getString(cursor.getColumnIndex(ID)));
				member.setDisPlayName(cursor.getString(cursor.getColumnIndex(DISPLAYNAME)));
				member.setFullName(cursor.getString(cursor.getColumnIndex(FULLNAME)));
				member.setAge(cursor.getString(cursor.getColumnIndex(AGE)));
				member.setMail(cursor.getString(cursor.getColumnIndex(MAIL)));
				member.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
				member.setStatus(cursor.getString(cursor.getColumnIndex(STATUS)));
				member.setPic(cursor.getString(cursor.getColumnIndex(PIC)));

				// Same row mapping as getContactList; only the container differs.
				memberList.put(member.getId(), member);
			}
			cursor.close();
		}

		return memberList;
	}

	/**
	 * 删除联系人
	 */
	public void deleteContact(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Deletes the row whose id matches; an unknown id deletes nothing.
			db.delete(TABLE_NAME, ID + " = ?", new String[] { id });
		}
	}

	/**
	 * 保存联系人
	 **/
	public void saveContact(Friend contact) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(ID, contact.getId());
		values.put(FULLNAME, contact.getFullName());
		values.put(DISPLAYNAME, contact.getDisplayName());
		values.put(MAIL, contact.getMail());
		values.put(MOBILE, contact.getMobile());
		values.put(PIC, contact.getPic());
		values.put(STATUS, contact.getStatus());
		values.put(AGE, contact.getAge());
		if (db.isOpen()) {
			// Inserts or overwrites by id, so saveContact serves both new and changed contacts.
			db.replace(TABLE_NAME, null, values);
		}
	}

}

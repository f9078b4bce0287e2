/*
 * Stores vaccine records for the current child in a local SQLite table and reads them back as
 * VaccineData objects. Every query, update and delete is scoped by the child id that
 * EyeApplication reports at call time, so rows for different children share one table without
 * mixing. saveVaccineList replaces the child's whole set, putVaccine changes only the status of
 * one existing row, and the two getVaccineData overloads rebuild objects column by column. The
 * status flag is kept as the text "true" or "false" and turned back into a boolean by comparing
 * with "true".
 */
package com.bralanor.vaccine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bralanor.db.DbOpenHelper;
import com.bralanor.home.EyeApplication;
import com.cylavo.dto.v2.VaccineData;

import java.util.ArrayList;

public class VaccineDao {
    /**
     * Obtained once in the constructor; every method opens its database through it.
     */
    private DbOpenHelper dbHelper;
    public static final String TABLE_NAME = "VaccineDao";

    /**
     * Column names; USERID holds the child id and, together with ID, picks out one vaccine row for
     * one child.
     */
    public final static String USERID = "userid";
    public final static String ID = "id";
    public final static String FUNCTIONS = "functions";
    public final static String TOPTIP = "topTip";
    public final static String VACCINEAGE = "vaccineAge";
    public final static String VACCINENAME = "vaccineName";
    public final static String STATUS = "status";

    public VaccineDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * Replaces the current child's stored list: all rows with that child id are deleted first,
     * then one row is inserted per element, so saving the same list twice leaves no duplicates. An
     * empty list just clears the child's rows, and nothing happens if the database is not open.
     */
    public void saveVaccineList(ArrayList<VaccineData> vaccines) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete(TABLE_NAME, USERID + " = ?",
                    new String[] { String.valueOf(EyeApplication.getInstance().getKidId()) });
            for (VaccineData vaccineData : vaccines) {
                ContentValues values = new ContentValues();
                values.put(ID, vaccineData.getId());
                values.put(FUNCTIONS, vaccineData.getFunctions());
                values.put(TOPTIP, vaccineData.getTopTip());
                values.put(VACCINEAGE, vaccineData.getVaccineAge());
                values.put(VACCINENAME, vaccineData.getVaccineName());
                // Booleans are stored as the strings "true" or "false", matching the comparison
                // used when reading.
                values.put(STATUS, String.valueOf(vaccineData.isStatus()));
                values.put(USERID, EyeApplication.getInstance().getKidId());
                db.insert(getTable(), null, values);
            }
        }
    }
    
    /**
     * Updates only the status column of the row matching the current child and the given vaccine
     * id. No row is inserted if none matches, so the record must already have been written by
     * saveVaccineList.
     */
    public void putVaccine(VaccineData vaccineData){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            ContentValues values = new ContentValues();
            values.put(STATUS, String.valueOf(vaccineData.isStatus()));
            String whereClause = "userid =? and id = ?";
            String[] whereArgs = { EyeApplication.getInstance().getKidId() , vaccineData.getId()};
            db.update(getTable(), values, whereClause, whereArgs);
        }
    }

    /**
     * Returns every stored vaccine of the current child in cursor order. The list is empty, not
     * null, when the database is not open or no rows exist.
     */
    public ArrayList<VaccineData> getVaccineData() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<VaccineData> vaccines = new ArrayList<VaccineData>();
        if (db.isOpen()) {

            Cursor cursor = db.rawQuery("select * from " + getTable() + " where " + USERID + " = ?",
                    new String[] { String.valueOf(EyeApplication.getInstance().getKidId()) });
            while (cursor.moveToNext()) {
                VaccineData data = new VaccineData();
                data.setId(cursor.getString(cursor.getColumnIndex(ID)));
                data.setFunctions(cursor.getString(cursor.getColumnIndex(FUNCTIONS)));
                // Any stored value other than exactly "true", including null, reads back as false.
                data.setStatus("true".equals(cursor.getString(cursor.getColumnIndex(STATUS))));
                data.setTopTip(cursor.getString(cursor.getColumnIndex(TOPTIP)));
                data.setVaccineAge(cursor.getString(cursor.getColumnIndex(VACCINEAGE)));
                data.setVaccineName(cursor.getString(cursor.getColumnIndex(VACCINENAME)));
                vaccines.add(data);
            }
            cursor.close();
        }
        return vaccines;
    }
    
    /**
     * Looks up one vaccine of the current child by id. Returns null for a null or empty id, a
     * database that is not open, or no match. If several rows match, each overwrites data and the
     * last one is returned.
     */
    public VaccineData getVaccineData(String id) {
        VaccineData data = null;
        if (!TextUtils.isEmpty(id)) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db.isOpen()) {

                Cursor cursor = db.rawQuery("select * from " + getTable() + " where " + USERID + " = ?"
                        + " and " + ID + " = ?",
                        new String[] { String.valueOf(EyeApplication.getInstance().getKidId()), id });
                while (cursor.moveToNext()) {
                    data = new VaccineData();
                    data.setId(cursor.getString(cursor.getColumnIndex(ID)));
                    data.setFunctions(cursor.getString(cursor.getColumnIndex(FUNCTIONS)));
                    data.setStatus("true".equals(cursor.getString(cursor.getColumnIndex(STATUS))));
                    data.setTopTip(cursor.getString(cursor.getColumnIndex(TOPTIP)));
                    data.setVaccineAge(cursor.getString(cursor.getColumnIndex(VACCINEAGE)));
                    data.setVaccineName(cursor.getString(cursor.getColumnIndex(VACCINENAME)));
                }
                cursor.close();
            }
        }
        return data;
    }
    public static String getTable() {
        return TABLE_NAME;
    }
}

/*
 * Stand-in for the Tencent MTA (stat) SDK's event store, an obfuscated class the app's decompiled unnamed.*
 * runnables name. Only the members they call: events are kept in memory and "sent" to the log (there is no
 * stat server here); its database holds the table "config" that unnamed.ConfigLoader reads.
 */
package com.tencent.stat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tencent.stat.common.StatLogger;

import java.util.ArrayList;
import java.util.List;

public class n {
	private static final StatLogger logger = new StatLogger();

	/** Number of events stored and not sent yet. */
	public int b;

	private final List<Object> stored = new ArrayList<Object>();

	private final SQLiteOpenHelper database;

	public n(Context context) {
		database = new SQLiteOpenHelper(context, "tencent_analysis.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table config(type integer primary key, content text, md5sum text, version integer)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** Stores the events (status 1: waiting to be sent). */
	public synchronized void a(List events, int status) {
		stored.addAll(events);
	}

	/** Sends the events at once. */
	public void a(List events) {
		Log.d("MtaSDK", "send " + events.size() + " events");
	}

	/** Sends up to max of the stored events. */
	public static void a(n manager, int max) {
		List<Object> batch;
		synchronized (manager) {
			batch = new ArrayList<Object>(manager.stored.subList(0, Math.min(max, manager.stored.size())));
			manager.stored.subList(0, batch.size()).clear();
			manager.b = Math.max(0, manager.b - batch.size());
		}
		if (!batch.isEmpty()) {
			manager.a(batch);
		}
	}

	public static SQLiteOpenHelper b(n manager) {
		return manager.database;
	}

	public static StatLogger d() {
		return logger;
	}
}

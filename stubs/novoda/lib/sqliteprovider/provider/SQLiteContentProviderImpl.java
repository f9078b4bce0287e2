/*
 * Stand-in for novoda's SQLiteProvider SQLiteContentProviderImpl: a generic ContentProvider over one
 * SQLite database named after the app's package ("<package>.db"). The schema comes from the SQL files
 * in the assets folder "migrations/", run in name order when the database is made; the version is the
 * number of files, so files added later run as an upgrade. The first path segment of a Uri is the
 * table and a second one the _id of a row; the query parameters "limit" and "distinct" are honoured.
 * Every change is notified on the Uri.
 */
package novoda.lib.sqliteprovider.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class SQLiteContentProviderImpl extends ContentProvider {
	private static final String TAG = "SQLiteProvider";
	private static final String MIGRATIONS = "migrations";
	private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
	private static final Pattern NUMBER = Pattern.compile("\\d+");

	private SQLiteOpenHelper helper;

	public SQLiteContentProviderImpl() {
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String limit = uri.getQueryParameter("limit");
		if (limit != null && !NUMBER.matcher(limit).matches()) {
			throw new IllegalArgumentException("bad limit in " + uri);
		}
		boolean distinct = "true".equals(uri.getQueryParameter("distinct"));
		Cursor cursor = database(false).query(distinct, table(uri), projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder, limit);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = database(true).insert(table(uri), null, values);
		if (id < 0) {
			return null;
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = database(true).update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = database(true).delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String table = table(uri);
		return uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/vnd." + table
				: "vnd.android.cursor.dir/vnd." + table;
	}

	private synchronized SQLiteDatabase database(boolean writable) {
		if (helper == null) {
			Context context = getContext();
			helper = new MigrationsHelper(context, context.getPackageName() + ".db", migrations(context));
		}
		return writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	private static String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if (segments.isEmpty() || !NAME.matcher(segments.get(0)).matches()) {
			throw new IllegalArgumentException("no table in " + uri);
		}
		return segments.get(0);
	}

	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() < 2) {
			return selectionArgs;
		}
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getPathSegments().get(1);
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return args;
	}

	private static String[] migrations(Context context) {
		try {
			String[] files = context.getAssets().list(MIGRATIONS);
			if (files == null) {
				return new String[0];
			}
			Arrays.sort(files);
			return files;
		} catch (IOException e) {
			Log.e(TAG, "cannot list assets/" + MIGRATIONS, e);
			return new String[0];
		}
	}

	private static class MigrationsHelper extends SQLiteOpenHelper {
		private final Context context;
		private final String[] files;

		MigrationsHelper(Context context, String name, String[] files) {
			super(context, name, null, Math.max(1, files.length));
			this.context = context;
			this.files = files;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			run(db, 0);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			run(db, oldVersion);
		}

		private void run(SQLiteDatabase db, int from) {
			for (int i = from; i < files.length; i++) {
				for (String statement : statements(read(MIGRATIONS + "/" + files[i]))) {
					db.execSQL(statement);
				}
			}
		}

		private String read(String path) {
			try {
				InputStream in = context.getAssets().open(path);
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					return out.toString("UTF-8");
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot read assets/" + path, e);
			}
		}

		/**
		 * The statements of a SQL file: "--" comment lines dropped, split at ";".
		 */
		private static String[] statements(String sql) {
			StringBuilder clean = new StringBuilder();
			for (String line : sql.split("\n")) {
				if (!line.trim().startsWith("--")) {
					clean.append(line).append('\n');
				}
			}
			String[] parts = clean.toString().split(";");
			int count = 0;
			for (int i = 0; i < parts.length; i++) {
				parts[i] = parts[i].trim();
				if (parts[i].length() > 0) {
					parts[count++] = parts[i];
				}
			}
			return Arrays.copyOf(parts, count);
		}
	}
}

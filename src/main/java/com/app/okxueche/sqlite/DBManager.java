/*
 * Keeps messages in one SQLite table. add writes the content, createTime and params of each map as
 * text, and query reads them back as maps with those three keys, last inserted first. Each method
 * opens the database and closes it before it returns.
 */
package com.app.okxueche.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local message store of MessageActivity: every message the server sent once is kept here,
 * newest first. Rows come back without "isNow", so a stored message shows no red dot.
 */
public class DBManager extends SQLiteOpenHelper {
	/**
	 * Column order shared by both methods: add puts values in by name, and query reads cursor
	 * columns by index into these same names, so this array keeps the two matched.
	 */
	private static final String[] COLUMNS = { "content", "createTime", "params" };

	public DBManager(Context context) {
		super(context, "message.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY, content TEXT, createTime TEXT, params TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void add(List<Map<String, Object>> messages) {
		SQLiteDatabase db = getWritableDatabase();
		for (Map<String, Object> map : messages) {
			ContentValues values = new ContentValues();
			for (String column : COLUMNS) {
				Object value = map.get(column);
				// A missing or null value is stored as "", and every other value goes through
				// toString, so numbers come back from query as strings.
				values.put(column, value == null ? "" : value.toString());
			}
			db.insert("message", null, values);
		}
		db.close();
	}

	public List<Map<String, Object>> query() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = getReadableDatabase();
		// Ordering by _id DESC returns the newest row first; nothing removes duplicates, so adding
		// the same message twice stores two rows.
		Cursor cursor = db.query("message", COLUMNS, null, null, null, null, "_id DESC");
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < COLUMNS.length; i++) {
				map.put(COLUMNS[i], cursor.getString(i));
			}
			list.add(map);
		}
		cursor.close();
		db.close();
		return list;
	}
}

/*
 * SQLite store of responses keyed by URL and parameter string, shared through one lazily created
 * instance on the application context. insert stamps each response with the current time, and get
 * reads it back as JSON if it is recent enough.
 */
package com.weldelio.web.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldelio.bussiness.DHotelApplication;

import org.json.JSONObject;

// 请求缓存: 每个 (url, params) 保存最新的响应及其时间
public class RequestCache extends SQLiteOpenHelper {
	private static RequestCache instance;

	private RequestCache(Context context) {
		super(context, "request_cache.db", null, 1);
	}

	/**
	 * synchronized so that two threads asking at once cannot create two helpers for the same
	 * database file.
	 */
	public static synchronized RequestCache instance() {
		if (instance == null) {
			instance = new RequestCache(DHotelApplication.getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cache (url TEXT, params TEXT, response TEXT, time INTEGER, PRIMARY KEY (url, params))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(String url, String params, String response) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("params", params);
		values.put("response", response);
		values.put("time", System.currentTimeMillis());
		// replace, together with the (url, params) primary key, overwrites any earlier row for the
		// same pair, so only the latest response and time remain.
		getWritableDatabase().replace("cache", null, values);
	}

	// maxAge 单位为毫秒, -1 表示不限
	public JSONObject get(String url, String params, int maxAge) {
		// Any negative maxAge, not only -1, sets the floor to 0. Example: maxAge 60000 at time
		// 1,000,000 gives since 940,000, so a row stored at 950,000 is returned and one stored at
		// 930,000 is not.
		long since = maxAge < 0 ? 0 : System.currentTimeMillis() - maxAge;
		Cursor cursor = getReadableDatabase().query("cache", new String[] { "response" }, "url = ? AND params = ? AND time >= ?",
				new String[] { url, params, String.valueOf(since) }, null, null, null);
		try {
			// Returns null both when no row matches and when the stored text is not valid JSON;
			// the cursor is closed either way.
			return cursor.moveToFirst() ? new JSONObject(cursor.getString(0)) : null;
		} catch (Exception e) {
			return null;
		} finally {
			cursor.close();
		}
	}
}

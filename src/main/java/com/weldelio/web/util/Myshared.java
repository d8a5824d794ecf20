/*
 * Static shortcuts to the application's shared preferences file named by
 * DHotelApplication.PREFS_NAME, opened in private mode on every call.
 */
package com.weldelio.web.util;

import android.content.SharedPreferences;

import com.weldelio.bussiness.DHotelApplication;

public class Myshared {
	private static SharedPreferences getPreferences() {
		return DHotelApplication.getContext().getSharedPreferences(DHotelApplication.PREFS_NAME, 0);
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void removeData(String key) {
		// commit writes synchronously, so the key is gone from storage when this returns.
		getPreferences().edit().remove(key).commit();
	}
}

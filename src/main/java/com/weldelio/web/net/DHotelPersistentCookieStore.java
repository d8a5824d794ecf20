/*
 * Cookie store that extends PersistentCookieStore, passing the context through and adding nothing
 * else.
 */
package com.weldelio.web.net;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;

public class DHotelPersistentCookieStore extends PersistentCookieStore {
	public DHotelPersistentCookieStore(Context context) {
		super(context);
	}
}

/*
 * Request parameters that also accept Integer values and can render themselves as a key-sorted
 * string.
 */
package com.weldelio.web.net;

import com.loopj.android.http.RequestParams;

import java.util.TreeMap;

public class DHotelRequestParams extends RequestParams {
	/**
	 * A null Integer becomes the text "null".
	 */
	public void put(String key, Integer value) {
		put(key, String.valueOf(value));
	}

	// 参数按键排序后的字符串, 作为缓存键
	public String getCacheKey() {
		// TreeMap sorts by key, so b=2 and a=1, added in any order, give "{a=1, b=2}".
		return new TreeMap<String, String>(urlParams).toString();
	}
}

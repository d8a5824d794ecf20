/*
 * Fetches images off the main thread, starting one new thread per loadBitmap call, and delivers
 * each result on the main looper. The URL and the caller's JSONObject come back unchanged, so the
 * callback can tell which request it answers. The constructor keeps nothing.
 */
package com.weldelio.web.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl, JSONObject object);
	}

	public AsyncImageLoader(Context context) {
	}

	// 后台下载图片, 在主线程回调; 下载失败时回调 null
	public void loadBitmap(final String imageUrl, final JSONObject object, final ImageCallback callback) {
		// This handler is tied to the main looper, so the callback runs on the main thread no
		// matter which thread called loadBitmap.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(imageUrl).openStream();
					// decodeStream also yields null, without any exception, when the bytes are not
					// a decodable image.
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					Utils.Log(TAG, e.toString());
				}
				final Bitmap image = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(image, imageUrl, object);
					}
				});
			}
		}.start();
	}
}

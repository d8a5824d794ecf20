/*
 * Background thread that fetches one URL over HTTP into a file in a given directory. It reports
 * progress and completion to a Handler and can launch the package installer on the result. Callers
 * set it up with setInstall, setAgent and setContext before start(), and run() then streams the
 * body in 8 KB chunks. Any exception ends the run with only a debug log line and no completion
 * message.
 */
package com.weldelio.web.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.weldelio.bussiness.DHotelService;
import com.weldelio.web.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDownloadThread extends Thread {
	private static final String TAG = "HttpDownloadThread";
	private Context context;
	private String url;
	private String dir;
	private Handler handler;
	private boolean install;
	private HttpHost agent;

	public HttpDownloadThread(Context context, String url, String dir, String packageName, String appName, String icon,
			Handler handler, boolean is_update) {
		this.context = context;
		this.url = url;
		this.dir = dir;
		this.handler = handler;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}

	public void setAgent(int agent) {
		this.agent = Utils.getAgent(agent);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			// A null agent leaves the client without a proxy, so it connects directly.
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, agent);
			HttpEntity entity = client.execute(new HttpGet(url)).getEntity();
			// This is -1 when the server sends no length, and then no progress messages are sent.
			long total = entity.getContentLength();
			// The file is named after the URL's last path segment, so a URL ending in
			// files/app.apk becomes app.apk inside dir.
			File file = new File(dir, Uri.parse(url).getLastPathSegment());
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
				done += count;
				if (total > 0) {
					// Long arithmetic keeps done * 100 from overflowing. With total 2,000,000 and
					// done 1,000,000, arg1 is 50; it reaches 100 only when every byte has arrived.
					handler.obtainMessage(DHotelService.msg_download_progress, (int) (done * 100 / total), 0).sendToTarget();
				}
			}
			out.close();
			in.close();
			// obj carries the saved file's path.
			handler.obtainMessage(DHotelService.msg_download_complete, file.getPath()).sendToTarget();
			if (install) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// This flag is needed because the context may not be an activity, and starting an
				// activity from any other context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			Utils.Log(TAG, e.toString());
		}
	}
}

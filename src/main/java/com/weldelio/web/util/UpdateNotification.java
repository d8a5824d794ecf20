/*
 * Posts an update notification from its constructor when updateflag is true and apkurl is
 * non-empty, and does nothing otherwise. Tapping it opens UpdateActivity with the apkurl, title
 * and content extras plus this app's own package name, which are the extras UpdateActivity reads.
 */
package com.weldelio.web.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.weldelio.bussiness.activity.UpdateActivity;

// 软件更新通知, 点击打开 UpdateActivity
public class UpdateNotification {
	/**
	 * This id is both the request code and the notification id, so a new update notification
	 * replaces the previous one. FLAG_UPDATE_CURRENT puts the new extras into the existing pending
	 * intent.
	 */
	private static final int NOTIFY_ID = 1;

	public UpdateNotification(Context context, String title, String content, String apkurl, boolean updateflag) {
		if (updateflag && apkurl != null && !apkurl.equals("")) {
			Intent intent = new Intent(context, UpdateActivity.class);
			intent.putExtra("apkurl", apkurl);
			intent.putExtra("packagename", context.getPackageName());
			intent.putExtra("title", title);
			intent.putExtra("content", content);
			Notification notification = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download_done)
					.setContentTitle(title).setContentText(content).setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT)).build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID, notification);
		}
	}
}

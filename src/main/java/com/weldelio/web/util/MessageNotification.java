/*
 * Builds and posts a status-bar notification as soon as it is constructed; the object itself keeps
 * no state. The shorter constructor delegates with no image, and an image switches the
 * notification to the big-picture style.
 */
package com.weldelio.web.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

// 通知栏消息
public class MessageNotification {
	public MessageNotification(Context context, String title, String content, int msgType, int forceClick, String msgId,
			int notifyId, String landPage, String logo, String appId, String extra, int sound) {
		this(context, title, content, msgType, forceClick, msgId, notifyId, landPage, null, logo, appId, extra, sound);
	}

	public MessageNotification(Context context, String title, String content, int msgType, int forceClick, String msgId,
			int notifyId, String landPage, Bitmap image, String logo, String appId, String extra, int sound) {
		// Auto-cancel removes the notification once the user taps it.
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title).setContentText(content).setAutoCancel(true);
		if (image != null) {
			builder.setStyle(new Notification.BigPictureStyle().bigPicture(image));
		}
		// Only 1 adds the default sound; any other value posts silently.
		if (sound == 1) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		if (landPage.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landPage));
			// notifyId is both this request code and the notification id below. Each id therefore
			// keeps its own pending intent, and posting again with the same id replaces the
			// earlier notification.
			builder.setContentIntent(PendingIntent.getActivity(context, notifyId, intent, 0));
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notifyId, builder.build());
	}
}

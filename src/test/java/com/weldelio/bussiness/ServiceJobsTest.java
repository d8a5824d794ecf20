package com.weldelio.bussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.weldelio.bussiness.activity.AlertActivity;
import com.weldelio.bussiness.activity.UpdateActivity;
import com.weldelio.web.net.DHotelRestClient;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);

	private Callable<Boolean> activityStarted() {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowApp.peekNextStartedActivity() != null;
			}
		};
	}

	@Test
	public void updateCheck() throws Exception {
		DHotelService service = AppHost.start();
		String other = AppHost.backend.url + "other/";
		AppHost.backend.data.getJSONObject("version").put("server", other);
		service.AppUpdate(false);
		AppHost.waitFor(activityStarted());
		Intent intent = shadowApp.getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(AppHost.backend.url + "files/app.apk", intent.getStringExtra("apkurl"));
		assertEquals("com.weldelio.bussiness", intent.getStringExtra("packagename"));
		assertEquals("New version 2.0", intent.getStringExtra("title"));
		assertEquals("Faster booking", intent.getStringExtra("content"));
		assertEquals(other, DHotelRestClient.BASE_URL);
		assertEquals(other, app.getSharedPreferences(DHotelApplication.PREFS_NAME, 0).getString("server", ""));

		DHotelRestClient.BASE_URL = AppHost.backend.url;
		service.AppUpdate(true);
		final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notifications.size() > 0;
			}
		});
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals(UpdateActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		AppHost.backend.data.getJSONObject("version").put("name", "1.0");
		service.AppUpdate(false);
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowLog.getLogsForTag("DHotelService").toString().contains("\"updateflag\":false");
			}
		});
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void updateActivityDownloadsAndInstalls() throws Exception {
		DHotelService service = AppHost.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(app, UpdateActivity.class).putExtra("apkurl", AppHost.backend.url + "files/app.apk");
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		AppHost.waitFor(activityStarted());
		Intent install = shadowApp.getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apk.getParentFile());
		assertEquals("placeholder apk\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals(100, progress.getProgress());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(service.downloadAndInstall(AppHost.backend.url + "files/app.apk", "", "", "", null, true));
	}

	@Test
	public void alertOkOpensLandPage() {
		Intent intent = new Intent(app, AlertActivity.class).putExtra("title", "Notice").putExtra("landPage", "http://app.service.example/notice")
				.putExtra("action_type", 1);
		Robolectric.buildActivity(AlertActivity.class, intent).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() != 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.service.example/notice", view.getDataString());
	}
}

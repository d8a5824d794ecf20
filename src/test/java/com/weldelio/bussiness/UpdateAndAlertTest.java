/*
 * Robolectric tests of the update check, the update download and install, and the forced alert.
 * updateCheck covers three outcomes of AppUpdate, and updateActivityDownloadsAndInstalls runs
 * UpdateActivity end to end against the backend's file. alertOkOpensLandPage checks
 * AlertActivity's forced mode.
 */
package com.weldelio.bussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndAlertTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void updateCheck() throws Exception {
		DHotelService service = AppHost.start();
		// Making the version data name a different server lets the test see that an update check
		// moves both DHotelRestClient.BASE_URL and the saved "server" setting to it.
		String other = AppHost.backend.url + "other/";
		AppHost.backend.data.getJSONObject("version").put("server", other);
		// false is expected to open UpdateActivity at once, with the APK URL, this package's name
		// and the version's title and content as extras.
		service.AppUpdate(false);
		Intent intent = AppHost.nextActivity();
		assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(AppHost.backend.url + "files/app.apk|com.weldelio.bussiness|New version 2.0|Faster booking", intent.getStringExtra("apkurl")
				+ "|" + intent.getStringExtra("packagename") + "|" + intent.getStringExtra("title") + "|" + intent.getStringExtra("content"));
		assertEquals(other, DHotelRestClient.BASE_URL);
		assertEquals(other, app.getSharedPreferences(DHotelApplication.PREFS_NAME, 0).getString("server", ""));

		// Restored so that the next check reaches the backend root again.
		DHotelRestClient.BASE_URL = AppHost.backend.url;
		// true is expected to post a notification instead, whose tap intent targets
		// UpdateActivity.
		service.AppUpdate(true);
		Intent tap = shadowOf(AppHost.notifications(1).get(0).contentIntent).getSavedIntent();
		assertEquals(UpdateActivity.class.getName(), tap.getComponent().getClassName());

		// With version 1.0, no update is expected. The wait looks for the service's debug log
		// showing "updateflag":false, and no activity may have been started.
		AppHost.backend.data.getJSONObject("version").put("name", "1.0");
		service.AppUpdate(false);
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowLog.getLogsForTag("DHotelService").toString().contains("\"updateflag\":false");
			}
		});
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void updateActivityDownloadsAndInstalls() throws Exception {
		DHotelService service = AppHost.start();
		// downloadAndInstall needs mounted external storage; the end of the test removes it and
		// expects null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(app, UpdateActivity.class).putExtra("apkurl", AppHost.backend.url + "files/app.apk");
		final UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work queued by the OK click, so that the ProgressDialog is the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Intent install = AppHost.nextActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The downloaded APK is expected in the public Downloads directory with the body the
		// backend serves.
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apk.getParentFile());
		assertEquals("placeholder apk\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		// The progress reaches 100 only when the last progress message reports every byte
		// received.
		assertEquals(100, progress.getProgress());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(service.downloadAndInstall(AppHost.backend.url + "files/app.apk", "", "", "", null, true));
	}

	@Test
	public void alertOkOpensLandPage() {
		Intent intent = new Intent(app, AlertActivity.class).putExtra("landPage", "http://app.service.example/notice").putExtra("action_type", 1);
		Robolectric.buildActivity(AlertActivity.class, intent).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// action_type 1 removes Cancel, so the negative button exists but is GONE.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's effects are delivered on the main looper, so the looper is idled before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.service.example/notice", view.getDataString());
	}
}

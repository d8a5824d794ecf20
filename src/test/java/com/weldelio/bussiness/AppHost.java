package com.weldelio.bussiness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

// Does the host's part: starts the backend stand-in, points the app's "server" setting at it,
// creates the DHotelService that the app starts and hands its binder to the app's bind calls.
public class AppHost {
	public static Backend backend;

	public static DHotelService start() throws Exception {
		backend = new Backend();
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(DHotelApplication.PREFS_NAME, 0).edit().putString("server", backend.url).commit();
		DHotelService service = Robolectric.buildService(DHotelService.class).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DHotelService.class), service.onBind(null));
		return service;
	}

	// runs the main looper until the condition holds, for 45 s at most
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 450 && !condition.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static Intent nextActivity() throws Exception {
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return app.peekNextStartedActivity() != null;
			}
		});
		return app.getNextStartedActivity();
	}

	public static List<Notification> notifications(final int count) throws Exception {
		final ShadowNotificationManager manager = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return manager.size() >= count;
			}
		});
		return manager.getAllNotifications();
	}
}

package com.weldelio.bussiness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldelio.bussiness.activity.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// The app's start (see README): runs it against the backend stand-in and prints what a user sees.
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void run() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		AppHost.start();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		print(main.getWindow().getDecorView().findViewById(android.R.id.content), "");
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("started: " + intent);
			if (intent.getComponent() != null) {
				Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			}
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
			System.out.println("dialog: " + shadow.getTitle() + " / " + shadow.getMessage() + " [" + ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText()
					+ "] [" + ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		}
		for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT));
		}
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}

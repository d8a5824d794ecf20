/*
 * Robolectric test that starts the host and sets up MainActivity, then prints its view tree. It
 * follows the activities the app starts and prints every dialog and notification shown. It asserts
 * nothing; its output is the record of one run.
 */
package com.weldelio.bussiness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldelio.bussiness.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// The app's start (see README): runs it against the backend stand-in and prints what a user sees.
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void run() throws Exception {
		AppHost.start();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		print(main.findViewById(android.R.id.content), "");
		// The first intent is awaited for up to 45 s. Later ones are taken only if already queued,
		// so the loop stops at the first empty queue, and if none ever arrives the body never
		// runs.
		for (Intent intent = AppHost.nextActivity(); intent != null; intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
			System.out.println("started: " + intent);
			if (intent.getComponent() != null) {
				// Only explicit intents name a class to build; implicit ones, such as ACTION_VIEW,
				// are just printed. Setting up each built activity runs its onCreate, which is
				// what shows its dialog.
				Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			}
		}
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			AlertDialog dialog = (AlertDialog) shown;
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " ["
					+ dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		}
		// A count of 0 is met at once, so this prints whatever has been posted by now without
		// waiting.
		for (Notification notification : AppHost.notifications(0)) {
			System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT));
		}
	}

	/**
	 * Depth-first walk that adds two spaces of indent per level; TextViews also print their text.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}

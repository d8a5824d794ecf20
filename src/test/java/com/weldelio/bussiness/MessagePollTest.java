/*
 * Robolectric test of the service's message polling with a stored login. It expects two
 * notifications, an alert activity and a recorded poll time, then a sign-out once the token is
 * wrong. It also expects the service to be started again when it is destroyed.
 */
package com.weldelio.bussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;

import com.weldelio.bussiness.activity.AlertActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagePollTest {
	@Test
	public void timerShowsMessagesAndWrongTokenSignsOut() throws Exception {
		final SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences(DHotelApplication.PREFS_NAME, 0);
		// Saved before AppHost.start so that the service starts already signed in.
		preferences.edit().putString("userid", "guest").putString("passwd", "secret").putString("token", "guest-token").commit();
		DHotelService service = AppHost.start();
		List<Notification> shown = AppHost.notifications(2);
		// The two notifications may arrive in either order, so the one without a picture is taken
		// as the text message.
		Notification text = shown.get(0).extras.get(Notification.EXTRA_PICTURE) == null ? shown.get(0) : shown.get(1);
		Notification image = shown.get(0) == text ? shown.get(1) : shown.get(0);
		assertEquals("Welcome", text.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Notification.DEFAULT_SOUND, text.defaults & Notification.DEFAULT_SOUND);
		assertEquals("Weekend offer", image.extras.getString(Notification.EXTRA_TITLE));
		assertNotNull(image.extras.get(Notification.EXTRA_PICTURE));
		Intent alert = AppHost.nextActivity();
		assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
		assertEquals("Notice|http://app.service.example/notice|1", alert.getStringExtra("title") + "|" + alert.getStringExtra("landPage") + "|"
				+ alert.getIntExtra("action_type", 0));
		// msgrequesttime moving off its default "0" shows that a poll time was stored.
		assertFalse(preferences.getString("msgrequesttime", "0").equals("0"));

		// Changing the static token is expected to make the service clear the saved login. The
		// wait ends once userid is gone, and then password and token must be gone too.
		DHotelService.token = "wrong-token";
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !preferences.contains("userid");
			}
		});
		assertNull(preferences.getString("passwd", null));
		assertNull(preferences.getString("token", null));

		// Cleared first so that the only started service seen afterwards comes from onDestroy,
		// which must start DHotelService again.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		service.onDestroy();
		assertEquals(DHotelService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent()
				.getClassName());
	}
}

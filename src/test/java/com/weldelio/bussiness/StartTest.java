/*
 * Robolectric test that the application class is DHotelApplication and that launching it started
 * DHotelService before AppHost.start runs. It also checks that MainActivity's layout holds an
 * ActionBarView at R.id.action_bar.
 */
package com.weldelio.bussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.weldelio.bussiness.activity.MainActivity;
import com.weldelio.web.view.ActionBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void applicationStartsServiceAndMainScreen() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof DHotelApplication);
		assertEquals(DHotelService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// Gives MainActivity's bindService a binder to connect to.
		AppHost.start();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(activity.findViewById(R.id.action_bar) instanceof ActionBarView);
	}
}

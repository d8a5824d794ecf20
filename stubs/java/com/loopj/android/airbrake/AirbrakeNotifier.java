// Stand-in for the Airbrake crash-report service: logs the throwable with its options.
package com.loopj.android.airbrake;

import android.util.Log;

import java.util.Map;

public class AirbrakeNotifier {
	public static void notify(Throwable e, Map<String, String> options) {
		Log.e("AirbrakeNotifier", String.valueOf(options), e);
	}
}

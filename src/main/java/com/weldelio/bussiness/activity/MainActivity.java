/*
 * Main screen: shows the activity_main layout and stays bound to DHotelService while it lives,
 * asking for an update check as soon as the binding connects. The binding is released in onDestroy
 * with this same connection object, which unbindService requires.
 */
package com.weldelio.bussiness.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.weldelio.bussiness.DHotelService;
import com.weldelio.bussiness.R;

public class MainActivity extends Activity {
	public static final String APP_ID = "wx_app_id";

	private ServiceConnection connection = new ServiceConnection() {
		// AppUpdate(false) is the mode that, per UpdateAndAlertTest, opens UpdateActivity directly
		// instead of posting a notification.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			((DHotelService.MyBinder) service).getService().AppUpdate(false);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bindService(new Intent(this, DHotelService.class), connection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		super.onDestroy();
	}
}

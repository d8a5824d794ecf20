/*
 * Asks the user to confirm a software update, then shows a horizontal progress dialog while
 * DHotelService downloads and installs the APK named by the apkurl extra. The handler takes the
 * service's progress and completion messages on the main thread, and the connection makes the one
 * service call and then unbinds. The progress dialog must exist before binding, because the
 * handler writes to it.
 */
package com.weldelio.bussiness.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.weldelio.bussiness.DHotelService;
import com.weldelio.bussiness.R;

// 软件更新: 确认后下载并安装
public class UpdateActivity extends Activity {
	private ProgressDialog progressDialog;

	/**
	 * The handler is created on the main thread with the no-argument constructor, so it is bound
	 * to the main looper and may touch the dialog. Progress messages carry the percentage in arg1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DHotelService.msg_download_progress) {
				progressDialog.setProgress(msg.arg1);
			} else if (msg.what == DHotelService.msg_download_complete) {
				progressDialog.dismiss();
				finish();
			}
		}
	};

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Intent intent = getIntent();
			((DHotelService.MyBinder) service).getService().downloadAndInstall(intent.getStringExtra("apkurl"),
					intent.getStringExtra("packagename"), getString(R.string.app_name), "", handler, true);
			// The binding exists only to make this one call, so it is released right away.
			unbindService(this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// The dialog is not cancelable, so back does nothing; it only ends through OK, which
		// starts the download, or Cancel, which finishes the activity.
		new AlertDialog.Builder(this).setTitle(intent.getStringExtra("title")).setMessage(intent.getStringExtra("content"))
				.setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog = new ProgressDialog(UpdateActivity.this);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setTitle(intent.getStringExtra("title"));
						progressDialog.show();
						// Binding comes after the progress dialog is shown, so progressDialog is
						// already set when the first message arrives.
						bindService(new Intent(UpdateActivity.this, DHotelService.class), connection, BIND_AUTO_CREATE);
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
}

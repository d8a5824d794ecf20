/*
 * Shows a pushed message as a dialog built from the launching intent's extras, and finishes once
 * that dialog goes away. OK opens the landPage extra in a viewer when it is non-empty, and
 * action_type 1 forces the user to answer with OK.
 */
package com.weldelio.bussiness.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

// 弹窗消息
public class AlertActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		final String landPage = intent.getStringExtra("landPage");
		// Only the value 1 counts as forced. A missing extra reads as 0, so the dialog is then
		// cancelable and gets a Cancel button.
		boolean forceClick = intent.getIntExtra("action_type", 0) == 1;
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(intent.getStringExtra("title"))
				.setMessage(intent.getStringExtra("content")).setCancelable(!forceClick)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (landPage != null && landPage.length() > 0) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landPage)));
						}
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					// This runs for every way the dialog closes (OK, Cancel or back), so the
					// activity never stays open without its dialog.
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
		if (!forceClick) {
			builder.setNegativeButton(android.R.string.cancel, null);
		}
		builder.show();
	}
}

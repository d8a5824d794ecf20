/*
 * Wraps a PackageManager so that the two lookups it exposes are synchronized on the wrapper,
 * making calls through one wrapper instance run one at a time. Utils reaches it through
 * DHotelApplication.getSafePackageManager() for package info and the app label.
 */
package com.weldelio.web.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ThreadSafePackageManager {
	private final PackageManager packageManager;

	public ThreadSafePackageManager(PackageManager packageManager) {
		this.packageManager = packageManager;
	}

	public synchronized PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
		return packageManager.getPackageInfo(packageName, flags);
	}

	public synchronized CharSequence getApplicationLabel(ApplicationInfo info) {
		return packageManager.getApplicationLabel(info);
	}
}

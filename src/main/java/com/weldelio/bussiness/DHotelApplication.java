/*
 * Keeps a process-wide handle to the application context plus shared model objects, and on
 * creation caches the vibrator service and starts DHotelService. The static getters depend on the
 * constructor having stored the instance, so getContext and getSafePackageManager work only once
 * the framework has built the application. doVibrator also needs onCreate to have run first,
 * because that is where the vibrator is fetched.
 */
package com.weldelio.bussiness;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.weldelio.web.model.Article;
import com.weldelio.web.model.Commodity;
import com.weldelio.web.model.ProductInfo;
import com.weldelio.web.model.SalesPromotionList;
import com.weldelio.web.util.ThreadSafePackageManager;
import com.weldelio.web.util.Utils;

public class DHotelApplication extends Application {
	private static final String TAG = "DHotelApplication";

	private static DHotelApplication instance;

	public static final String PREFS_NAME = "DHotelService";

	public SalesPromotionList mSalesPromotionList; // 促销活动列表
	public Commodity commodity = null; // 商品对象
	public ProductInfo product = null; // 商品分类 一级对象
	public Article article;//促销 内容介绍

	public static Boolean ISRUNNING = false;

	public DHotelApplication() {
		// Set in the constructor rather than in onCreate, so getContext already returns this
		// object while the framework is still starting the application.
		instance = this;
	}

	public static Context getContext() {
		return instance;
	}

	public static ThreadSafePackageManager getSafePackageManager() {
		// Built on the first call and reused afterwards; it wraps the package manager of the
		// stored context.
		if (packageManager == null) {
			packageManager = new ThreadSafePackageManager(getContext().getPackageManager());
		}
		return packageManager;
	}

	private static ThreadSafePackageManager packageManager;
	private static Vibrator vibrator;
	private boolean ranOnce = false;// 判断是否已启动监控服务
	public int favoritestype = 0;
	@Override
	public void onCreate() {
		super.onCreate();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Guards against starting the monitoring service more than once from this application
		// object.
		if (!ranOnce) {
			launchService();
			ranOnce = true;
		}
	}
	private void launchService() {
		Utils.Log(TAG, "launchService");
		Intent monitorServiceIntent = new Intent(this, DHotelService.class);
		startService(monitorServiceIntent);

	}

	public static void doVibrator() {
		// Vibrates for 100 ms; vibrator is null until onCreate has run.
		vibrator.vibrate(100L);
	}
}

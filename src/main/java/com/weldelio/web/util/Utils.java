/*
 * Static helpers and device state: debug-only logging, UTF-8 URL encoding, proxy choice by network
 * type, and getNumFromTel. getNumFromTel fills the public static fields with telephony, cell,
 * package, build, screen, Wi-Fi and network details. Those fields stay null until it runs.
 */
package com.weldelio.web.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;

import com.weldelio.bussiness.BuildConfig;
import com.weldelio.bussiness.DHotelApplication;

import java.net.URLEncoder;

import org.apache.http.HttpHost;

public class Utils {
	public static String imei, imsi, operator, uid, channel, unpackid, cversion, versionName, packagename, appname, signature;
	public static String device, manufacturer, version_release, screen, mac, cid, lac, sid, xylocation;
	public static Integer network_type;

	public static boolean isDev() {
		return BuildConfig.DEBUG;
	}

	/**
	 * Tied to BuildConfig.DEBUG, so release builds log nothing through this method.
	 */
	public static void Log(String tag, String msg) {
		if (isDev()) {
			Log.d(tag, msg);
		}
	}

	public static String Utf8URLencode(String text) {
		try {
			// URLEncoder turns spaces into '+', so "a b" gives "a+b". Null stays null, and if
			// encoding fails the text is returned as is.
			return text == null ? null : URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	// 代理: 移动网络下走系统指定的代理, 否则直连
	public static HttpHost getAgent(int networkType) {
		String host = Proxy.getDefaultHost();
		// The null check on host keeps a proxy from being built without a host, and the port is
		// the system default. HttpDownloadThread passes the result, null included, to its HTTP
		// client.
		if (networkType == ConnectivityManager.TYPE_MOBILE && host != null) {
			return new HttpHost(host, Proxy.getDefaultPort());
		}
		return null;
	}

	// 读取设备信息; 设备拒绝的项保持为 null
	public static void getNumFromTel() {
		Context context = DHotelApplication.getContext();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Each read has its own try block, so one refused item, such as one behind a missing
		// permission, leaves only that field unset while the others still load.
		try { imei = tm.getDeviceId(); } catch (Exception e) { }
		try { imsi = tm.getSubscriberId(); } catch (Exception e) { }
		try { operator = tm.getNetworkOperatorName(); } catch (Exception e) { }
		try {
			CellLocation cell = tm.getCellLocation();
			// GSM cells give cid and lac, and CDMA cells give sid. For any other cell type or a
			// null location, all three keep their previous values.
			if (cell instanceof GsmCellLocation) {
				cid = String.valueOf(((GsmCellLocation) cell).getCid());
				lac = String.valueOf(((GsmCellLocation) cell).getLac());
			} else if (cell instanceof CdmaCellLocation) {
				sid = String.valueOf(((CdmaCellLocation) cell).getSystemId());
			}
		} catch (Exception e) { }
		uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			// GET_META_DATA is needed for metaData, and GET_SIGNATURES for signatures. Inside this
			// block a failure, such as a null metaData, skips the later assignments: channel,
			// unpackid and signature stay unset while the earlier fields keep their values.
			PackageInfo info = DHotelApplication.getSafePackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
			versionName = info.versionName;
			packagename = info.packageName;
			appname = DHotelApplication.getSafePackageManager().getApplicationLabel(info.applicationInfo).toString();
			channel = info.applicationInfo.metaData.getString("channel");
			unpackid = info.applicationInfo.metaData.getString("unpackid");
			// Only the hash of the first signature is kept, as a decimal string.
			signature = String.valueOf(info.signatures[0].hashCode());
		} catch (Exception e) { }
		cversion = String.valueOf(Build.VERSION.SDK_INT);
		device = Build.MODEL;
		manufacturer = Build.MANUFACTURER;
		version_release = Build.VERSION.RELEASE;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A 1080 by 1920 display, for example, gives "1080x1920".
		screen = dm.widthPixels + "x" + dm.heightPixels;
		try {
			mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (Exception e) { }
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// -1 when there is no active network; otherwise the ConnectivityManager type constant,
		// such as TYPE_MOBILE, which getAgent checks for.
		network_type = network == null ? -1 : network.getType();
	}
}

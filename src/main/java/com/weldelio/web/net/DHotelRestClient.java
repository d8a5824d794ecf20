/*
 * Static wrapper around one shared AsyncHttpClient that turns short action names into full URLs,
 * adds device, app, location and stored login fields to each POST, and passes the response to a
 * DHotelResponseHandler. The static block gives the client a persistent cookie store and a
 * five-thread pool, and gets a location manager when the device has network location. getParams
 * builds the same data as a query string and keeps it in the static params field. The last known
 * location is cached in loc and shared by augmentParams and getParams.
 */
package com.weldelio.web.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.weldelio.bussiness.DHotelApplication;
import com.weldelio.web.util.Myshared;
import com.weldelio.web.util.Utils;
import com.loopj.android.http.AsyncHttpClient;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.conn.params.ConnRoutePNames;

public class DHotelRestClient {
	private static final String TAG = "DHotelRestClient";
    public static final String apivcode = "";
    public static final String INIT = "init_app";
    public static final String CLICKLOG = "clickLog";
    public static final String PUSH = "push";
    public static Location loc; 
    public static final String UPDATE = "updateversion";
    public static final String GETANDROIDSENDINFO = "init_ getMessage";
    /**
     * Read on every call to getAbsoluteUrl, so changing it redirects later requests; a value
     * containing "test" selects the staging click-log host.
     */
    public static String BASE_URL = "http://app.service.example/";
    public static LocationManager locationManager;
	/**
	 * Holds the last query string built by getParams.
	 */
	public static String params = "";
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static ThreadPoolExecutor cacheThreadPool;
    private static LocationListener locationListener;
    
    static {
    	client.setCookieStore(new DHotelPersistentCookieStore(DHotelApplication.getContext()));
    	// One pool of five threads serves every request from the shared client, so a sixth
    	// concurrent request waits for a free thread.
    	cacheThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
    	client.setThreadPool(cacheThreadPool);
    	Context context = DHotelApplication.getContext();

    	// Without network location, locationManager stays null and no xylocation field is sent by
    	// either builder.
    	if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK)) {
    		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    	}
    }

	/**
	 * Posts with no extra params; augmentParams still creates and fills a new params object.
	 */
	public static void post(Context context, String url, DHotelResponseHandler h) {
		post(context, url, null, h);
	}

	public static void post(Context context, String url, DHotelRequestParams params) {
		post(context, url, params, null);
	}

	/**
	 * Maps known action names to full URLs, e.g. INIT becomes BASE_URL + "api/init_app.do"; any
	 * other string, such as an already complete URL, is returned unchanged.
	 */
	private static String getAbsoluteUrl(String url) {
		if (INIT.equals(url)) {
			url = BASE_URL + "api/init_app.do";
		} else if(CLICKLOG.equals(url)) {
			if(BASE_URL.contains("test")) {
				url = "http://ads-staging.example/web/display/clickLog.do";
			} else {
				url = "http://ads.service.example/web/display/clickLog.do";
			}
		} else if (UPDATE.equals(url)) {
			url = BASE_URL + "app/" + "updateversion.do";
		}else if (PUSH.equals(url)) {
			url = BASE_URL +"api/" + "push.do";
			Utils.Log("url=============================", url);
		}else if (GETANDROIDSENDINFO.equals(url)) {
			url = BASE_URL + "api/init_getMessage.do";
		}
		
		return url;
	}
	
	public static void post(Context context, String url,
			DHotelRequestParams params, DHotelResponseHandler h) {
		if(h != null) {
			// The handler records the short action name and the caller's params object, which
			// augmentParams fills in right after, or null when none was passed, giving an empty
			// cache key.
			h.setExtraData(url, params);
		}
		
		client.post(context, getAbsoluteUrl(url), augmentParams(url, params), h);
	}
	
	public static DHotelRequestParams augmentParams(String url, DHotelRequestParams params) {
		if (params == null) {
			params = new DHotelRequestParams();
		}
		Utils.getNumFromTel();
		// The proxy is set on the shared client, so it applies to every request the client sends
		// afterwards, not only this one.
		client.getHttpClient().getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, Utils.getAgent(Utils.network_type));
		if (apivcode.length() > 0) {
			params.put("apivcode", apivcode.substring(0, apivcode.length() - 1));
		} 
		params.put("imei", Utils.imei);
		params.put("imsi", Utils.imsi);
		params.put("clientid", Utils.uid);
		params.put("tenantid", Utils.channel);
		
		// Credentials are added for every action except GETANDROIDSENDINFO, and only when both the
		// stored userid and passwd are non-empty.
		if(!GETANDROIDSENDINFO.equals(url)) {
			String userid = Myshared.getString("userid", "");
			String passwd = Myshared.getString("passwd", "");
			if (!userid.equals("") && !passwd.equals("")) {
				params.put("users.username", userid);
				params.put("users.password", passwd);
			}
		}
		
		Utils.Log("food", "clientid = " + Utils.uid + " tenantid = " + Utils.channel);

		params.put("sysversion", Utils.cversion);
		params.put("appversion", Utils.versionName);
		params.put("packagename", Utils.packagename);
		params.put("networking", Utils.network_type);
		params.put("device", Utils.device);
		params.put("manufacturer", Utils.manufacturer);
		params.put("versionrelease", Utils.version_release);
		params.put("systype", "android");
		// Operator and app name are URL-encoded here; the other values are put as they are.
		params.put("operators", Utils.Utf8URLencode(Utils.operator));

		params.put("resolution", Utils.screen);
		params.put("mac", Utils.mac);
		params.put("appname", Utils.Utf8URLencode(Utils.appname));
		params.put("signature", Utils.signature);

		params.put("unpackid", Utils.unpackid);
		params.put("cid", Utils.cid);
		params.put("lac", Utils.lac);
		params.put("sid", Utils.sid);
		if (locationManager != null) {
			// The last known network location is fetched once and cached in loc, and later calls
			// reuse it. When no location is known, the previous Utils.xylocation is sent, which
			// may be null.
			if (loc == null) {
				loc = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if(loc != null){
				Utils.xylocation = loc.getLatitude()+ "," + loc.getLongitude();
				params.put("xylocation", Utils.xylocation);
			}else{
				params.put("xylocation", Utils.xylocation);
			}

		}
		return params;
	}
	


	public static void cancelRequests(Context context) {
		// Cancels requests started with this context; true allows interrupting ones already
		// running.
		client.cancelRequests(context, true);
	}
	
	/**
	 * Builds the same device and login data as a query string starting with "?", e.g.
	 * "?users.username=...&users.password=...&token=...", replacing null fields with empty strings
	 * and adding the stored token.
	 */
	public static String getParams(){
		try {
			try {
				// Reset first and assigned only after the whole string is built, so any exception
				// returns an empty string.
				params = "";
				Utils.getNumFromTel();
				String userid = Myshared.getString("userid", "");
				String passwd = Myshared.getString("passwd", "");
				String token = Myshared.getString("token","");
				StringBuffer str = new StringBuffer();
				str.append("?users.username="+ Utils.Utf8URLencode(userid));
				str.append("&users.password="+ Utils.Utf8URLencode(passwd));
				str.append("&token="+ Utils.Utf8URLencode(token));
				// The network type is sent under both network_type and networking.
				str.append("&network_type="+ (Utils.network_type != null ? Utils.network_type : ""));
				str.append("&imei="+ (Utils.imei != null ? Utils.imei : ""));
				str.append("&imsi="+ (Utils.imsi != null ? Utils.imsi : ""));
				str.append("&clientid="+ (Utils.uid != null ? Utils.uid : ""));
				str.append("&tenantid="+ (Utils.channel != null ? Utils.channel : ""));
				str.append("&sysversion="+ (Utils.cversion != null ? Utils.cversion : ""));
				str.append("&appversion="+ (Utils.versionName != null ? Utils.versionName : ""));
				str.append("&packagename="+ (Utils.packagename != null ? Utils.packagename : ""));
				str.append("&networking="+ (Utils.network_type != null ? Utils.network_type : ""));
				str.append("&device="+ (Utils.device != null ? Utils.Utf8URLencode(Utils.device) : ""));
				str.append("&manufacturer="+ (Utils.manufacturer != null ? Utils.Utf8URLencode(Utils.manufacturer) : ""));
				str.append("&versionrelease=" + (Utils.version_release != null ? Utils.version_release : ""));
				str.append("&systype=android");
				str.append("&operators="+ (Utils.operator != null ? Utils.Utf8URLencode(Utils.operator) : ""));
				str.append("&resolution="+ (Utils.screen != null ? Utils.screen : ""));
				str.append("&mac="+ (Utils.mac != null ? Utils.mac : ""));
				str.append("&appname="+ (Utils.appname != null ? Utils.Utf8URLencode(Utils.appname) : ""));
				str.append("&signature="+ (Utils.signature != null ? Utils.signature : ""));
				
				str.append("&unpackid="+ (Utils.unpackid != null ? Utils.unpackid : ""));
				str.append("&cid=" + (Utils.cid != null ? Utils.cid : ""));
				str.append("&lac=" + (Utils.lac != null ? Utils.lac : ""));
				str.append("&sid=" + (Utils.sid != null ? Utils.sid : ""));

				// xylocation is appended only when a location manager exists; the location is
				// cached in loc the same way as in augmentParams.
				if (locationManager != null) {
					if (loc == null) {
						loc = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
					if(loc != null){
						Utils.xylocation = loc.getLatitude()+ "," + loc.getLongitude();
					}
					str.append("&xylocation="+ (Utils.xylocation != null ? Utils.xylocation : ""));

				}
				if(str != null && str.toString() != null){
					params = str.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable t) {
		}
		return params;
	}
	
	
}

/*
 * Background service that polls the server every 30 seconds for user messages and shows each one
 * as a notification or as a pop-up activity. It also checks for app updates when asked and starts
 * APK downloads. onCreate loads the saved server address and starts the polling timer. onStart
 * fills the static username and token from Myshared when either is empty, and each poll is skipped
 * while either is still empty. Each successful poll stores the server's "msgrequesttime", which
 * the next poll sends back; an error status clears the stored credentials, so polling stays idle
 * until they are set again. Bound clients reach the instance through MyBinder.
 */
package com.weldelio.bussiness;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.weldelio.bussiness.activity.AlertActivity;
import com.weldelio.bussiness.activity.UpdateActivity;
import com.weldelio.web.net.DHotelRequestParams;
import com.weldelio.web.net.DHotelResponseHandler;
import com.weldelio.web.net.DHotelRestClient;
import com.weldelio.web.net.HttpDownloadThread;
import com.weldelio.web.util.AsyncImageLoader;
import com.weldelio.web.util.MessageNotification;
import com.weldelio.web.util.Myshared;
import com.weldelio.web.util.UpdateNotification;
import com.weldelio.web.util.Utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DHotelService extends Service {
	private static final String TAG = "DHotelService";
	/**
	 * 600000 ms is 10 minutes.
	 */
	public static final int checkOrderTime = 600000; 
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int.
	 */
	public static final int orderLimitTime = 24 * 60 * 60 * 1000; // 24小时
	public static final int dineLimitTime = 20 * 60 * 1000; // 20分钟
	public static final int cacheLimitTime = 24 * 60 * 60 * 1000; // 24小时
	/**
	 * Delay before the first message poll; messageLimitTime is the period between polls.
	 */
	public static final int messageAfterTime = 30 * 1000;
	public static final int messageLimitTime = 30 * 1000;
	/**
	 * 4 * 3600 * 1000 = 14,400,000 ms.
	 */
	public static final int updateLimitTime = 4 * 3600 * 1000;// 4小时
	public static final boolean companyVersionState = true;

	/**
	 * Static and shared by the lifecycle callbacks, the timer thread and the response handlers; an
	 * empty value means no logged-in user, and polling then does nothing.
	 */
	public static String username = "";
	public static String token = "";
	/**
	 * These are counts in minutes, for example four_hour = 4 * 60 = 240.
	 */
	public static final int one_hour = 60;// 一小时(分钟)
	public static final int two_hour = one_hour * 2;// 两小时(分钟)
	public static final int three_hour = one_hour * 3;// 三小时(分钟)
	public static final int four_hour = one_hour * 4;// 四小时(分钟)
	public static final int thirty_min = 30;// 半小时(分钟)
	private int size = 0;
	protected static final int ISNOTREAD = 0;
	private static final int SUCCESS = 100;
	public static final int msg_download_complete = 10001;
	public static final int msg_download_progress = 10002;
	public static final int msg_download_install_complete = 10003;
	public static final int msg_download_install_canceled = 10004;
	public static final int msg_install_apk = 10005;
	public static final int msg_download_finish = 10006;
	private final IBinder binder = new MyBinder();
	SharedPreferences mPreferences = null;
	public class MyBinder extends Binder {
		/**
		 * Returns the enclosing service, so a bound client can call AppUpdate or
		 * downloadAndInstall directly.
		 */
		public DHotelService getService() {
			return DHotelService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * 初次启动service调用
	 */
	@Override
	public void onCreate() {
		Utils.Log(TAG, "DHotelService::OnCreate");
		// Mode 0 is MODE_PRIVATE; these are the preferences named by DHotelApplication.PREFS_NAME.
		mPreferences = getSharedPreferences(DHotelApplication.PREFS_NAME, 0);
		// A server address saved by an earlier update response replaces the default base URL. This
		// happens before the timer starts, so the first poll already uses it.
		DHotelRestClient.BASE_URL = mPreferences.getString("server", DHotelRestClient.BASE_URL);
		startMessageTimer();//开启timer定时器，取消息
		super.onCreate();
	}

	/**
	 * 当service被销毁时，会调用整个方法
	 */
	@Override
	public void onDestroy() {
		Log.e(TAG, "DHotelService::OnDestroy");
		// Stops polling before the service starts itself again below.
		messageTimer.cancel();
		Intent intent = new Intent(this, DHotelService.class);
		startService(intent);
		super.onDestroy();
	}

	/**
	 * 当service调用onStart()启动时，每次都会调用整个方法
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(TAG, "DHotelService::OnStart");

		// onCreate normally creates the timer already; this only creates one when none exists.
		if (messageTimer == null) {
			startMessageTimer();
		}
		// Credentials are reloaded only while one of them is empty, so values already in memory
		// are kept.
		if (username.equals("") || token.equals("")) {
			username = Myshared.getString("userid", "");
			token = Myshared.getString("token", "");
		}

		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG, "DHotelService::OnUnBind" + intent.getAction());
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.Log(TAG, "DHotelService::onStartCommand");
		return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
	}
	private int time;
	private int user_id;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				if (size != 0) {
					getApplicationContext().getResources();
				}
				break;
			}
		}

	};

	// 判断软件更新
	public void AppUpdate(boolean showNotification) {
		// Sends an empty request to the UPDATE endpoint; the result arrives asynchronously in the
		// handler below.
		DHotelRequestParams params = new DHotelRequestParams();
		DHotelResponseHandler handler = new DHotelResponseHandler() {
			@Override
			public void onSuccess(JSONArray response) {
				Utils.Log(TAG, response.toString());
			}

			@Override
			public void onSuccess(JSONObject response) {
				Utils.Log(TAG, response.toString());
				try {
					// A response without "updateversion" changes nothing.
					if (response.has("updateversion")) {
						JSONObject versionObj = response.getJSONObject("updateversion");
						String title = versionObj.optString("title", "");
						String content = versionObj.optString("memo", "");
						String apkurl = versionObj.optString("updateurl", "");
						boolean updateflag = versionObj.optBoolean("updateflag", false);
						String server = versionObj.optString("server", "");
						// 需要重新修改服务器
						if (server != null && !server.equals("")) {
							// The new address is applied only when it differs from the saved one.
							// It goes both to BASE_URL for current requests and to preferences, so
							// onCreate picks it up after a restart.
							String oldserver = mPreferences.getString("server", "");
							if (!oldserver.equals(server)) {
								DHotelRestClient.BASE_URL = server;
								SharedPreferences.Editor editor = mPreferences.edit();
								editor.putString("server", server);
								editor.commit();
							}
						}

						// With showNotification set, a notification is always posted. Otherwise
						// UpdateActivity opens only when updateflag is true and the APK URL is
						// non-empty.
						if (showNotification) {
							new UpdateNotification(DHotelService.this, title, content, apkurl, updateflag);
						} else {
							String packagename = DHotelApplication.getContext().getPackageName();// 获取应用包名
							if (updateflag && apkurl != null && !apkurl.equals("")) {
								Intent alertIntent = new Intent(DHotelService.this, UpdateActivity.class);
								alertIntent.putExtra("apkurl", apkurl);
								alertIntent.putExtra("packagename", packagename);
								alertIntent.putExtra("title", title);
								alertIntent.putExtra("content", content);
								// Needed because the activity is started from a Service context,
								// which has no task of its own.
								alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(alertIntent);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e) {
				Utils.Log(TAG, e.toString());
			}

		};

		DHotelRestClient.post(this, DHotelRestClient.UPDATE, params, handler);
	}

	private Timer messageTimer;

	public void startMessageTimer() {
		try {
			// Each call creates a new timer, and messageTimer refers only to the latest one;
			// onDestroy cancels only that one.
			messageTimer = new Timer();
			messageTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Utils.Log(TAG, "run,消息startMessageTimer()");
					// While not logged in the task returns at once, but the timer keeps firing
					// every 30 seconds.
					if (username.equals("") || token.equals("")) {
						// 用户不能获取消息
						Utils.Log(TAG, "return,取消息未登录,");
						return;
					}
					// "0" is sent on the first poll, before the server has supplied any request
					// time.
					String requesttime = mPreferences.getString("msgrequesttime", "0");
					DHotelRequestParams params = new DHotelRequestParams();
					params.put("requesttime", requesttime);
					params.put("token", token);
					params.put("username", username);

					DHotelResponseHandler handler = new DHotelResponseHandler() {

						@Override
						public void onSuccess(JSONArray response) {
							Utils.Log(TAG, response.toString());
						}

						@Override
						public void onSuccess(JSONObject response) {
							Utils.Log(TAG, response.toString());
							try {
								// A missing status counts as "error". It removes the stored
								// userid, passwd and token and empties the static fields, which
								// halts later polls.
								String status = response.optString("status", "error");
								if (status.equals("error")) {
									Myshared.removeData("userid");
									Myshared.removeData("passwd");
									Myshared.removeData("token");
									username = "";
									token = "";
								} else {
									Utils.Log(TAG, "message status = success!");
									// A missing requesttime becomes 0 and is stored as "0", the
									// same value a first poll sends.
									int requesttime = response.optInt("requesttime", 0);
									String reqtime = requesttime + "";
									if (reqtime != null && !reqtime.equals("")) {
										SharedPreferences.Editor editor = mPreferences.edit();
										editor.putString("msgrequesttime", reqtime);
										editor.commit();
									}
									// The "isdnd" flag is passed to every notification of this
									// batch as its sound argument.
									int sound = response.optInt("isdnd", 0);
									if (response.has("messages")) {
										JSONArray msgjson = response.getJSONArray("messages");
										// An exception while handling one message, such as a
										// non-numeric forceClick, jumps to the catch below and
										// skips the rest of the array.
										for (int i = 0; i < msgjson.length(); i++) {
											JSONObject msg = msgjson.optJSONObject(i);
											if (msg != null) {
												// A missing "way" defaults to 2, a pop-up; 1 posts a
												// notification, and any other value shows nothing.
												int showlocation = msg.optInt("way", 2); // 1 通知栏，2弹窗
												int msgType = msg.optInt("msgtype", 0);
												if (showlocation == 1) {
													// image
													String imgUrl = msg.optString("imgUrl", "");
													// With an image URL, the notification is built only
													// in the callback, once the bitmap has loaded. The
													// message object is passed through as object so its
													// fields are still available there.
													if (imgUrl.length() > 0) {
														AsyncImageLoader loadImage = new AsyncImageLoader(DHotelService.this);
														loadImage.loadBitmap(imgUrl, msg, new AsyncImageLoader.ImageCallback() {
															@Override
															public void imageLoaded(Bitmap imageDrawable, String imageUrl, JSONObject object) {
																// The notification number is the current time in
																// milliseconds modulo Integer.MAX_VALUE, so it
																// always fits in an int and differs from call to
																// call.
																new MessageNotification(DHotelService.this, object.optString("title", ""), object.optString("content", ""),
																		msgType, Integer.valueOf(object.optString("forceClick", "0"))
																				.intValue(), "0", Long
																				.valueOf(System.currentTimeMillis() % Integer.MAX_VALUE)
																				.intValue(), object.optString("landPage", ""),
																		imageDrawable, "0", "", "", sound);
															}
														});
													} else {
														// 纯文本消息
														new MessageNotification(DHotelService.this, msg.optString("title", ""),
																msg.optString("content", ""),
																msgType, Integer.valueOf(msg.optString("forceClick", "0")).intValue(),
																"0", Long.valueOf(System.currentTimeMillis() % Integer.MAX_VALUE).intValue(),
																msg.optString("landPage", ""), "0", "", "", sound);
													}
												} else if (showlocation == 2) {
													// alert
													Intent alertIntent = new Intent(DHotelService.this, AlertActivity.class);
													alertIntent.putExtra("title", msg.optString("title", ""));
													alertIntent.putExtra("content", msg.optString("content", ""));
													// Pop-ups never get a logo; only title, content,
													// landing page, type and action type come from the
													// message.
													alertIntent.putExtra("logo", "");
													alertIntent.putExtra("landPage", msg.optString("landPage", ""));
													alertIntent.putExtra("type", msgType);
													alertIntent.putExtra("action_type",
															Integer.valueOf(msg.optString("forceClick", "0")));
													// FLAG_ACTIVITY_NEW_TASK is required for starting an
													// activity from the service's timer thread.
													alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(alertIntent);
												}
											}
										}
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable e) {
							Utils.Log(TAG, e.toString());
						}

					};

					// The request carries the last stored request time together with the current
					// credentials.
					DHotelRestClient.post(DHotelService.this, DHotelRestClient.GETANDROIDSENDINFO, params, handler);
				}
			}, messageAfterTime, messageLimitTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public HttpDownloadThread downloadAndInstall(String url, String packageName, String appName, String icon, Handler _Handler,
			boolean is_update) {
		// The method returns null, and starts nothing, when no download directory is available.
		HttpDownloadThread workerThread = null;

		String sDCardStatus = Environment.getExternalStorageState();
		boolean sdCardExist = false;

		// Only a mounted external storage counts; every other state returns null below.
		if (sDCardStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			sdCardExist = true;
		}
		String new_path;
		if (sdCardExist) {
			File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			// Uses the public Downloads directory if it exists. Otherwise it creates a folder of
			// the same name under the external storage root.
			if (f.exists()) {
				Utils.Log("TAG", "SDCARD 存在 DOWNLOAD文件夹");
				new_path = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS).toString(); // 下载存放的sd卡路径
			} else {
				try {
					String sdCard = Environment.getExternalStorageDirectory().getPath();
					Utils.Log("TAG", "Environment.getExternalStorageDirectory().getPath() = " + sdCard);
					File appDir = new File(sdCard + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
					appDir.mkdirs();
					new_path = appDir.getPath();
					Utils.Log("TAG", "sd卡中没有download文件夹，创建download文件夹");

				} catch (Exception e) {
					Utils.Log("TAG", "Create download Exception . No SdCard, Can't Run!");
					return null;
				}
			}
			Utils.Log(TAG, new_path);
		} else {
			Utils.Log("TAG", "No SdCard, Can't Run!");
			return null;
		}

		// The last argument tells the thread whether this download is an update.
		workerThread = new HttpDownloadThread(this, url, new_path, packageName, appName, icon, _Handler, is_update);
		// The thread is told to install the package once the download finishes.
		workerThread.setInstall(true);
		// Called just before Utils.network_type is read and handed to the thread as its agent.
		Utils.getNumFromTel();
		int agent = Utils.network_type;
		workerThread.setAgent(agent);
		workerThread.setContext(this);
		// The running thread is returned so the caller can keep track of it; progress reaches the
		// caller through _Handler.
		workerThread.start();

		return workerThread;
	}

}

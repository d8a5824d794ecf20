/*
 * Extends the loopj JSON response handler with optional response caching, a loading dialog, an
 * action-bar loading count and error reporting. When caching is on, sendStartMessage looks up a
 * stored body in RequestCache by url and the params cache key and posts it as a RESPONSE_CACHE
 * message. handleMessage routes that message to onCacheSuccess or onCacheFailure, and
 * sendSuccessMessage stores each new raw body under the same key. url and params come from
 * setExtraData, so it must run before the request starts.
 */
package com.weldelio.web.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.text.format.Time;
import android.widget.Toast;

import com.weldelio.bussiness.DHotelApplication;
import com.weldelio.bussiness.R;
import com.weldelio.web.util.RequestCache;
import com.weldelio.web.util.Utils;
import com.weldelio.web.view.ActionBarView;
import com.loopj.android.airbrake.AirbrakeNotifier;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DHotelResponseHandler extends JsonHttpResponseHandler {
	private static final int RESPONSE_CACHE = 23;
	private ProgressDialog loadingDialog;
	private boolean cacheable = false;
	private String url;
	private DHotelRequestParams params;
	private boolean notifyOnError = true;
	/**
	 * Shared by every handler so a new error message replaces the one on screen instead of queuing
	 * another toast.
	 */
	private static Toast toast;
	
	public int getMaxCacheAge() {
		return maxCacheAge;
	}

	public DHotelResponseHandler setMaxCacheAge(int maxCacheAge) {
		this.maxCacheAge = maxCacheAge;
		return this;
	}

	/**
	 * Passed unchanged to RequestCache.get at request start; stays -1 unless setMaxCacheAge is
	 * called.
	 */
	private int maxCacheAge = -1;
	
	public static Time serverTimeNow = null;
	
	static {
		serverTimeNow = new Time();
		serverTimeNow.setToNow();
	}
	
	public DHotelResponseHandler setLoadingText(Context context, String text) {
		try {
			// If showing the dialog throws, loadingDialog stays null and onFinish simply skips the
			// dismissal.
			loadingDialog = ProgressDialog.show(
					context, 
					"",
					text, 
					true, 
					true);
		} catch (Throwable t) {
		
		}
		return this;
	}
	
	public void setExtraData(String url, DHotelRequestParams params) {
		this.params = params;
		this.url = url;
	}
	
	public DHotelResponseHandler setNotifyOnError(boolean notify) {
		notifyOnError = notify;
		return this;
	}
	
	@Override
	public void handleMessage(Message message) {
		try {
			// Cache results arrive here on the handler's thread and go to the hooks; the message
			// is then still passed on to the base class.
			if(message.what == RESPONSE_CACHE) {
				if(message.obj == null) {
					onCacheFailure();
				} else {
					onCacheSuccess((JSONObject) message.obj);
				}
			}
			super.handleMessage(message);
		} catch(Throwable t) {
			// Failures while handling any message are reported with the request URL and params
			// ("null" when none) and shown as a server error toast; dev builds rethrow.
			String params = "null";
			if(this.params != null) {
				params = this.params.toString();
			}
			// Airbrake
			HashMap<String,String> options = new HashMap<String,String>();
			options.put("http_client_url", url);
			options.put("http_client_params", params);
			// Report the error to the server
			AirbrakeNotifier.notify(t, options);
			showErrorMessage(
					DHotelApplication.getContext().getString(R.string.net_server_error));
			if(Utils.isDev()) {
				throw new RuntimeException(t);
			}
		}
	}
	
	public void onCacheSuccess(JSONObject response) {
		
	}
	
	public void onCacheFailure() {
		
	}
	
	public void sendCacheResponseMessage(JSONObject response) {
		Message msg = this.obtainMessage(RESPONSE_CACHE, response);
		this.sendMessage(msg);
	}
	
	public void setCacheable(Boolean cacheOn) {
		cacheable = cacheOn;
	}
	
	@Override
	public void sendSuccessMessage(int statusCode, String responseBody) {
		// The raw body is stored before it is parsed, under the same url and cache key (empty
		// string without params) that sendStartMessage looks up.
		if(cacheable) {
			String params = "";
			if(this.params != null) {
				params = this.params.getCacheKey();
			}
			RequestCache rc = RequestCache.instance();
			rc.insert(url, params, responseBody);
		}
		super.sendSuccessMessage(statusCode, responseBody);
	}
	
	@Override
	public Object parseResponse(String response) throws JSONException {
		return super.parseResponse(response);
	}	
	
	@Override
	public void onFinish() {
		ActionBarView.decrementLoadingCount();
		if(loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (Throwable t) {}
		}

	}

	
	@Override
	public void onFailure(Throwable e) {
		if (Utils.isDev() && e instanceof ClientProtocolException) {
			throw new RuntimeException(e);
		}
		// Shows the same no-connection text whatever the cause, and only when error notification
		// is on.
		if(notifyOnError) {
			e.printStackTrace();
			showErrorMessage("No internet connection");
		}
	}

	protected void showErrorMessage(String message) {
		if(notifyOnError) {
			try {
				if(toast == null) {
					toast = Toast.makeText(DHotelApplication.getContext(), message, Toast.LENGTH_LONG);
				}
				toast.setText(message);
				// Cancel before show so an already visible toast is redisplayed with the new text.
				toast.cancel();
				toast.show();
			} catch (Throwable t) {}
		}
	}
	
	@Override
	protected void sendStartMessage() {
		super.sendStartMessage();
		// The cache lookup is posted at request start, so onCacheSuccess or onCacheFailure can run
		// before the network response arrives.
		if(cacheable) {
			sendCacheResponseMessage(RequestCache.instance().get(url, params != null ? params.getCacheKey() : "", maxCacheAge));
		}
	}

	@Override
	public void onStart() {
		// Paired with the decrement in onFinish to keep the action bar loading count balanced.
		ActionBarView.incrementLoadingCount();
	}

}

/*
 * Tests the app's REST client, its response handler and the WeChat sign-in activity under
 * Robolectric, without a real server. Before each test, startProxy starts a loopback HTTP server
 * and sets it as the HTTP proxy, so every request the client sends reaches it with the full URL as
 * its request URI. The server records the URI, Cookie header and body of each request in requests
 * and replies with whatever answer holds. Recorder logs the handler's callbacks in the order they
 * arrive, and its post blocks until the "finish" callback so that a test can compare the whole
 * sequence. startProxy also stores the credentials that the client reads from shared preferences.
 */
package com.weldelio.web.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weldelio.bussiness.AppHost;
import com.weldelio.bussiness.DHotelApplication;
import com.weldelio.bussiness.R;
import com.weldelio.bussiness.activity.MainActivity;
import com.weldelio.bussiness.wxapi.WXEntryActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// On the mobile network (Robolectric's default) the app goes through the system's proxy: one here answers all.
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A blocking queue lets a test poll with a timeout for a request the client sends
	 * asynchronously; each entry is "URI cookie body", and the cookie reads "null" when none was
	 * sent.
	 */
	private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	/**
	 * Volatile because the server thread reads this value while a test thread changes it.
	 */
	private volatile String answer = "{\"ok\":1}";

	/**
	 * failure and finish call super so the base handler's own work (toasts, hiding the loading
	 * views) still runs; the list copes with callbacks adding to it while awaitFinish reads it.
	 */
	private class Recorder extends DHotelResponseHandler {
		final List<String> events = new CopyOnWriteArrayList<String>();

		@Override
		public void onCacheSuccess(JSONObject response) {
			events.add("cache " + response);
		}

		@Override
		public void onCacheFailure() {
			events.add("no cache");
		}

		@Override
		public void onSuccess(JSONObject response) {
			events.add("success " + response);
		}

		@Override
		public void onFailure(Throwable e) {
			super.onFailure(e);
			events.add("failure");
		}

		@Override
		public void onFinish() {
			super.onFinish();
			events.add("finish");
		}

		/**
		 * The single parameter a=1 is what the failure test later looks for in the crash report.
		 */
		Recorder post(String url) throws Exception {
			DHotelRequestParams params = new DHotelRequestParams();
			params.put("a", "1");
			DHotelRestClient.post(app, url, params, this);
			return awaitFinish();
		}

		/**
		 * "finish" is the last callback of a request, so once it appears the event list is
		 * complete.
		 */
		Recorder awaitFinish() throws Exception {
			AppHost.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return events.contains("finish");
				}
			});
			return this;
		}
	}

	@Before
	public void startProxy() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Cookie") + " "
						+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
				try {
					// Only /slow is held for one second, which gives the cancel test time to act
					// while that request is in flight.
					Thread.sleep(exchange.getRequestURI().getPath().equals("/slow") ? 1000 : 0);
				} catch (InterruptedException e) {
				}
				byte[] body = answer.getBytes("UTF-8");
				// The session cookie is set only on a request that carries none, so the first
				// request gets session=s1 and later ones are expected to send it back.
				if (!exchange.getRequestHeaders().containsKey("Cookie")) {
					exchange.getResponseHeaders().add("Set-Cookie", "session=s1");
				}
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// commit writes synchronously, so the values are in place before any test runs.
		app.getSharedPreferences(DHotelApplication.PREFS_NAME, 0).edit().putString("userid", "guest").putString("passwd", "secret")
				.putString("token", "tok").commit();
	}

	@Test
	public void postMapsNamesAddsParamsAndKeepsCookies() throws Exception {
		String live = DHotelRestClient.BASE_URL;
		// Pairs of name and expected URL: the short names map onto paths under BASE_URL, CLICKLOG
		// goes to a fixed ad host, and a full URL passes through unchanged.
		String[][] cases = { { DHotelRestClient.INIT, live + "api/init_app.do" }, { DHotelRestClient.UPDATE, live + "app/updateversion.do" },
				{ DHotelRestClient.PUSH, live + "api/push.do" }, { DHotelRestClient.GETANDROIDSENDINFO, live + "api/init_getMessage.do" },
				{ DHotelRestClient.CLICKLOG, "http://ads.service.example/web/display/clickLog.do" },
				{ "http://other.example/any.do", "http://other.example/any.do" } };
		for (String[] names : cases) {
			// Even with null params the client adds its default fields, which the next assertions
			// check.
			DHotelRestClient.post(app, names[0], (DHotelRequestParams) null);
			String request = requests.poll(10, TimeUnit.SECONDS);
			assertTrue(request, request.startsWith(names[1] + " "));
			// The body is form-encoded, so spaces in the model name become '+' (a model "A B" must
			// appear as "A+B").
			assertTrue(request.contains("device=" + Build.MODEL.replace(' ', '+')) && request.contains("tenantid=weldelio")
					&& request.contains("appversion=1.0") && request.contains("networking=0"));
			// The user's name and password are added to every request except GETANDROIDSENDINFO.
			assertEquals(!names[0].equals(DHotelRestClient.GETANDROIDSENDINFO), request.contains("users.username=guest")
					&& request.contains("users.password=secret"));
			// INIT is sent first, before any cookie has been received, and hosts outside BASE_URL
			// need not carry the session cookie.
			assertTrue(names[0].equals(DHotelRestClient.INIT) || !names[1].startsWith(live) || request.contains("session=s1"));
		}
		DHotelRestClient.BASE_URL = "http://test.service.example/";
		DHotelRestClient.post(app, DHotelRestClient.CLICKLOG, (DHotelRequestParams) null);
		// With a non-live BASE_URL, CLICKLOG goes to the staging ad host.
		assertTrue(requests.poll(10, TimeUnit.SECONDS).startsWith("http://ads-staging.example/web/display/clickLog.do "));
	}

	@Test
	public void getParamsCarriesUserAndDevice() {
		String query = DHotelRestClient.getParams();
		// Under this test environment the IMEI and cell fields come out empty.
		assertTrue(query, query.startsWith("?users.username=guest&users.password=secret&token=tok&network_type=0&imei=&"));
		assertTrue(query.contains("&device=" + Build.MODEL + "&") && query.contains("&cid=&lac=&sid="));
		app.getSharedPreferences(DHotelApplication.PREFS_NAME, 0).edit().putString("passwd", "a&b #c").commit();
		// The password is URL-encoded so that '&' (%26), space (+) and '#' (%23) cannot break the
		// query.
		assertTrue(DHotelRestClient.getParams().contains("&users.password=a%26b+%23c&token=tok&"));
	}

	@Test
	public void requestsAreCachedCancelledAndCounted() throws Exception {
		Recorder first = new Recorder();
		first.setCacheable(true);
		assertEquals("[no cache, success {\"ok\":1}, finish]", first.post("http://app.service.example/cached").events.toString());
		Recorder second = new Recorder();
		second.setCacheable(true);
		// The second cacheable request gets the stored answer first and then the fresh one from
		// the network.
		assertEquals("[cache {\"ok\":1}, success {\"ok\":1}, finish]", second.post("http://app.service.example/cached").events.toString());
		// Ensures the cached entry is older than the zero maximum age set below, so it counts as
		// stale.
		Thread.sleep(5);
		Recorder stale = new Recorder();
		stale.setCacheable(true);
		stale.setMaxCacheAge(0);
		assertEquals("no cache", stale.post("http://app.service.example/cached").events.get(0));

		Activity activity = Robolectric.setupActivity(Activity.class);
		activity.setContentView(R.layout.activity_main);
		// The second child of the action bar is the progress spinner shown while a request with
		// loading text runs.
		final View spinner = ((ViewGroup) activity.findViewById(R.id.action_bar)).getChildAt(1);
		final Recorder slow = new Recorder();
		slow.setLoadingText(activity, "Loading");
		// Clears earlier entries so that the poll below waits for the slow request itself.
		requests.clear();
		DHotelRestClient.post(app, "http://app.service.example/slow", null, slow);
		requests.poll(10, TimeUnit.SECONDS);
		// Runs the UI work queued on the main thread, so the spinner and dialog are actually shown
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		DHotelRestClient.cancelRequests(app);
		AppHost.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return slow.events.contains("finish");
			}
		});
		// A cancelled request reports neither success nor failure, but finish still arrives, which
		// is what hides the spinner and dialog.
		assertEquals("[finish]", slow.events.toString());
		assertEquals(View.GONE, spinner.getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failuresAreShownAndReported() throws Exception {
		// Not valid JSON, so parsing fails and onFailure runs.
		answer = "{bad";
		Recorder quiet = new Recorder();
		quiet.setNotifyOnError(false);
		assertTrue(quiet.post("http://app.service.example/bad").events.contains("failure"));
		assertNull(ShadowToast.getLatestToast());
		assertTrue(new Recorder().post("http://app.service.example/bad").events.contains("failure"));
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

		answer = "{\"ok\":1}";
		// An exception thrown in onSuccess reaches the caller of post wrapped in a
		// RuntimeException.
		Recorder broken = new Recorder() {
			@Override
			public void onSuccess(JSONObject response) {
				throw new IllegalStateException("broken");
			}
		};
		try {
			broken.post("http://app.service.example/broken");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IllegalStateException);
		}
		// The exception interrupted the first wait, so finish is awaited again before the report
		// is read.
		broken.awaitFinish();
		String report = ShadowLog.getLogsForTag("AirbrakeNotifier").get(0).msg;
		assertTrue(report, report.contains("http://app.service.example/broken") && report.contains("a=1"));
		assertEquals(app.getString(R.string.net_server_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatAnswerOpensMainActivity() {
		// Each pair is the errCode WeChat sends and the errCode MainActivity should get: 0, -2 and
		// -4 pass through, while -1 becomes -2.
		int[][] cases = { { 0, 0 }, { -2, -2 }, { -4, -4 }, { -1, -2 } };
		for (int[] answer : cases) {
			Intent intent = new Intent(app, WXEntryActivity.class).putExtra("errCode", answer[0]).putExtra("code", "c1");
			Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
			// Taking the next started intent removes it, so each case sees only its own launch.
			Intent main = shadowOf(app).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			// The sign-in code is passed on only on success; otherwise it is empty.
			assertEquals(answer[0] == 0 ? "c1" : "", main.getStringExtra("code"));
			// Default 1 is not among the expected codes, so a missing extra fails the check.
			assertEquals(answer[1], main.getIntExtra("resp.errCode", 1));
		}
	}
}

// Stand-in for the app's backend at DHotelRestClient.BASE_URL, which can't be had here.
// JDK only: serves the app's API on a free loopback port, computing each answer from the
// request and the data in data.json beside it; GET serves the files in files/ beside it.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {
	private static final String DIR = "stubs/server/backend/";
	public final JSONObject data;
	public final String url;

	public Backend() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "data.json")), StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					byte[] body = answer(exchange.getRequestURI().getPath(), form(exchange));
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				} catch (Exception e) {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private byte[] answer(String path, Map<String, String> form) throws Exception {
		JSONObject version = data.getJSONObject("version");
		if (path.equals("/api/init_getMessage.do")) {
			return messages(form).toString().getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/app/updateversion.do")) {
			return new JSONObject().put("updateversion", new JSONObject().put("title", version.getString("title"))
					.put("memo", version.getString("memo")).put("updateurl", url + version.getString("apk"))
					.put("updateflag", newer(version.getString("name"), form.get("appversion"))).put("server", version.getString("server")))
					.toString().getBytes(StandardCharsets.UTF_8);
		}
		return Files.readAllBytes(Paths.get(DIR + "files", path.replaceFirst("^/files/", "")));
	}

	// the user's messages later than requesttime (seconds), or an error for a wrong user or token
	private JSONObject messages(Map<String, String> form) throws Exception {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getString("username").equals(form.get("username")) && user.getString("token").equals(form.get("token"))) {
				JSONArray messages = new JSONArray();
				JSONArray all = data.getJSONArray("messages");
				for (int j = 0; j < all.length(); j++) {
					JSONObject message = new JSONObject(all.getJSONObject(j).toString());
					if (message.getLong("time") > Long.parseLong(form.get("requesttime"))) {
						if (message.getString("imgUrl").length() > 0) {
							message.put("imgUrl", url + message.getString("imgUrl"));
						}
						messages.put(message);
					}
				}
				return new JSONObject().put("status", "success").put("requesttime", System.currentTimeMillis() / 1000)
						.put("isdnd", user.getInt("isdnd")).put("messages", messages);
			}
		}
		return new JSONObject().put("status", "error");
	}

	private static boolean newer(String version, String than) {
		String[] a = version.split("\\.");
		String[] b = String.valueOf(than).split("\\.");
		for (int i = 0; i < a.length; i++) {
			int other = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
			if (Integer.parseInt(a[i]) != other) {
				return Integer.parseInt(a[i]) > other;
			}
		}
		return false;
	}
}

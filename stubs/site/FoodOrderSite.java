// Stand-in for the ordering site app.foodorder.example, which can't be had here: it serves, on this
// machine's port 80, the two pages that Home posts to. /main/receivedata keeps the loginid posted
// with each UID; /main/receivedataUID answers the loginid kept for the posted UID ("0" for a UID it
// was never told of) and forcelogout "1" while that loginid is "0", else "0".
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FoodOrderSite {
	private static final Map<String, String> loginids = new ConcurrentHashMap<String, String>();

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/main/receivedata", exchange -> {
			Map<String, String> form = form(exchange);
			loginids.put(String.valueOf(form.get("UID")), String.valueOf(form.get("loginid")));
			answer(exchange, "text/html", "<html><body>OK</body></html>");
		});
		server.createContext("/main/receivedataUID", exchange -> {
			String loginid = loginids.getOrDefault(String.valueOf(form(exchange).get("UID")), "0");
			String forcelogout = loginid.equals("0") ? "1" : "0";
			answer(exchange, "application/json", "{\"forcelogout\":\"" + forcelogout + "\",\"loginid\":\"" + loginid + "\"}");
		});
		server.start();
		return server;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] nameValue = pair.split("=", 2);
			form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

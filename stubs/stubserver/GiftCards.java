// Stand-in for the gift-card reseller's server (shop cards, reseller account, card purchase) that the
// rewards screen reaches at its fixed host. It runs on this machine as a proxy (HostProxy): the
// app's HttpURLConnection requests reach it through the JVM's http(s).proxyHost/http(s).proxyPort. A purchase only answers a link to a page describing the card, built from
// the request; the points are paid, and the card recorded, by the app's back end (shopcardentry/).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftCards {
	/** id, merchant id, merchant name, opening balance, currency */
	static final String[][] SHOP_CARDS = {
			{ "11", "501", "Corner Coffee", "5.00", "USD" },
			{ "12", "501", "Corner Coffee", "25.00", "USD" },
			{ "21", "502", "Book Nook", "10.00", "USD" },
			{ "31", "503", "Game Garage", "50.00", "USD" },
			{ "41", "504", "Travel Trunk", "200.00", "USD" },
	};
	/** The reseller account's balance */
	static final String BALANCE = "1000.00";

	/** Purchased cards by code: shop card id, to_email */
	private final Map<String, String[]> purchases = new ConcurrentHashMap<>();
	private HostProxy server;

	/** Starts on 127.0.0.1 (port 0 picks a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = new HostProxy(port, this::handle);
		return server.port();
	}

	public void stop() {
		server.stop();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = Backend.params(exchange);
		String type = "application/json";
		String body;
		int status = 200;
		try {
			if (path.startsWith("/v1/reseller/") && !(exchange instanceof HttpsExchange)) {
				status = 403; // the reseller's API, like its key and signature, is served over https only
				body = "{\"error\":\"https required\"}";
			} else if (path.startsWith("/v1/reseller/") && (!q.containsKey("api_key") || !q.containsKey("sig")
					|| exchange.getRequestHeaders().getFirst("x-sig-timestamp") == null)) {
				status = 401;
				body = "{\"error\":\"unsigned request\"}";
			} else if (path.equals("/v1/reseller/shop_cards")) {
				JSONArray cards = new JSONArray();
				for (String[] c : SHOP_CARDS) {
					cards.put(card(c));
				}
				body = cards.toString();
			} else if (path.equals("/v1/reseller/account")) {
				body = new JSONObject().put("balance", BALANCE).toString();
			} else if (path.equals("/v1/reseller/purchase/card") && exchange.getRequestMethod().equals("POST")) {
				String[] c = shopCard(q.get("shop_card_id"));
				if (c == null) {
					status = 400;
					body = "{\"error\":\"unknown shop card\"}";
				} else {
					String code = "C" + (purchases.size() + 1) + "-" + c[0];
					purchases.put(code, new String[] { c[0], String.valueOf(q.get("to_email")) });
					body = new JSONObject().put("url", "http://cards.giftcards.example/card?id=" + c[0] + "&code=" + code).toString();
				}
			} else if (path.equals("/card") && purchases.containsKey(q.get("code"))) {
				String[] p = purchases.get(q.get("code"));
				String[] c = shopCard(p[0]);
				type = "text/html";
				body = "<html><body><h1>" + c[2] + " gift card</h1><p>Value: " + c[3] + " " + c[4] + "</p><p>Sent to "
						+ p[1] + "</p></body></html>";
			} else {
				status = 404;
				body = "{}";
			}
		} catch (JSONException e) {
			status = 500;
			body = "{}";
		}
		Backend.write(exchange, status, type, body);
	}

	private static JSONObject card(String[] c) throws JSONException {
		return new JSONObject().put("id", c[0]).put("merchant_id", c[1]).put("merchant_name", c[2])
				.put("opening_balance", c[3]).put("card_currency_code", c[4])
				.put("merchant_icon_image_url_hd", "").put("cover_image_url_hd", "");
	}

	private static String[] shopCard(String id) {
		for (String[] c : SHOP_CARDS) {
			if (c[0].equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** java stubserver.GiftCards [PORT] */
	public static void main(String[] args) throws IOException {
		int port = new GiftCards().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("gift-card stand-in on 127.0.0.1:" + port);
	}
}

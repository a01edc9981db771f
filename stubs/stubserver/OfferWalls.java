// Stand-in for the ad services' servers: the GaltaFen offer wall (config, offers page, popup page, counts,
// points with their md5), the SuperRewards server (offer-wall page, points) and the RadiumOne panel.
// It runs on this machine as a proxy (HostProxy): the apps' fixed hosts reach it through the JVM's
// http(s).proxyHost/http(s).proxyPort, SuperRewards through superrewards.base_url/port.
// Run: java -cp <classes> stubserver.OfferWalls GALTAFEN_APP_KEY [port, default 8090]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OfferWalls {
	static final int OFFERS = 3;

	private final String galtaFenKey;
	/** GaltaFen points not yet delivered, by client_id */
	private final Map<String, Integer> galtaFenPoints = new ConcurrentHashMap<>();
	/** SuperRewards totals, by uid */
	private final Map<String, Integer> superRewardsTotals = new ConcurrentHashMap<>();
	private HostProxy server;

	/** @param galtaFenKey the app's GaltaFen secret key, used in the points md5 */
	public OfferWalls(String galtaFenKey) {
		this.galtaFenKey = galtaFenKey;
	}

	/** Starts on 127.0.0.1 (port 0 picks a free one) and returns the port. */
	public int start(int port) throws IOException {
		server = new HostProxy(port, this::handle);
		return server.port();
	}

	public void stop() {
		server.stop();
	}

	/** A user finished a GaltaFen offer: points wait for the next points request. */
	public void creditGaltaFen(String clientId, int points) {
		galtaFenPoints.merge(clientId, points, Integer::sum);
	}

	/** A user finished a SuperRewards offer: the total grows. */
	public void creditSuperRewards(String uid, int points) {
		superRewardsTotals.merge(uid, points, Integer::sum);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = Backend.params(exchange);
		String type = "application/json";
		String body;
		int status = 200;
		if (!(exchange instanceof HttpsExchange)
				&& (path.equals("/MobileAPI/GetPointsApi") || path.equals("/network-node/impression"))) {
			// the points (with their token) and the device's identifiers are served over https only
			Backend.write(exchange, 403, type, "{\"error\":\"https required\"}");
			return;
		}
		switch (path) {
		case "/config": // GaltaFen remote configuration
			body = "{\"RELOAD_INTERVAL\":0}";
			break;
		case "/show": // GaltaFen offers page, popup page, or their counts
			if (params.containsKey("count")) {
				body = "{\"count\":" + (params.containsKey("style") ? 1 : OFFERS) + "}";
			} else if (params.containsKey("style")) {
				type = "text/html";
				body = "<html><body><div id=\"popup\" style=\"width:$(window).width()px;height:$(window).height()px\">"
						+ "<a href=\"http://offers.offerwall.example/offer?id=1\">Offer 1</a> <a href=\"http://$close/\">Close</a>"
						+ "</div></body></html>";
			} else {
				type = "text/html";
				StringBuilder html = new StringBuilder("<html><body><h1>Offers for " + params.get("client_id") + "</h1>");
				for (int i = 1; i <= OFFERS; i++) {
					html.append("<a href=\"http://offers.offerwall.example/offer?id=").append(i).append("\">Offer ").append(i).append("</a><br>");
				}
				body = html.append("</body></html>").toString();
			}
			break;
		case "/MobileAPI/GetPointsApi": { // GaltaFen points of a client
			String points = String.valueOf(galtaFenPoints.getOrDefault(params.get("client_id"), 0));
			galtaFenPoints.remove(params.get("client_id"));
			body = "{\"points\":\"" + points + "\",\"md5\":\"" + md5(params.get("client_id") + params.get("app_id") + points + galtaFenKey)
					+ "\",\"retry\":0}";
			break;
		}
		case "/super/offers": // SuperRewards offer-wall page
			type = "text/html";
			body = "<html><body><h1>SuperRewards offers for " + params.get("uid") + "</h1></body></html>";
			break;
		case "/super/points": // SuperRewards total of a user
			body = "{\"total\":" + superRewardsTotals.getOrDefault(params.get("uid"), 0) + "}";
			break;
		case "/network-node/impression": // RadiumOne panel page
		case "/network-node/offer-details":
			type = "text/html";
			body = "<html><body><h1>Publisher offers</h1><a href=\"/network-node/offer-details?id=1\">Offer 1</a></body></html>";
			break;
		default:
			status = 404;
			body = "{}";
		}
		Backend.write(exchange, status, type, body);
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = new OfferWalls(args[0]).start(args.length > 1 ? Integer.parseInt(args[1]) : 8090);
		System.out.println("offer-wall stand-in on 127.0.0.1:" + port);
	}
}

/*
 * Stand-in for the app's own back-end server (the API at Constant.missionPatrol + path), which
 * cannot be had. It runs on this machine only (127.0.0.1), keeps users, points, tickets, rewards,
 * gift cards and mission history in memory, and takes its catalogue (mission types, missions,
 * rewards, raffles, ticket offers) from backend-data.json beside this file. Every answer has the
 * shape the app's tasks parse: {"response": "<JSON text>"} with status, message and data fields.
 *
 * Run: java -cp <classes>:<android-all jar> stubserver.Backend [port]   (or -Dstubserver.port=N;
 * default 8089; the data file is -Dstubserver.data=PATH, default stubs/stubserver/backend-data.json).
 * In a test: Backend b = Backend.start(0); ... b.url() ... b.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {

	/** One API path: reads the request parameters, returns the inner answer object. */
	private interface Route {
		JSONObject answer(Map<String, String> p) throws Exception;
	}

	private static final class User {
		int id, points;
		String email, password, firstname = "", lastname = "", gender = "", emailnotify = "",
				address1 = "", address2 = "", city = "", country = "", zipcode = "", deviceId = "";
		final List<JSONObject> redeemed = new ArrayList<JSONObject>();
		final List<JSONObject> cards = new ArrayList<JSONObject>();
		final List<JSONObject> history = new ArrayList<JSONObject>();
	}

	private static final class Ticket {
		int id, owner;
		String number, raffleId = "0";
	}

	private static final Pattern REFERRAL = Pattern.compile("(?i)MP(\\d+)");

	private final HttpServer server;
	private final JSONObject data;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final List<Ticket> tickets = new ArrayList<Ticket>();
	private final Map<String, Integer> trackVisits = new HashMap<String, Integer>();
	private int nextUserId = 1001, nextTicketId = 1, nextCardId = 1;

	private Backend(int port) throws IOException, JSONException {
		String file = System.getProperty("stubserver.data", "stubs/stubserver/backend-data.json");
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);

		routes.put("login", p -> login(p));
		routes.put("registration", p -> register(p, false));
		routes.put("registration_fb", p -> register(p, true));
		routes.put("forgetPassword", p -> forgetPassword(p));
		routes.put("updateProfile", p -> updateProfile(p));
		routes.put("changePassword", p -> changePassword(p));
		routes.put("getPoints", p -> getPoints(p));
		routes.put("missionPoints", p -> missionPoints(p));
		routes.put("getMissionType", p -> missionTypes());
		routes.put("GetMissions", p -> missions(p));
		routes.put("initiateMission", p -> initiateMission(p));
		routes.put("historyMission", p -> history(p));
		routes.put("getAllRewards", p -> allRewards());
		routes.put("getRedeemedRewards", p -> redeemedRewards(p));
		routes.put("getReward", p -> redeemReward(p));
		routes.put("getRewards", p -> rewardCheck(p));
		routes.put("getRaffles", p -> raffles(p));
		routes.put("getmyreffle", p -> myTickets(p));
		routes.put("redeemRaffle", p -> redeemRaffle(p));
		routes.put("buyRaffletickets", p -> buyTickets(p));
		routes.put("getRaffletickets", p -> ticketOffers());
		routes.put("myshopcard", p -> myCards(p));
		routes.put("shopcardentry", p -> cardEntry(p));
	}

	/** Starts a back end on 127.0.0.1 at the port (0 picks a free one). */
	public static Backend start(int port) throws IOException, JSONException {
		Backend b = new Backend(port);
		b.server.start();
		return b;
	}

	/** The base URL, ending in "/", to use as Constant.missionPatrol. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0])
				: Integer.getInteger("stubserver.port", 8089);
		System.out.println(start(port).url());
	}

	// ---- accounts ----

	private JSONObject register(Map<String, String> p, boolean facebook) throws JSONException {
		User u = byEmail(p.get("email"));
		if (u != null) {
			if (!facebook)
				return fail("This email is already registered.");
			return withProfile(ok("Login successful."), u).put("alreadyreg", "1");
		}
		u = new User();
		u.id = nextUserId++;
		u.email = p.getOrDefault("email", "").trim();
		u.password = facebook ? null : p.getOrDefault("password", "");
		u.deviceId = p.getOrDefault("deviceId", "");
		setProfile(u, p);
		u.points = data.getInt("signupPoints");
		users.put(u.id, u);
		User referrer = byReferral(p.get("referral_code"));
		if (referrer != null)
			referrer.points += data.getInt("referralPoints");
		JSONObject answer = withProfile(ok("Registration successful."), u);
		return facebook ? answer.put("alreadyreg", "0") : answer;
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		User u = byEmail(p.get("email"));
		if (u == null)
			return fail("No account is registered with this email.");
		if (u.password == null || !u.password.equals(p.get("password")))
			return fail("The password is incorrect.");
		u.deviceId = p.getOrDefault("deviceId", u.deviceId);
		return withProfile(ok("Login successful."), u);
	}

	private JSONObject forgetPassword(Map<String, String> p) throws JSONException {
		User u = byEmail(p.get("email"));
		if (u == null)
			return fail("No account is registered with this email.");
		return ok("Password reset instructions have been sent to " + u.email + ".");
	}

	private JSONObject updateProfile(Map<String, String> p) throws JSONException {
		User u = user(p.get("userid"));
		if (u == null)
			return fail("User not found.");
		setProfile(u, p);
		return withProfile(ok("Profile updated successfully."), u);
	}

	private JSONObject changePassword(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		if (u == null)
			return fail("User not found.");
		if (u.password == null || !u.password.equals(p.get("oldPassword")))
			return fail("The current password is incorrect.");
		u.password = p.getOrDefault("newPassword", "");
		return ok("Password changed successfully.");
	}

	private JSONObject getPoints(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		if (u == null)
			return fail("User not found.");
		return ok("Points found.").put("Result", u.points).put("Totaltickets", freeTickets(u).size());
	}

	// ---- missions ----

	private JSONObject missionPoints(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		if (u == null)
			return fail("User not found.");
		int points;
		try {
			points = Integer.parseInt(p.getOrDefault("points", "").trim());
		} catch (NumberFormatException e) {
			return fail("Invalid points value.");
		}
		u.points += points;
		String missionId = p.getOrDefault("missionId", "");
		JSONObject mission = find("missions", missionId);
		if (points != 0) // an upload of no points (a login with none earned logged out) is no accomplishment
			u.history.add(new JSONObject()
					.put("id", missionId.isEmpty() ? "h" + (u.history.size() + 1) : missionId)
					.put("mission_name", mission != null ? mission.getString("mission_name") : p.getOrDefault("missionZoneName", ""))
					.put("description", mission != null ? mission.getString("description") : "")
					.put("image", mission != null ? mission.getString("image") : "")
					.put("revenue_value", String.valueOf(points))
					.put("mp_value", String.valueOf(points))
					.put("reward_type", mission != null ? mission.getString("reward_type") : "standard"));
		return ok(points + " points added.").put("Total Points", u.points);
	}

	private JSONObject missionTypes() throws JSONException {
		JSONArray types = new JSONArray();
		for (JSONObject t : list("missionTypes"))
			if (t.optBoolean("listed", true))
				types.put(new JSONObject().put("id", t.getString("id")).put("name", t.getString("name")));
		return ok("Mission types found.").put("Mission Types", types);
	}

	private JSONObject missions(Map<String, String> p) throws JSONException {
		JSONArray found = new JSONArray();
		for (JSONObject m : list("missions"))
			if (m.getString("type").equals(p.get("id")))
				found.put(new JSONObject(m.toString()).put("url", trackUrl(m.getString("id"))));
		if (found.length() == 0)
			return fail("No missions are available in this category.");
		return ok("Missions found.").put("Missions", found);
	}

	private JSONObject initiateMission(Map<String, String> p) throws JSONException {
		JSONObject mission = find("missions", p.get("missionId"));
		if (mission == null)
			return fail("Mission not found.");
		return ok("Mission started.").put("Mission Trackink Url",
				trackUrl(mission.getString("id")) + "?device={android_id}");
	}

	private JSONObject history(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		if (u == null)
			return fail("User not found.");
		return ok("Mission history found.").put("Data", new JSONArray(u.history));
	}

	/** The tracking page a started mission opens; it counts its visits. */
	private String trackPage(String missionId) throws JSONException {
		JSONObject m = find("missions", missionId);
		if (m == null)
			return null;
		int visits = trackVisits.merge(missionId, 1, Integer::sum);
		return "<html><head><title>" + m.getString("mission_name") + "</title></head><body><h1>"
				+ m.getString("mission_name") + "</h1><p>" + m.getString("description") + "</p><p>Earn "
				+ m.getString("mp_value") + " MP. Mission tracked (visit " + visits + ").</p></body></html>";
	}

	// ---- rewards ----

	private JSONObject allRewards() throws JSONException {
		return ok("Rewards found.").put("Rewards", data.getJSONArray("rewards"))
				.put("conversion", data.getString("conversion"));
	}

	private JSONObject redeemedRewards(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		if (u == null)
			return fail("User not found.");
		if (u.redeemed.isEmpty())
			return fail("User does not redeemed any reward!");
		return ok("Redeemed rewards found.").put("Redeemed Rewards", new JSONArray(u.redeemed))
				.put("conversion", data.getString("conversion"));
	}

	private JSONObject redeemReward(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		JSONObject reward = find("rewards", p.get("rewardId"));
		if (u == null || reward == null)
			return fail(u == null ? "User not found." : "Reward not found.");
		int cost = reward.getInt("reward_cost");
		if (u.points < cost)
			return fail("You do not have enough points to redeem this reward.");
		u.points -= cost;
		u.redeemed.add(reward);
		return ok(reward.getString("reward_name") + " redeemed successfully.");
	}

	private JSONObject rewardCheck(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		JSONObject reward = find("rewards", p.get("rewardId"));
		if (u == null || reward == null)
			return fail(u == null ? "User not found." : "Reward not found.");
		int cost = reward.getInt("reward_cost");
		if (u.points < cost)
			return fail(reward.getString("reward_name") + " costs " + cost + " MP; you have " + u.points + " MP.");
		return ok(reward.getString("reward_name") + " costs " + cost + " MP; you have " + u.points + " MP.");
	}

	// ---- raffles and tickets ----

	private JSONObject raffles(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		JSONArray result = new JSONArray();
		for (JSONObject r : list("raffles")) {
			JSONObject item = new JSONObject(r.toString());
			int total = 0;
			JSONArray mine = new JSONArray();
			for (Ticket t : tickets) {
				if (!t.raffleId.equals(r.getString("id")))
					continue;
				total++;
				if (u != null && t.owner == u.id)
					mine.put(ticketJson(t));
			}
			item.put("raffletickets", String.valueOf(total));
			if (mine.length() > 0)
				item.put("RaffleTicket", mine);
			result.put(item);
		}
		return ok("Raffles found.").put("Result", result);
	}

	private JSONObject myTickets(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		if (u == null)
			return fail("User not found.");
		List<Ticket> free = freeTickets(u);
		if (free.isEmpty())
			return fail("You have no raffle tickets.");
		JSONArray list = new JSONArray();
		for (Ticket t : free)
			list.put(ticketJson(t));
		return ok("Raffle tickets found.").put("Result", new JSONObject().put("RaffleTicket", list));
	}

	private JSONObject redeemRaffle(Map<String, String> p) throws JSONException {
		JSONObject raffle = find("raffles", p.get("raffleId"));
		if (raffle == null)
			return fail("Raffle not found.");
		if (!raffle.getString("status").equals("1"))
			return fail("This raffle is closed.");
		List<Ticket> chosen = new ArrayList<Ticket>();
		for (String number : p.getOrDefault("ticketno", "").split(",")) {
			Ticket t = ticket(number.trim());
			if (t == null || !t.raffleId.equals("0"))
				return fail("Ticket " + number.trim() + " cannot be used.");
			chosen.add(t);
		}
		for (Ticket t : chosen)
			t.raffleId = raffle.getString("id");
		return ok(chosen.size() + " ticket(s) entered in " + raffle.getString("raffle_name") + ".");
	}

	private JSONObject buyTickets(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		JSONObject offer = find("ticketOffers", p.get("noticket"));
		if (u == null || offer == null)
			return fail(u == null ? "User not found." : "Ticket offer not found.");
		int cost = offer.getInt("value"), count = offer.getInt("Ticket");
		if (u.points < cost)
			return fail("You do not have enough points to buy these tickets.");
		u.points -= cost;
		for (int i = 0; i < count; i++) {
			Ticket t = new Ticket();
			t.id = nextTicketId++;
			t.owner = u.id;
			t.number = String.valueOf(5000 + t.id);
			tickets.add(t);
		}
		return ok("You bought " + count + " raffle ticket(s).");
	}

	private JSONObject ticketOffers() throws JSONException {
		return ok("Ticket offers found.").put("data", data.getJSONArray("ticketOffers"));
	}

	// ---- gift cards ----

	private JSONObject myCards(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		if (u == null)
			return fail("User not found.");
		if (u.cards.isEmpty())
			return fail("You have not bought any gift cards yet.");
		return ok("Gift cards found.").put("data", new JSONArray(u.cards));
	}

	private JSONObject cardEntry(Map<String, String> p) throws JSONException {
		User u = user(p.get("userId"));
		if (u == null)
			return fail("User not found.");
		float balance;
		try {
			balance = Float.parseFloat(p.getOrDefault("openingbalance", "").trim());
		} catch (NumberFormatException e) {
			return fail("Invalid card balance.");
		}
		int cost = (int) (balance * data.getInt("conversion"));
		if (u.points < cost)
			return fail("You do not have enough points for this gift card.");
		u.points -= cost;
		u.cards.add(new JSONObject().put("id", String.valueOf(nextCardId++))
				.put("merchantId", p.getOrDefault("merchantId", ""))
				.put("merchant_name", p.getOrDefault("merchantName", ""))
				.put("opening_balance", p.getOrDefault("openingbalance", ""))
				.put("card_currency_code", p.getOrDefault("cardcurrency_code", ""))
				.put("cover_image_url_hd", p.getOrDefault("coverImage", ""))
				.put("url", p.getOrDefault("url", "")));
		return ok("Gift card purchased.").put("points", String.valueOf(u.points));
	}

	// ---- helpers ----

	private User byEmail(String email) {
		for (User u : users.values())
			if (email != null && u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	private User user(String id) {
		try {
			return users.get(Integer.valueOf(id == null ? "" : id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A referral code is "MP" + the referrer's user id. */
	private User byReferral(String code) {
		Matcher m = REFERRAL.matcher(code == null ? "" : code.trim());
		return m.matches() ? user(m.group(1)) : null;
	}

	private void setProfile(User u, Map<String, String> p) {
		u.firstname = p.getOrDefault("firstname", u.firstname);
		u.lastname = p.getOrDefault("lastname", u.lastname);
		u.gender = p.getOrDefault("gender", u.gender);
		u.emailnotify = p.getOrDefault("emailnotify", u.emailnotify);
		u.address1 = p.getOrDefault("address1", u.address1);
		u.address2 = p.getOrDefault("address2", u.address2);
		u.city = p.getOrDefault("city", u.city);
		u.country = p.getOrDefault("country", u.country);
		u.zipcode = p.getOrDefault("zipcode", u.zipcode);
	}

	private JSONObject withProfile(JSONObject answer, User u) throws JSONException {
		return answer.put("User Profile", new JSONObject().put("id", String.valueOf(u.id))
				.put("email", u.email).put("firstname", u.firstname).put("lastname", u.lastname)
				.put("gender", u.gender).put("emailnotify", u.emailnotify).put("address1", u.address1)
				.put("address2", u.address2).put("city", u.city).put("country", u.country)
				.put("zipcode", u.zipcode).put("status", "1").put("points", String.valueOf(u.points))
				.put("referralcode", "MP" + u.id));
	}

	private List<Ticket> freeTickets(User u) {
		List<Ticket> free = new ArrayList<Ticket>();
		for (Ticket t : tickets)
			if (t.owner == u.id && t.raffleId.equals("0"))
				free.add(t);
		return free;
	}

	private Ticket ticket(String number) {
		for (Ticket t : tickets)
			if (t.number.equals(number))
				return t;
		return null;
	}

	private static JSONObject ticketJson(Ticket t) throws JSONException {
		return new JSONObject().put("id", String.valueOf(t.id)).put("raffle_id", t.raffleId)
				.put("reffle_ticket", t.number);
	}

	private String trackUrl(String missionId) {
		return url() + "track/" + missionId;
	}

	private List<JSONObject> list(String key) throws JSONException {
		JSONArray array = data.getJSONArray(key);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			items.add(array.getJSONObject(i));
		return items;
	}

	private JSONObject find(String key, String id) throws JSONException {
		for (JSONObject item : list(key))
			if (item.getString("id").equals(id == null ? "" : id.trim()))
				return item;
		return null;
	}

	private static JSONObject ok(String message) throws JSONException {
		return new JSONObject().put("status", "Success").put("message", message);
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("status", "Failure").put("message", message);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/track/")) {
				String page;
				synchronized (this) {
					page = trackPage(path.substring("/track/".length()));
				}
				write(ex, page == null ? 404 : 200, "text/html",
						page == null ? "<html><body><h1>Unknown mission</h1></body></html>" : page);
				return;
			}
			Route route = routes.get(path.replaceAll("^/+|/+$", ""));
			Map<String, String> p = params(ex);
			JSONObject answer;
			synchronized (this) {
				answer = route == null ? fail("Unknown path " + path) : route.answer(p);
			}
			write(ex, route == null ? 404 : 200, "application/json",
					new JSONObject().put("response", answer.toString()).toString());
		} catch (Exception e) {
			write(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	/**
	 * Query-string and body parameters together. As on a web server, a body is read as parameters only
	 * when its content type says it is a form, in the charset that content type names.
	 */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
		Matcher m = Pattern.compile("charset=([\\w-]+)").matcher(type);
		Charset charset = m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
		String body;
		try (InputStream in = ex.getRequestBody()) {
			body = new String(in.readAllBytes(), charset);
		}
		if (type.contains("x-www-form-urlencoded"))
			parseForm(body, charset, p);
		return p;
	}

	private static void parseForm(String text, Charset charset, Map<String, String> p) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(decode(name, charset), decode(value, charset));
		}
	}

	/** Percent-decodes; a value sent unencoded with a stray '%' is kept as it came. */
	private static String decode(String s, Charset charset) {
		try {
			return URLDecoder.decode(s, charset);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static void write(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}

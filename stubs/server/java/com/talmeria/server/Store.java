/*
 * Replacement server data: the seed file plus everything the app sends, kept in memory for one start, and the
 * views computed from them (shop items with their score averages, distances, geocoding, stored and generated images).
 */
package com.talmeria.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Store {
	static class User {
		int id, points, experience, logins;
		String name, password, nickname = "", email = "", phone = "", area = "86", head = "", city = "", shuomd = "";
		boolean keyChanged = true;
		long created;
		Set<Integer> friends = new LinkedHashSet<Integer>(), blacks = new LinkedHashSet<Integer>();
	}

	static class Session {
		int key, num;
		User user;
		long time;
		double lat, lng;
	}

	static class City {
		String en, cn;
		double lat, lng;
		boolean hot;
	}

	static class Shop {
		int id, visits, creator;
		String cnName, enName = "", location = "", contact = "", business_time = "", city = "", type = "qt";
		String park = "X", wifi = "X", description = "";
		double lat, lng;
		long created;
	}

	static class Comment {
		int id, shop, user, avg, taste, env, sev;
		double consume, lat, lng;
		String content;
		long time;
		List<String> imgs = new ArrayList<String>();
	}

	static class Photo {
		int id, shop, user;
		String type, tag, description, url;
		long time;
	}

	static class Sign {
		int id, shop, user;
		String content, cnName, cityType;
		long time;
		List<String> imgs = new ArrayList<String>();
	}

	static class Fav {
		int user, shop;
		long time;
	}

	static class Binding {
		int user;
		String type, uuid, app;
	}

	static class Code {
		String to, code, purpose;
		long time;
	}

	static class App {
		String title, description, url, pic;
	}

	static class Board {
		int id, section;
		String cnName, enName, description = "";
		List<String> bm = new ArrayList<String>();
	}

	static class Article {
		int id, group, board, user, reads;
		String title, content, keyWord = "";
		long time;
	}

	static class Mail {
		int from, to;
		String title, text;
		long time;
	}

	static class BbsFav {
		int id, user;
		String type, board, article, title, description;
	}

	final String base;
	private final File dir;
	private final Random random = new Random();
	private final Map<String, Integer> counters = new HashMap<String, Integer>();
	final Map<String, String> categories = new LinkedHashMap<String, String>();
	final Map<String, String> versions = new HashMap<String, String>();
	final List<City> cities = new ArrayList<City>();
	final List<User> users = new ArrayList<User>();
	final List<Session> sessions = new ArrayList<Session>();
	final List<Shop> shops = new ArrayList<Shop>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Photo> photos = new ArrayList<Photo>();
	final List<Sign> signs = new ArrayList<Sign>();
	final List<Fav> favs = new ArrayList<Fav>();
	final List<long[]> visits = new ArrayList<long[]>();
	final List<Binding> bindings = new ArrayList<Binding>();
	final List<JsonObject> reports = new ArrayList<JsonObject>();
	final List<Code> codes = new ArrayList<Code>();
	final List<App> apps = new ArrayList<App>();
	final List<Board> boards = new ArrayList<Board>();
	final List<Article> articles = new ArrayList<Article>();
	final List<Mail> mails = new ArrayList<Mail>();
	final List<BbsFav> bbsFavs = new ArrayList<BbsFav>();

	Store(String seedPath, String base) {
		this.base = base;
		JsonObject seed;
		try {
			dir = Files.createTempDirectory("talmeria-server").toFile();
			seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8))
					.getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the seed file " + seedPath + ": " + e, e);
		}
		Gson gson = new Gson();
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("categories").entrySet()) {
			categories.put(e.getKey(), e.getValue().getAsString());
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("versions").entrySet()) {
			versions.put(e.getKey(), e.getValue().getAsString());
		}
		cities.addAll(Arrays.asList(gson.fromJson(seed.get("cities"), City[].class)));
		for (Shop s : gson.fromJson(seed.get("shops"), Shop[].class)) {
			s.id = next("shop");
			s.created = now();
			shops.add(s);
		}
		for (User u : gson.fromJson(seed.get("users"), User[].class)) {
			u.id = next("user");
			u.created = now();
			users.add(u);
		}
		for (App a : gson.fromJson(seed.get("apps"), App[].class)) {
			if (a.pic == null) a.pic = image("app" + (apps.size() + 1));
			apps.add(a);
		}
		for (Board b : gson.fromJson(seed.get("boards"), Board[].class)) {
			b.id = next("board");
			boards.add(b);
		}
	}

	int next(String kind) {
		Integer n = counters.get(kind);
		n = n == null ? 1 : n + 1;
		counters.put(kind, n);
		return n;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static JsonObject reply(int result) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		return o;
	}

	/** A non-success reply; callers read the text under differing keys, so it goes under all of them. */
	static JsonObject fail(int result, String desc) {
		JsonObject o = reply(result);
		for (String k : new String[] { "faileDesc", "failDesc", "faildesc", "exception_desc", "resultDesc" }) {
			o.addProperty(k, desc);
		}
		return o;
	}

	/** Rows [start, start+size) of a list. */
	static <T> List<T> page(List<T> all, int start, int size) {
		int from = Math.min(Math.max(start, 0), all.size());
		return all.subList(from, Math.min(all.size(), from + Math.max(size, 0)));
	}

	// ---- users and sessions

	User user(String name) {
		for (User u : users) {
			if (u.name.equalsIgnoreCase(name)) return u;
		}
		return null;
	}

	User userById(int id) {
		for (User u : users) {
			if (u.id == id) return u;
		}
		return null;
	}

	String nameOf(int userId) {
		User u = userById(userId);
		return u == null ? "" : u.name;
	}

	String head(User u) {
		return u.head.length() > 0 ? u.head : image("head" + u.id);
	}

	Session session(Map<String, String> cookie) {
		for (Session s : sessions) {
			if (String.valueOf(s.key).equals(cookie.get("UTMPKEY")) && String.valueOf(s.num).equals(cookie.get("UTMPNUM"))
					&& s.user.name.equals(cookie.get("UTMPUSERID"))) {
				return s;
			}
		}
		return null;
	}

	boolean online(User u) {
		for (Session s : sessions) {
			if (s.user == u) return true;
		}
		return false;
	}

	/** A new session for the user; it ends the user's other sessions. */
	Session login(User u, double lat, double lng) {
		logout(u);
		Session s = new Session();
		s.key = 1 + random.nextInt(Integer.MAX_VALUE - 1);
		s.num = next("session");
		s.user = u;
		s.time = now();
		s.lat = lat;
		s.lng = lng;
		u.logins++;
		u.experience++;
		sessions.add(s);
		return s;
	}

	void logout(User u) {
		sessions.removeIf(s -> s.user == u);
	}

	/** The session object the client stores (UTMPKEY, UTMPNUM, UTMPUSERID, LOGINTIME ...) with the user's counters. */
	JsonObject loginData(Session s) {
		User u = s.user;
		JsonObject o = new JsonObject();
		o.addProperty("UTMPKEY", s.key);
		o.addProperty("UTMPNUM", s.num);
		o.addProperty("UTMPUSERID", u.name);
		o.addProperty("LOGINTIME", s.time);
		o.addProperty("lOGINTIME", s.time);
		o.addProperty("modifyKeyF", u.keyChanged ? "Y" : "N");
		o.addProperty("headimgURL", head(u));
		o.addProperty("nickname", u.nickname);
		o.addProperty("num_user_id", u.id);
		int articleNum = 0, mailNum = 0, favNum = 0;
		for (Article a : articles) {
			if (a.user == u.id) articleNum++;
		}
		for (Mail m : mails) {
			if (m.to == u.id) mailNum++;
		}
		for (Fav f : favs) {
			if (f.user == u.id) favNum++;
		}
		o.addProperty("articleNum", String.valueOf(articleNum));
		o.addProperty("clubNum", "0");
		o.addProperty("mailNum", String.valueOf(mailNum));
		o.addProperty("friendNum", String.valueOf(u.friends.size()));
		o.addProperty("blackNum", String.valueOf(u.blacks.size()));
		o.addProperty("favNum", String.valueOf(favNum));
		return o;
	}

	/** Adds points (and as much experience) for something the user did; the text is the reply's points_msg. */
	static String award(User u, int points, String what) {
		u.points += points;
		u.experience += points;
		return what + "成功，积分+" + points;
	}

	Code issueCode(String to, String purpose, String code) {
		Code c = new Code();
		c.to = to;
		c.purpose = purpose;
		c.code = code;
		c.time = now();
		codes.add(c);
		return c;
	}

	/** The newest code sent to this address for this purpose within maxAge seconds, or null. */
	Code code(String to, String purpose, long maxAge) {
		for (int i = codes.size() - 1; i >= 0; i--) {
			Code c = codes.get(i);
			if (c.to.equalsIgnoreCase(to) && c.purpose.equals(purpose) && now() - c.time <= maxAge) return c;
		}
		return null;
	}

	int codesToday(String to) {
		int n = 0;
		for (Code c : codes) {
			if (c.to.equals(to) && now() - c.time < 24 * 3600) n++;
		}
		return n;
	}

	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		sb.append(1 + random.nextInt(9));
		while (sb.length() < n) sb.append(random.nextInt(10));
		return sb.toString();
	}

	String token(int n) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		while (sb.length() < n) sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	// ---- cities and shops

	City city(String code) {
		for (City c : cities) {
			if (c.en.equalsIgnoreCase(code.trim()) || c.cn.equals(code.trim())) return c;
		}
		return null;
	}

	/** Shops of a city code; an empty code means every city. */
	List<Shop> shopsIn(String city) {
		List<Shop> list = new ArrayList<Shop>();
		for (Shop s : shops) {
			if (city.trim().length() == 0 || s.city.equalsIgnoreCase(city.trim())) list.add(s);
		}
		return list;
	}

	Shop shop(int id) {
		for (Shop s : shops) {
			if (s.id == id) return s;
		}
		return null;
	}

	/** The label of a category code (responses carry labels, requests codes). */
	String label(String code) {
		String l = categories.get(code);
		return l != null ? l : categories.containsValue(code) ? code : categories.get("qt");
	}

	List<Comment> commentsOf(int shopId) {
		List<Comment> list = new ArrayList<Comment>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (comments.get(i).shop == shopId) list.add(comments.get(i));
		}
		return list;
	}

	List<Photo> photosOf(int shopId) {
		List<Photo> list = new ArrayList<Photo>();
		for (int i = photos.size() - 1; i >= 0; i--) {
			if (photos.get(i).shop == shopId) list.add(photos.get(i));
		}
		return list;
	}

	int signCount(int shopId) {
		int n = 0;
		for (Sign s : signs) {
			if (s.shop == shopId) n++;
		}
		return n;
	}

	boolean isFav(User u, int shopId) {
		for (Fav f : favs) {
			if (f.user == u.id && f.shop == shopId) return true;
		}
		return false;
	}

	/** Mean of one score ("avg", "taste", "env", "sev") over the shop's comments, 0 when there are none. */
	double score(Shop s, String which) {
		List<Comment> cs = commentsOf(s.id);
		if (cs.isEmpty()) return 0;
		double sum = 0;
		for (Comment c : cs) {
			sum += which.equals("taste") ? c.taste : which.equals("env") ? c.env : which.equals("sev") ? c.sev : c.avg;
		}
		return sum / cs.size();
	}

	/** Mean of the non-zero amounts spent, -1 when nobody gave one. */
	double pay(Shop s) {
		double sum = 0;
		int n = 0;
		for (Comment c : commentsOf(s.id)) {
			if (c.consume > 0) {
				sum += c.consume;
				n++;
			}
		}
		return n == 0 ? -1 : sum / n;
	}

	static String fmt(double v) {
		double r = Math.round(v * 10) / 10.0;
		return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
	}

	/** Cover picture: the newest photo, else the newest comment picture, else "" (the client shows its default). */
	String topimg(Shop s) {
		List<Photo> ps = photosOf(s.id);
		if (!ps.isEmpty()) return ps.get(0).url;
		for (Comment c : commentsOf(s.id)) {
			if (!c.imgs.isEmpty()) return c.imgs.get(0);
		}
		return "";
	}

	/** The shop's photo names, most used first. */
	JsonArray tags(Shop s, String type, int limit) {
		final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (Photo p : photosOf(s.id)) {
			if (p.tag.length() > 0 && (type == null || type.equals(p.type))) {
				count.put(p.tag, count.containsKey(p.tag) ? count.get(p.tag) + 1 : 1);
			}
		}
		List<String> names = new ArrayList<String>(count.keySet());
		names.sort((a, b) -> count.get(b) - count.get(a));
		JsonArray arr = new JsonArray();
		for (String n : page(names, 0, limit)) arr.add(n);
		return arr;
	}

	/** Metres between two points, or -1 when either is unknown (0,0). */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		if ((lat1 == 0 && lng1 == 0) || (lat2 == 0 && lng2 == 0)) return -1;
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The point distances are measured from: the one sent, else the one given at login. */
	static double[] origin(double lat, double lng, Session viewer) {
		if ((lat == 0 && lng == 0) && viewer != null) return new double[] { viewer.lat, viewer.lng };
		return new double[] { lat, lng };
	}

	/** A shop as every shop list and shop_info send it. */
	JsonObject shopJson(Shop s, Session viewer, double[] from) {
		JsonObject o = new JsonObject();
		o.addProperty("shop_id", s.id);
		o.addProperty("cnName", s.cnName);
		o.addProperty("enName", s.enName);
		o.addProperty("city", s.city);
		o.addProperty("location", s.location);
		o.addProperty("contact", s.contact);
		o.addProperty("business_time", s.business_time);
		o.addProperty("type", label(s.type));
		o.addProperty("topimg", topimg(s));
		o.addProperty("comment_num", commentsOf(s.id).size());
		o.addProperty("avg_score", fmt(score(s, "avg")));
		o.addProperty("taste_score", fmt(score(s, "taste")));
		o.addProperty("env_score", fmt(score(s, "env")));
		o.addProperty("sev_score", fmt(score(s, "sev")));
		double pay = pay(s);
		o.addProperty("avg_pay", pay < 0 ? "" : fmt(pay));
		o.addProperty("park", s.park);
		o.addProperty("wifi", s.wifi);
		o.addProperty("lat", s.lat);
		o.addProperty("lng", s.lng);
		o.addProperty("sign_num", signCount(s.id));
		o.addProperty("shopPhotoNum", photosOf(s.id).size());
		o.addProperty("visit_num", s.visits);
		o.addProperty("isFav", viewer != null && isFav(viewer.user, s.id) ? 1 : 0);
		o.addProperty("description", s.description);
		o.add("tagList", tags(s, null, 3));
		double d = from == null ? -1 : metres(from[0], from[1], s.lat, s.lng);
		o.addProperty("distance", d < 0 ? "" : String.valueOf(Math.round(d)));
		return o;
	}

	/** A comment as the comment lists read it; imglist is an array of thumbnail URLs, or null when there are none. */
	JsonObject commentJson(Comment c) {
		User u = userById(c.user);
		JsonObject o = new JsonObject();
		o.addProperty("comment_id", c.id);
		o.addProperty("shop_id", c.shop);
		o.addProperty("user_id", c.user);
		o.addProperty("user_name", u == null ? "" : u.nickname.length() > 0 ? u.nickname : u.name);
		o.addProperty("headimg", u == null ? "" : head(u));
		o.addProperty("create_time", c.time);
		o.addProperty("avg_score", c.avg);
		o.addProperty("taste_score", c.taste);
		o.addProperty("env_score", c.env);
		o.addProperty("sev_score", c.sev);
		o.addProperty("consume", c.consume);
		o.addProperty("content", c.content);
		o.add("imglist", urls(c.imgs));
		return o;
	}

	static JsonElement urls(List<String> list) {
		if (list.isEmpty()) return JsonNull.INSTANCE;
		JsonArray arr = new JsonArray();
		for (String s : list) arr.add(s);
		return arr;
	}

	// ---- geocoding (Google geocode JSON shape), from the shops and cities kept here

	JsonObject geocode(String address) {
		// An empty or null address ends with no match and gives ZERO_RESULTS in this stub, whereas
		// the Google Geocoding API answers INVALID_REQUEST when the address is missing.
		String q = address == null ? "" : address.trim().toLowerCase();
		String found = null;
		double lat = 0, lng = 0;
		int best = 1;
		// The longest known name the query holds (or that holds the query) wins; cities win ties.
		for (City c : cities) {
			for (String t : new String[] { c.cn, c.en }) {
				int m = match(q, t);
				if (m > best) {
					best = m;
					found = c.cn + ", " + c.en;
					lat = c.lat;
					lng = c.lng;
				}
			}
		}
		for (Shop s : shops) {
			if (s.lat == 0 && s.lng == 0) continue;
			for (String t : new String[] { s.location, s.cnName, s.enName }) {
				int m = match(q, t);
				if (m > best) {
					best = m;
					found = s.location;
					lat = s.lat;
					lng = s.lng;
				}
			}
		}
		return geoReply(found, lat, lng);
	}

	private static int match(String q, String t) {
		if (q.length() == 0 || t == null || t.trim().length() < 2) return 0;
		t = t.trim().toLowerCase();
		return q.contains(t) ? t.length() : t.contains(q) ? q.length() : 0;
	}

	/** The address of a point: a shop within 300 m, else the nearest city within 100 km. */
	JsonObject reverseGeocode(String latlng) {
		String[] p = latlng.split(",");
		double lat, lng;
		try {
			lat = Double.parseDouble(p[0].trim());
			lng = Double.parseDouble(p[1].trim());
		} catch (RuntimeException e) {
			// A latlng that cannot be parsed gives ZERO_RESULTS in this stub, whereas the Google
			// Geocoding API answers INVALID_REQUEST for a malformed latlng.
			return geoReply(null, 0, 0);
		}
		String found = null;
		double best = 300;
		for (Shop s : shops) {
			double d = metres(lat, lng, s.lat, s.lng);
			if (d >= 0 && d <= best) {
				best = d;
				found = s.location;
			}
		}
		if (found == null) {
			best = 100000;
			City near = null;
			for (City c : cities) {
				double d = metres(lat, lng, c.lat, c.lng);
				if (d >= 0 && d <= best) {
					best = d;
					near = c;
				}
			}
			if (near != null) found = near.cn + ", " + near.en;
		}
		return geoReply(found, lat, lng);
	}

	/**
	 * Each reply here holds at most one result, and that result carries only formatted_address and
	 * geometry.location, whereas Google's geocoding replies can list several results, above all
	 * for reverse lookups, and each also carries address_components, place_id, types, and a
	 * geometry with location_type and viewport.
	 */
	private static JsonObject geoReply(String address, double lat, double lng) {
		JsonObject o = new JsonObject();
		JsonArray results = new JsonArray();
		o.addProperty("status", address == null ? "ZERO_RESULTS" : "OK");
		if (address != null) {
			JsonObject loc = new JsonObject();
			loc.addProperty("lat", lat);
			loc.addProperty("lng", lng);
			JsonObject geometry = new JsonObject();
			geometry.add("location", loc);
			JsonObject r = new JsonObject();
			r.addProperty("formatted_address", address);
			r.add("geometry", geometry);
			results.add(r);
		}
		o.add("results", results);
		return o;
	}

	// ---- files: uploads kept in a temp folder, thumbnails named "<file>_nail.jpg"; seed pictures generated

	/** Stores an uploaded picture; returns its URL and its thumbnail URL. */
	String[] save(ReplacementServer.Upload up) {
		String lower = up.fileName == null ? "" : up.fileName.toLowerCase();
		String ext = lower.endsWith(".png") ? ".png" : lower.endsWith(".gif") ? ".gif" : ".jpg";
		String name = next("file") + "_" + token(6) + ext;
		byte[] thumb = up.data;
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(up.data));
			if (img != null) {
				int w = Math.min(200, img.getWidth());
				int h = Math.max(1, img.getHeight() * w / img.getWidth());
				BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = small.createGraphics();
				g.drawImage(img, 0, 0, w, h, Color.WHITE, null);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(small, "jpg", out);
				thumb = out.toByteArray();
			}
			Files.write(new File(dir, name).toPath(), up.data);
			Files.write(new File(dir, name + "_nail.jpg").toPath(), thumb);
		} catch (IOException e) {
			throw new IllegalStateException("cannot store " + name, e);
		}
		return new String[] { base + "/files/" + name, base + "/files/" + name + "_nail.jpg" };
	}

	byte[] readFile(String name) {
		if (name.contains("/") || name.contains("..")) return null;
		File f = new File(dir, name);
		try {
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		} catch (IOException e) {
			return null;
		}
	}

	void deleteFiles() {
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) f.delete();
		}
		dir.delete();
	}

	/** URL of a generated picture (its thumbnail is the same URL + "_nail.png"). */
	String image(String key) {
		return base + "/img/" + key + ".png";
	}

	/** A small picture drawn for a name: a coloured square with a lighter disc, smaller for "_nail" names. */
	static byte[] generatedImage(String name) {
		if (!name.matches("[A-Za-z0-9_-]+\\.png(_nail\\.png)?")) return null;
		String key = name.substring(0, name.indexOf(".png"));
		int size = name.contains("_nail") ? 80 : 240;
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Color c = Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
		g.setColor(c);
		g.fillRect(0, 0, size, size);
		g.setColor(c.brighter());
		g.fillOval(size / 4, size / 4, size / 2, size / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}
}

/*
 * Replacement server: the DIANPING_HOST calls (msg.method) for cities, shops, reviews, photos, favourites and
 * check-ins, answered from what Store keeps. The user is the one of the cookie session.
 */
package com.talmeria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.talmeria.server.ReplacementServer.Req;
import com.talmeria.server.ReplacementServer.Upload;
import com.talmeria.server.Store.City;
import com.talmeria.server.Store.Comment;
import com.talmeria.server.Store.Fav;
import com.talmeria.server.Store.Photo;
import com.talmeria.server.Store.Shop;
import com.talmeria.server.Store.Sign;
import com.talmeria.server.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Dianping {
	/** Radii of the nearby filter, by the index the client sends (1..7). */
	private static final int[] RADIUS = { 200, 500, 1000, 2000, 5000, 10000, 50000 };
	private final Store st;

	Dianping(Store st) {
		this.st = st;
	}

	JsonObject handle(String method, Req r) {
		switch (method) {
		case "shop_recommend": return recommend(r);
		case "best_shop": return ranking(r, "avg");
		case "taste_best_shop": return ranking(r, "taste");
		case "env_best_shop": return ranking(r, "env");
		case "sev_best_shop": return ranking(r, "sev");
		case "week_hot": return ranking(r, "week");
		case "shop_info": return shopInfo(r);
		case "getCityList": return cityList();
		case "setMyCity": return setMyCity(r);
		case "getMyCity": return getMyCity(r);
		case "getComments": return comments(r);
		case "getCommentByScore": return commentsByScore(r);
		case "shopComment": return shopComment(r);
		case "modifyComment": return modifyComment(r);
		case "userComment": return userComments(r);
		case "deleteComment": return deleteComment(r);
		case "getPhotos": return photos(r);
		case "uploadPhotos": return uploadPhoto(r);
		case "getMyShopsList": return myShops(r);
		case "getMyShopsPhotosList": return myShopPhotos(r);
		case "updatePhoto": return updatePhoto(r);
		case "deletePhoto": return deletePhoto(r);
		case "getTags": return tags(r);
		case "shop_search": return search(r);
		case "searchResult": return suggestions(r);
		case "new_shop": return newShops(r);
		case "createFavShop": return createFav(r);
		case "deleteFav": return deleteFav(r);
		case "getFavShop": return favShops(r);
		case "addShop": return addShop(r);
		case "shopError": return r.has("location") ? addShop(r) : shopError(r);
		case "isLogin": return Store.reply(r.user() != null ? 1 : 2);
		case "signIn": return signIn(r);
		case "getShopSign": return shopSigns(r);
		case "getMySign": return mySigns(r);
		default: return Store.fail(0, "未知的请求: " + method);
		}
	}

	private JsonObject list(int result, List<JsonObject> items) {
		JsonObject o = Store.reply(result);
		JsonArray arr = new JsonArray();
		for (JsonObject i : items) arr.add(i);
		o.add("data", arr);
		return o;
	}

	private List<JsonObject> shopItems(List<Shop> shops, Req r, double[] from) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Shop s : shops) items.add(st.shopJson(s, r.session, from));
		return items;
	}

	private double[] from(Req r) {
		return Store.origin(r.d("lat"), r.d("lng"), r.session);
	}

	/** Visits, comments and check-ins of the last seven days. */
	private int weekActivity(Shop s) {
		long since = Store.now() - 7 * 24 * 3600;
		int n = 0;
		for (long[] v : st.visits) {
			if (v[0] == s.id && v[1] >= since) n++;
		}
		for (Comment c : st.commentsOf(s.id)) {
			if (c.time >= since) n += 3;
		}
		for (Sign g : st.signs) {
			if (g.shop == s.id && g.time >= since) n += 2;
		}
		return n;
	}

	/** The city's shops best first by one score (or by this week's activity); up to 20. */
	private JsonObject ranking(Req r, final String which) {
		List<Shop> shops = st.shopsIn(r.s("city"));
		final Map<Shop, Double> key = new LinkedHashMap<Shop, Double>();
		for (Shop s : shops) key.put(s, which.equals("week") ? weekActivity(s) * 1000.0 + s.visits : st.score(s, which));
		shops.sort(Comparator.comparing((Shop s) -> -key.get(s)).thenComparing(s -> -st.commentsOf(s.id).size()));
		return list(1, shopItems(Store.page(shops, 0, 20), r, from(r)));
	}

	/** Recommendations for a city: the most popular shops (visits, reviews, check-ins, favourites) with good scores. */
	private JsonObject recommend(Req r) {
		List<Shop> shops = st.shopsIn(r.s("city"));
		final Map<Shop, Double> key = new LinkedHashMap<Shop, Double>();
		for (Shop s : shops) {
			int favs = 0;
			for (Fav f : st.favs) {
				if (f.shop == s.id) favs++;
			}
			key.put(s, s.visits + 5.0 * st.commentsOf(s.id).size() + 3 * st.signCount(s.id) + 2 * favs + 10 * st.score(s, "avg"));
		}
		shops.sort(Comparator.comparing((Shop s) -> -key.get(s)));
		JsonObject o = list(1, shopItems(Store.page(shops, 0, 10), r, from(r)));
		// nothing to recommend: data null, which the client shows as its no-data view
		if (shops.isEmpty()) o.add("data", JsonNull.INSTANCE);
		return o;
	}

	private JsonObject shopInfo(Req r) {
		Shop s = st.shop(r.i("shop_id", 0));
		JsonObject o = Store.reply(s == null ? 3 : 1);
		if (s == null) {
			o.add("data", JsonNull.INSTANCE);
			return o;
		}
		s.visits++;
		st.visits.add(new long[] { s.id, Store.now() });
		JsonObject d = st.shopJson(s, r.session, from(r));
		d.add("tagList", st.tags(s, null, r.i("tagLimit", 2)));
		JsonArray photos = new JsonArray();
		for (Photo p : Store.page(st.photosOf(s.id), 0, 4)) photos.add(photoJson(p));
		d.add("newPhotos", photos);
		JsonArray cs = new JsonArray();
		for (Comment c : Store.page(st.commentsOf(s.id), 0, r.i("commentLimit", 2))) cs.add(st.commentJson(c));
		d.add("newComments", cs);
		o.add("data", d);
		return o;
	}

	private JsonObject cityList() {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (City c : st.cities) {
			JsonObject o = new JsonObject();
			o.addProperty("city_concise", c.en);
			o.addProperty("city_name", c.cn);
			o.addProperty("lat", c.lat);
			o.addProperty("lng", c.lng);
			o.addProperty("hot", c.hot ? 1 : 0);
			items.add(o);
		}
		return list(1, items);
	}

	private JsonObject setMyCity(Req r) {
		if (r.user() == null) return Store.fail(2, "请先登录");
		City c = st.city(r.s("city"));
		if (c == null) return Store.fail(3, "没有这个城市");
		r.user().city = c.en;
		return Store.reply(1);
	}

	private JsonObject getMyCity(Req r) {
		if (r.user() == null || r.user().city.length() == 0) return Store.fail(2, "还没有选择城市");
		City c = st.city(r.user().city);
		JsonObject d = new JsonObject();
		d.addProperty("city", c == null ? "0" : c.en);
		d.addProperty("cityname", c == null ? "" : c.cn);
		JsonObject o = Store.reply(1);
		o.add("data", d);
		return o;
	}

	// ---- reviews

	private List<JsonObject> commentItems(List<Comment> cs) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Comment c : cs) items.add(st.commentJson(c));
		return items;
	}

	private JsonObject comments(Req r) {
		List<Comment> cs = st.commentsOf(r.i("shop_id", 0));
		JsonObject score = new JsonObject();
		score.addProperty("score_all", cs.size());
		for (int star = 5; star >= 1; star--) {
			int n = 0;
			for (Comment c : cs) {
				if (c.avg == star) n++;
			}
			score.addProperty("score_" + star, n);
		}
		JsonObject o = list(1, commentItems(Store.page(cs, r.i("startPos", 0), r.i("pageSize", 10))));
		o.add("score", score);
		o.addProperty("count", cs.size());
		// no review: data null, which the review list shows as its no-data view
		if (cs.isEmpty()) o.add("data", JsonNull.INSTANCE);
		return o;
	}

	private JsonObject commentsByScore(Req r) {
		int id = r.i("shop_id", 0), star = r.i("start", 0);
		if (id <= 0) return emptyData(2, "缺少商户编号");
		if (st.shop(id) == null) return emptyData(3, "商户不存在");
		if (star < 1 || star > 6) return emptyData(4, "星级不正确");
		List<Comment> cs = new ArrayList<Comment>();
		for (Comment c : st.commentsOf(id)) {
			if (star == 6 || c.avg == star) cs.add(c);
		}
		JsonObject o = list(1, commentItems(Store.page(cs, r.i("startPos", 0), r.i("pageSize", 10))));
		o.addProperty("count", cs.size());
		if (cs.isEmpty()) o.add("data", JsonNull.INSTANCE);
		return o;
	}

	private JsonObject emptyData(int result, String desc) {
		JsonObject o = Store.fail(result, desc);
		o.add("data", new JsonArray());
		o.addProperty("count", 0);
		return o;
	}

	/** A score of 1 to 5, or 0 where the value is no number. */
	private static int star(String v) {
		try {
			return Math.max(1, Math.min(5, (int) Math.round(Double.parseDouble(v.trim()))));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double money(String v) {
		try {
			return Math.max(0, Double.parseDouble(v.trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Scores and text of a review as the client sends them (newlines may arrive as the two characters \n); false,
	 * with the review left as it was, where a score is no number.
	 */
	private static boolean fill(Comment c, Req r) {
		int avg = star(r.s("avg_score")), taste = star(r.s("taste_score")), env = star(r.s("env_score")),
				sev = star(r.s("sev_score"));
		if (avg == 0 || taste == 0 || env == 0 || sev == 0) return false;
		c.avg = avg;
		c.taste = taste;
		c.env = env;
		c.sev = sev;
		c.consume = money(r.s("consume"));
		c.content = r.s("content").replace("\\n", "\n");
		return true;
	}

	private static boolean known(String v) {
		return v.equals("F") || v.equals("C") || v.equals("N");
	}

	private JsonObject shopComment(Req r) {
		User u = r.user();
		if (u == null) return Store.fail(100, "请先登录");
		if (r.s("content").trim().length() == 0) return Store.fail(0, "请填写点评内容");
		int id = r.i("shop_id", 0);
		if (id <= 0) return Store.fail(2, "缺少商户编号");
		Shop s = st.shop(id);
		if (s == null) return Store.fail(3, "商户不存在");
		Comment c = new Comment();
		c.id = st.next("comment");
		c.shop = id;
		c.user = u.id;
		c.time = Store.now();
		c.lat = r.d("lat");
		c.lng = r.d("lng");
		if (!fill(c, r)) return Store.fail(5, "评分不正确");
		for (Upload up : r.files) c.imgs.add(st.save(up)[1]);
		st.comments.add(c);
		if (known(r.s("park"))) s.park = r.s("park");
		if (known(r.s("wifi"))) s.wifi = r.s("wifi");
		JsonObject o = Store.reply(1);
		o.addProperty("comment_id", c.id);
		o.addProperty("points_msg", Store.award(u, 5, "点评"));
		return o;
	}

	private Comment comment(int id) {
		for (Comment c : st.comments) {
			if (c.id == id) return c;
		}
		return null;
	}

	private JsonObject modifyComment(Req r) {
		if (r.user() == null) return Store.fail(100, "请先登录");
		if (!r.has("comment_id")) return Store.fail(2, "缺少点评编号");
		Comment c = comment(r.i("comment_id", 0));
		if (c == null) return Store.fail(3, "点评不存在");
		if (c.user != r.user().id) return Store.fail(6, "只能修改自己的点评");
		if (r.s("content").trim().length() == 0) return Store.fail(4, "点评内容太短");
		return fill(c, r) ? Store.reply(1) : Store.fail(6, "评分不正确");
	}

	private JsonObject userComments(Req r) {
		User u = r.user();
		if (u == null) return emptyData(100, "请先登录");
		List<Comment> mine = new ArrayList<Comment>();
		for (int i = st.comments.size() - 1; i >= 0; i--) {
			if (st.comments.get(i).user == u.id) mine.add(st.comments.get(i));
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Comment c : Store.page(mine, r.i("startPos", 0), r.i("pageSize", 10))) {
			Shop s = st.shop(c.shop);
			JsonObject o = st.commentJson(c);
			for (String k : new String[] { "avg_score", "taste_score", "env_score", "sev_score" }) {
				o.addProperty(k, o.get(k).getAsString());
			}
			o.addProperty("consume", Store.fmt(c.consume));
			o.addProperty("cnName", s == null ? "" : s.cnName);
			items.add(o);
		}
		JsonObject o = list(1, items);
		o.addProperty("count", mine.size());
		return o;
	}

	private JsonObject deleteComment(Req r) {
		JsonObject o;
		Comment c = comment(r.i("comment_id", 0));
		if (r.user() == null) o = Store.fail(100, "请先登录");
		else if (c == null || c.user != r.user().id) o = Store.fail(2, "没有权限");
		else {
			st.comments.remove(c);
			o = Store.reply(1);
		}
		o.addProperty("data", "");
		return o;
	}

	// ---- photos

	private static JsonObject photoJson(Photo p) {
		JsonObject o = new JsonObject();
		o.addProperty("img_id", p.id);
		o.addProperty("shop_id", p.shop);
		o.addProperty("type", p.type);
		o.addProperty("img_name", p.tag);
		o.addProperty("description", p.description);
		o.addProperty("url", p.url);
		return o;
	}

	private JsonObject photos(Req r) {
		String type = r.s("type");
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Photo p : st.photosOf(r.i("shop_id", 0))) {
			if (type.length() == 0 || type.equals("all") || type.equals(p.type)) items.add(photoJson(p));
		}
		JsonObject o = list(1, Store.page(items, r.i("startPos", 0), r.i("pageSize", 10)));
		o.addProperty("count", items.size());
		return o;
	}

	private JsonObject uploadPhoto(Req r) {
		User u = r.user();
		Shop s = st.shop(r.i("shop_id", 0));
		JsonObject o = u == null ? Store.fail(2, "请先登录") : s == null ? Store.fail(3, "缺少商户编号")
				: r.files.isEmpty() ? Store.fail(6, "上传失败") : null;
		if (o != null) {
			o.addProperty("points_msg", "");
			return o;
		}
		for (Upload up : r.files) {
			Photo p = new Photo();
			p.id = st.next("photo");
			p.shop = s.id;
			p.user = u.id;
			p.type = r.s("type").length() > 0 ? r.s("type") : "auto";
			p.tag = r.s("tag_name").length() > 0 ? r.s("tag_name") : "网友图片";
			p.description = r.s("description");
			p.url = st.save(up)[1];
			p.time = Store.now();
			st.photos.add(p);
		}
		o = Store.reply(1);
		o.addProperty("points_msg", Store.award(u, 2, "上传图片"));
		return o;
	}

	private List<Photo> myPhotos(User u, int shopId) {
		List<Photo> list = new ArrayList<Photo>();
		for (int i = st.photos.size() - 1; i >= 0; i--) {
			Photo p = st.photos.get(i);
			if (p.user == u.id && (shopId == 0 || p.shop == shopId)) list.add(p);
		}
		return list;
	}

	private JsonObject myShops(Req r) {
		if (r.user() == null) return emptyData(100, "请先登录");
		Map<Integer, List<Photo>> byShop = new LinkedHashMap<Integer, List<Photo>>();
		for (Photo p : myPhotos(r.user(), 0)) {
			if (!byShop.containsKey(p.shop)) byShop.put(p.shop, new ArrayList<Photo>());
			byShop.get(p.shop).add(p);
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Map.Entry<Integer, List<Photo>> e : byShop.entrySet()) {
			Shop s = st.shop(e.getKey());
			JsonObject o = new JsonObject();
			o.addProperty("shop_id", e.getKey());
			o.addProperty("shop_name", s == null ? "" : s.cnName);
			o.addProperty("url", e.getValue().get(0).url);
			o.addProperty("count", e.getValue().size());
			items.add(o);
		}
		JsonObject o = list(1, Store.page(items, r.i("startPos", 0), r.i("pageSize", 10)));
		o.addProperty("count", items.size());
		return endOfList(o);
	}

	/** The screens of my favourites, my photo shops, the check-in lists and the newest shops read an empty page as data "". */
	private static JsonObject endOfList(JsonObject o) {
		if (o.getAsJsonArray("data").size() == 0) o.addProperty("data", "");
		return o;
	}

	private JsonObject myShopPhotos(Req r) {
		if (r.user() == null) return emptyData(100, "请先登录");
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Photo p : myPhotos(r.user(), r.i("shop_id", -1))) items.add(photoJson(p));
		JsonObject o = list(1, items);
		o.addProperty("count", items.size());
		return o;
	}

	private Photo photo(int id) {
		for (Photo p : st.photos) {
			if (p.id == id) return p;
		}
		return null;
	}

	private JsonObject updatePhoto(Req r) {
		Photo p = photo(r.i("img_id", 0));
		JsonObject o;
		if (r.user() == null || p == null || p.user != r.user().id) o = Store.fail(2, "没有权限");
		else if (r.s("type").length() == 0) o = Store.fail(3, "请选择图片类型");
		else if (r.s("tag_name").length() == 0) o = Store.fail(4, "请填写图片名称");
		else {
			p.type = r.s("type");
			p.tag = r.s("tag_name");
			o = Store.reply(1);
		}
		o.addProperty("data", "");
		return o;
	}

	private JsonObject deletePhoto(Req r) {
		Photo p = photo(r.i("img_id", 0));
		JsonObject o;
		if (r.user() == null || p == null || p.user != r.user().id) o = Store.fail(2, "没有权限");
		else {
			st.photos.remove(p);
			o = Store.reply(1);
		}
		o.addProperty("data", "");
		return o;
	}

	private JsonObject tags(Req r) {
		Shop s = st.shop(r.i("shop_id", 0));
		List<JsonObject> items = new ArrayList<JsonObject>();
		if (s != null) {
			for (JsonElement t : st.tags(s, r.s("type"), 50)) {
				JsonObject o = new JsonObject();
				o.addProperty("tag_name", t.getAsString());
				items.add(o);
			}
		}
		return list(1, items);
	}

	// ---- search and lists

	private boolean matches(Shop s, String kw) {
		if (kw.length() == 0) return true;
		kw = kw.toLowerCase();
		String tags = st.tags(s, null, 50).toString();
		for (String t : new String[] { s.cnName, s.enName, s.location, st.label(s.type), s.description, tags }) {
			if (t != null && t.toLowerCase().contains(kw)) return true;
		}
		return false;
	}

	private JsonObject search(Req r) {
		String type = r.s("type").trim(), kw = r.s("keywords").trim(), sort = r.s("sortType").trim();
		final double[] from = from(r);
		double radius = -1;
		if (r.d("lat") != 0 && !r.s("distance").equals("all") && r.s("distance").length() > 0) {
			int i = r.i("distance", 0);
			radius = i >= 1 && i <= RADIUS.length ? RADIUS[i - 1] : i > RADIUS.length ? i : -1;
		}
		List<Shop> found = new ArrayList<Shop>();
		for (Shop s : st.shopsIn(r.s("city"))) {
			if (type.length() > 0 && !type.equals("all") && !type.equals(s.type) && !type.equals(st.label(s.type))) continue;
			if (!matches(s, kw)) continue;
			if (radius > 0) {
				double d = Store.metres(r.d("lat"), r.d("lng"), s.lat, s.lng);
				if (d < 0 || d > radius) continue;
			}
			found.add(s);
		}
		sort(found, sort.length() > 0 ? sort : from[0] != 0 ? "distance" : "avg_score", from);
		JsonObject o = list(1, shopItems(Store.page(found, r.i("startPos", 0), r.i("pageSize", 10)), r, from));
		o.addProperty("count", found.size());
		return o;
	}

	private void sort(List<Shop> shops, String sort, final double[] from) {
		final Map<Shop, Double> key = new LinkedHashMap<Shop, Double>();
		for (Shop s : shops) {
			double v;
			switch (sort) {
			case "distance":
				v = Store.metres(from[0], from[1], s.lat, s.lng);
				v = v < 0 ? Double.MAX_VALUE : v;
				break;
			case "comment_num": v = -st.commentsOf(s.id).size(); break;
			case "visit_num": v = -s.visits; break;
			case "taste_score": v = -st.score(s, "taste"); break;
			case "env_score": v = -st.score(s, "env"); break;
			case "sev_score": v = -st.score(s, "sev"); break;
			case "pay_asc": v = st.pay(s) < 0 ? Double.MAX_VALUE : st.pay(s); break;
			case "pay_desc": v = -st.pay(s); break;
			default: v = -st.score(s, "avg");
			}
			key.put(s, v);
		}
		shops.sort(Comparator.comparing((Shop s) -> key.get(s)));
	}

	/** Suggestions while typing: names, categories and photo names holding the text, with their number of hits. */
	private JsonObject suggestions(Req r) {
		String kw = r.s("keyword").trim().toLowerCase();
		List<Shop> city = st.shopsIn(r.s("city"));
		List<String> words = new ArrayList<String>();
		if (kw.length() > 0) {
			for (Shop s : city) {
				List<String> cand = new ArrayList<String>();
				cand.add(s.cnName);
				cand.add(s.enName);
				cand.add(st.label(s.type));
				for (JsonElement t : st.tags(s, null, 50)) cand.add(t.getAsString());
				for (String w : cand) {
					if (w != null && w.toLowerCase().contains(kw) && !words.contains(w)) words.add(w);
				}
			}
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (String w : Store.page(words, 0, 10)) {
			int hits = 0;
			for (Shop s : city) {
				if (matches(s, w)) hits++;
			}
			JsonObject o = new JsonObject();
			o.addProperty("keywords", w);
			o.addProperty("search_results", hits);
			items.add(o);
		}
		if (items.isEmpty()) {
			// no suggestion: data "", which the client shows as the typed text with 0 hits
			JsonObject o = Store.reply(1);
			o.addProperty("data", "");
			return o;
		}
		return list(1, items);
	}

	private JsonObject newShops(Req r) {
		List<Shop> shops = st.shopsIn(r.s("city"));
		shops.sort(Comparator.comparing((Shop s) -> -s.created).thenComparing(s -> -s.id));
		return endOfList(list(1, shopItems(Store.page(shops, 0, 20), r, from(r))));
	}

	// ---- favourites

	private JsonObject createFav(Req r) {
		User u = r.user();
		if (u == null) return Store.fail(100, "请先登录");
		if (!r.has("shop_id")) return Store.fail(2, "缺少商户编号");
		Shop s = st.shop(r.i("shop_id", 0));
		if (s == null) return Store.fail(3, "商户不存在");
		if (st.isFav(u, s.id)) return Store.fail(4, "已经收藏过了");
		Fav f = new Fav();
		f.user = u.id;
		f.shop = s.id;
		f.time = Store.now();
		st.favs.add(f);
		JsonObject o = Store.reply(1);
		o.addProperty("points_msg", Store.award(u, 1, "收藏"));
		return o;
	}

	private JsonObject deleteFav(Req r) {
		User u = r.user();
		if (u == null) return Store.fail(100, "请先登录");
		if (!r.has("shop_id")) return Store.fail(2, "缺少商户编号");
		Shop s = st.shop(r.i("shop_id", 0));
		if (s == null) return Store.fail(3, "商户不存在");
		for (Fav f : st.favs) {
			if (f.user == u.id && f.shop == s.id) {
				st.favs.remove(f);
				return Store.reply(1);
			}
		}
		return Store.fail(4, "没有收藏这个商户");
	}

	private JsonObject favShops(Req r) {
		User u = r.user();
		if (u == null) return emptyData(100, "请先登录");
		List<Shop> shops = new ArrayList<Shop>();
		for (int i = st.favs.size() - 1; i >= 0; i--) {
			if (st.favs.get(i).user == u.id) shops.add(st.shop(st.favs.get(i).shop));
		}
		JsonObject o = list(1, shopItems(Store.page(shops, r.i("startPos", 0), r.i("pageSize", 10)), r, from(r)));
		o.addProperty("count", shops.size());
		return endOfList(o);
	}

	// ---- new shops and error reports

	/** addShop, and shopError with the fields of a shop (a proposed correction, kept as a report). */
	private JsonObject addShop(Req r) {
		User u = r.user();
		if (u == null) return Store.fail(4, "请先登录");
		City city = st.city(r.s("city_type"));
		if (city == null) return Store.fail(3, "请选择城市");
		String name = r.s("cnName").trim(), location = r.s("location").trim();
		if (name.length() == 0 || location.length() == 0) return Store.fail(6, "请填写商户名称和地址");
		if (r.has("shopid")) return report(r, "modify");
		for (Shop s : st.shopsIn(city.en)) {
			if (s.cnName.equals(name) && s.location.equals(location)) return Store.fail(5, "商户已存在");
		}
		Shop s = new Shop();
		s.id = st.next("shop");
		s.cnName = name;
		s.enName = r.s("enName").trim();
		s.location = location;
		s.contact = r.s("contact").trim();
		s.business_time = r.s("business_time").trim();
		s.city = city.en;
		s.type = st.categories.containsKey(r.s("type")) ? r.s("type") : "qt";
		s.lat = r.d("lat");
		s.lng = r.d("lng");
		if (s.lat == 0 && s.lng == 0) {
			JsonObject g = st.geocode(city.cn + location);
			if (g.getAsJsonArray("results").size() > 0) {
				JsonObject loc = g.getAsJsonArray("results").get(0).getAsJsonObject().getAsJsonObject("geometry").getAsJsonObject("location");
				s.lat = loc.get("lat").getAsDouble();
				s.lng = loc.get("lng").getAsDouble();
			}
		}
		s.creator = u.id;
		s.created = Store.now();
		st.shops.add(s);
		JsonObject o = Store.reply(1);
		o.addProperty("shop_id", s.id);
		o.addProperty("points_msg", Store.award(u, 10, "添加商户"));
		return o;
	}

	private JsonObject shopError(Req r) {
		if (st.shop(r.i("shopid", 0)) == null) return Store.fail(3, "商户不存在");
		String type = r.s("type");
		if (!type.equals("closed") && !type.equals("map") && !type.equals("info") && !type.equals("duplicate")) {
			return Store.fail(2, "请选择错误类型");
		}
		return report(r, type);
	}

	private JsonObject report(Req r, String kind) {
		if (st.shop(r.i("shopid", 0)) == null) return Store.fail(3, "商户不存在");
		JsonObject rep = r.msg.deepCopy();
		rep.addProperty("kind", kind);
		rep.addProperty("reporter", r.user() == null ? 0 : r.user().id);
		rep.addProperty("time", Store.now());
		st.reports.add(rep);
		return Store.reply(1);
	}

	// ---- check-ins

	private JsonObject signIn(Req r) {
		User u = r.user();
		if (u == null) return Store.fail(100, "请先登录");
		Shop s = st.shop(r.i("shopid", 0));
		if (s == null) return Store.fail(3, "商户不存在");
		Sign g = new Sign();
		g.id = st.next("sign");
		g.shop = s.id;
		g.user = u.id;
		g.content = r.s("content").replace("\\n", "\n");
		g.cnName = s.cnName;
		g.cityType = r.s("city_type");
		g.time = Store.now();
		for (Upload up : r.files) g.imgs.add(st.save(up)[1]);
		st.signs.add(g);
		JsonObject o = Store.reply(1);
		o.addProperty("points_msg", Store.award(u, 2, "签到"));
		return o;
	}

	private JsonObject signJson(Sign g) {
		JsonObject o = new JsonObject();
		o.addProperty("shop_id", g.shop);
		o.addProperty("cnName", g.cnName);
		o.addProperty("user_id", st.nameOf(g.user));
		o.addProperty("content", g.content);
		o.add("imglist", Store.urls(g.imgs));
		o.addProperty("sign_time", g.time);
		return o;
	}

	private JsonObject shopSigns(Req r) {
		int id = r.i("shopid", 0);
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (int i = st.signs.size() - 1; i >= 0; i--) {
			if (st.signs.get(i).shop == id) items.add(signJson(st.signs.get(i)));
		}
		JsonObject o = list(1, Store.page(items, r.i("page", 0), 20));
		o.addProperty("shopid", id);
		o.addProperty("count", items.size());
		return endOfList(o);
	}

	private JsonObject mySigns(Req r) {
		if (r.user() == null) return emptyData(100, "请先登录");
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (int i = st.signs.size() - 1; i >= 0; i--) {
			if (st.signs.get(i).user == r.user().id) items.add(signJson(st.signs.get(i)));
		}
		JsonObject o = list(1, Store.page(items, r.i("page", 0), 20));
		o.addProperty("count", items.size());
		return endOfList(o);
	}
}

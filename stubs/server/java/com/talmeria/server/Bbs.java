/*
 * Replacement server: the BBS_HOST calls (msg.reqType) for accounts, sessions, codes, third-party bindings,
 * profiles, friends, blacklist, mail, app version, recommended apps and the forum, answered from what Store keeps.
 */
package com.talmeria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talmeria.server.ReplacementServer.Req;
import com.talmeria.server.Store.App;
import com.talmeria.server.Store.Article;
import com.talmeria.server.Store.BbsFav;
import com.talmeria.server.Store.Binding;
import com.talmeria.server.Store.Board;
import com.talmeria.server.Store.Code;
import com.talmeria.server.Store.Mail;
import com.talmeria.server.Store.Session;
import com.talmeria.server.Store.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Handlers keep no state of their own: each one reads the request through Req, reads and changes
 * Store's lists in place through st, and returns the JsonObject to send. Several reqTypes share
 * one handler, with a flag or a different key telling them apart.
 */
class Bbs {
	/**
	 * Names are lower-cased before the lookup, so "Admin" or "ROOT" is refused as well;
	 * nameProblem and checkName both use this list.
	 */
	private static final List<String> RESERVED = Arrays.asList("admin", "administrator", "root", "system", "sysop", "guest");
	private static final String MAIL = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";
	private final Store st;

	Bbs(Store st) {
		this.st = st;
	}

	/**
	 * 0101 and 0103 both give the newest threads. 0002 and 1107 differ only in the key that names
	 * the board (boardId or clubName). Friend and blacklist calls share people, addPerson and
	 * removePerson through the boolean flag. Adding takes a user name, while removing takes a
	 * numeric id.
	 */
	JsonObject handle(String reqType, Req r) {
		switch (reqType) {
		case "0601": return login(r);
		case "0603": return logout(r);
		case "100014": return myPage(r);
		case "100017": return avatar(r);
		case "100003": return changeAccount(r);
		case "100021": return phoneAccount(r);
		case "100012": return mailReset(r);
		case "100005": return mailCode(r);
		case "100007": return mailRegister(r);
		case "1201": return checkUuid(r);
		case "1202": return newBoundUser(r);
		case "1203": return bindOldUser(r);
		case "1204": return bindingList(r);
		case "1205": return bind(r);
		case "1207": return unbind(r);
		case "1208": return checkName(r);
		case "100027": return version(r);
		case "0604": return userInfo(r);
		case "0803": return people(r, true);
		case "0804": return people(r, false);
		case "08031": return addPerson(r, r.s("friend_user_id"), true);
		case "08032": return removePerson(r, r.i("numFriendsId", 0), true);
		case "08041": return addPerson(r, r.s("black_user_id"), false);
		case "08042": return removePerson(r, r.i("numBlackId", 0), false);
		case "0908": return sendMail(r);
		case "0807": return apps(r);
		case "0104": return hotBoards(r);
		case "0101": return threads(r, "new");
		case "0102": return threads(r, "hot");
		case "0103": return threads(r, "new");
		case "100011": return pictures(r);
		case "0002": return thread(r, board(r.s("boardId")), r.i("groupId", 0));
		case "1107": return thread(r, board(r.s("clubName")), r.i("groupId", 0));
		case "0024": return article(r, r.i("articleId", 0));
		case "1108": return article(r, r.i("articleId", 0));
		case "100010": return essence(r);
		case "100008": return sameHot(r);
		case "0003": return boardArticles(r);
		case "100009": return boardDetail(r);
		case "08051": return searchBoards(r);
		case "08053": return searchUsers(r);
		case "0701": return post(r);
		case "0023": return update(r);
		case "0022": return delete(r);
		case "1116": return delete(r);
		case "1001": return favorite(r);
		// The favId test comes first, so a request that carries both favId and page is handled as
		// a favorite delete.
		default:
			// The forum callers pass these reqTypes in themselves (and are not in the tree): known by their keys.
			if (r.has("favId")) return delFavorite(r);
			if (r.has("sectionId") || r.has("page")) return threads(r, "new");
			return Store.fail(0, "未知的请求: " + reqType);
		}
	}

	/**
	 * Wraps one item in a one-element array under "data". The given result code goes to
	 * Store.reply, so callers can put a failure code on a reply that has data.
	 */
	private static JsonObject data(int result, JsonObject item) {
		JsonObject o = Store.reply(result);
		JsonArray arr = new JsonArray();
		arr.add(item);
		o.add("data", arr);
		return o;
	}

	/**
	 * Always uses result 1. An empty list still gives an empty "data" array, not a failure.
	 */
	private static JsonObject list(List<JsonObject> items) {
		JsonObject o = Store.reply(1);
		JsonArray arr = new JsonArray();
		for (JsonObject i : items) arr.add(i);
		o.add("data", arr);
		return o;
	}

	/**
	 * Stored times are in seconds, so they are multiplied by 1000 for Date, and the text uses the
	 * JVM's default time zone. For example, 0 gives "1970-01-01 00:00" under UTC. A new formatter
	 * is made on each call, so no SimpleDateFormat instance is ever shared.
	 */
	private static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/**
	 * Code 100 is what most handlers return when r.user() is null. bind and unbind return code 2
	 * instead.
	 */
	private static JsonObject notLoggedIn() {
		return Store.fail(100, "请先登录");
	}

	// ---- login and account

	/** A user by name, else by phone number or mail address. */
	private User find(String id) {
		// The exact-name lookup through st.user runs first. The loop only assigns while u is still
		// null, so if that fails, the first user in list order whose phone is equal, or whose mail
		// is equal ignoring case, wins. An empty id never matches by phone or mail.
		User u = st.user(id);
		for (User v : st.users) {
			if (u == null && id.length() > 0 && (id.equals(v.phone) || id.equalsIgnoreCase(v.email))) u = v;
		}
		return u;
	}

	private JsonObject login(Req r) {
		// The name is trimmed for the lookup, but the password is compared exactly as sent. A
		// failure echoes the name as typed. A success echoes the stored account name, so a login
		// by phone number reports the account's name.
		User u = find(r.s("username").trim());
		JsonObject d;
		JsonObject o;
		if (u == null || !u.password.equals(r.s("password"))) {
			d = new JsonObject();
			d.addProperty("loginResult", "2");
			d.addProperty("faileDesc", "用户名或密码错误");
			o = data(2, d);
			o.addProperty("username", r.s("username"));
		} else {
			// The session made by st.login, which gets the lat and lng fields, is turned into the
			// data item by st.loginData before loginResult is added.
			d = st.loginData(st.login(u, r.d("lat"), r.d("lng")));
			d.addProperty("loginResult", "1");
			o = data(1, d);
			o.addProperty("username", u.name);
		}
		o.addProperty("reqType", "0601");
		return o;
	}

	private JsonObject logout(Req r) {
		// The reply is always success, whether or not the request carried a session.
		if (r.session != null) st.sessions.remove(r.session);
		JsonObject d = new JsonObject();
		d.addProperty("logoutResult", "1");
		return data(1, d);
	}

	private JsonObject myPage(Req r) {
		User u = r.user();
		if (u == null) return notLoggedIn();
		JsonObject d = new JsonObject();
		d.addProperty("UTMPUSERID", u.name);
		d.addProperty("nickname", u.nickname);
		d.addProperty("headimgURL", st.head(u));
		d.addProperty("total_points", u.points);
		d.addProperty("total_experience", u.experience);
		d.addProperty("loginNum", u.logins);
		return data(1, d);
	}

	private JsonObject avatar(Req r) {
		User u = r.user();
		if (u == null) return notLoggedIn();
		// Only the first uploaded file is used. The first element returned by st.save becomes
		// u.head and is echoed as is, not through st.head.
		if (r.files.isEmpty()) return Store.fail(3, "没有收到图片");
		u.head = st.save(r.files.get(0))[0];
		JsonObject o = Store.reply(1);
		o.addProperty("headimgURL", u.head);
		return o;
	}

	private JsonObject changeAccount(Req r) {
		User u = r.user();
		if (u == null) return notLoggedIn();
		// The presence of newpasswd chooses a password change. Without it, the call is a nickname
		// change.
		if (r.has("newpasswd")) {
			if (!u.password.equals(r.s("oldpasswd"))) return Store.fail(2, "原密码错误");
			if (!passwordOk(r.s("newpasswd"))) return Store.fail(3, "新密码应为6-18位");
			u.password = r.s("newpasswd");
			// keyChanged is set only here, after a password change. newBoundUser sets it false.
			u.keyChanged = true;
			return Store.reply(1);
		}
		// A blank or all-space nickname is refused, and the stored nickname is trimmed.
		if (r.s("nickname").trim().length() == 0) return Store.fail(3, "修改失败");
		u.nickname = r.s("nickname").trim();
		return Store.reply(1);
	}

	private static boolean passwordOk(String p) {
		// The bounds are inclusive and count characters: "12345" fails, "123456" passes, and 19
		// characters fail.
		return p.length() >= 6 && p.length() <= 18;
	}

	/** 0 when the name may be registered, else the result code of phone registration. */
	private int nameProblem(String name) {
		// The checks run in order and the first failure wins. "a_1" fits the pattern but has one
		// letter, giving 2. "ab" has two letters but length 2, giving 31. "Admin" gives 8. A taken
		// name gives 4.
		if (!name.matches("[A-Za-z][A-Za-z0-9_]*")) return 31;
		if (name.replaceAll("[^A-Za-z]", "").length() < 2) return 2;
		if (name.length() < 3 || name.length() > 12) return 31;
		if (RESERVED.contains(name.toLowerCase())) return 8;
		if (st.user(name) != null) return 4;
		return 0;
	}

	private static String nameText(int code) {
		// Any code other than 2, 8 or 4 (in practice 31) gets the format message.
		return code == 2 ? "用户名至少要有两个字母" : code == 8 ? "该用户名为保留名称" : code == 4 ? "用户名已被占用"
				: "用户名应为3-12位字母、数字或下划线，以字母开头";
	}

	private boolean mailUsed(String mail) {
		// The comparison ignores case. Each caller checks MAIL first or skips an empty address, so
		// an empty mail never reaches this loop.
		for (User u : st.users) {
			if (u.email.equalsIgnoreCase(mail)) return true;
		}
		return false;
	}

	private User byPhone(String phone) {
		for (User u : st.users) {
			// An empty phone never matches, so the result is null for it.
			if (phone.length() > 0 && u.phone.equals(phone)) return u;
		}
		return null;
	}

	private User newUser(String name, String password, String mail) {
		// The id comes from st.next("user") and the creation time from Store.now(). The user is
		// added to st.users at once, so later lookups in the same request already see it. Callers
		// set phone and area afterwards.
		User u = new User();
		u.id = st.next("user");
		u.name = name;
		u.password = password;
		u.email = mail;
		u.created = Store.now();
		st.users.add(u);
		return u;
	}

	/** 100021: type 0 sends a register code, 1 registers, 2 sends a reset code, 3 sets the new password. */
	private JsonObject phoneAccount(Req r) {
		String phone = r.s("phone_num").trim();
		// A blank area code falls back to "86".
		String area = r.s("area_code").trim().length() > 0 ? r.s("area_code").trim() : "86";
		// A missing type gives -1, which matches no branch and ends in the "unknown type" failure.
		int type = r.i("type", -1);
		if (type == 0 || type == 2) {
			if (!phone.matches("\\d{5,15}")) return Store.fail(11, "手机号码不正确");
			if (type == 0 && byPhone(phone) != null) return Store.fail(11, "该手机号已注册");
			if (type == 2 && byPhone(phone) == null) return Store.fail(2, "该手机号未注册");
			// Once st.codesToday counts ten or more for this phone, further requests are refused
			// with code 112314.
			if (st.codesToday(phone) >= 10) return Store.fail(112314, "今天获取验证码的次数太多了");
			// Register and reset codes are four digits, told apart by purpose. The code is also
			// returned in the reply as "verify".
			Code c = st.issueCode(phone, type == 0 ? "register" : "reset", st.digits(4));
			JsonObject o = Store.reply(1);
			o.addProperty("verify", c.code);
			return o;
		}
		if (type == 1) {
			// Registration requires st.code to find a register code for this phone, with 600
			// passed as the age limit.
			if (st.code(phone, "register", 600) == null) return Store.fail(11, "请先获取手机验证码");
			if (byPhone(phone) != null) return Store.fail(11, "该手机号已注册");
			String name = r.s("user_id").trim(), mail = r.s("email").trim();
			int p = nameProblem(name);
			// The nameProblem code is sent back as the result code itself: 31, 2, 8 or 4.
			if (p != 0) return Store.fail(p, nameText(p));
			if (!passwordOk(r.s("passwd"))) return Store.fail(6, "密码应为6-18位");
			// A mail address is optional. If one is given, it must fit MAIL and be unused, else
			// the result is 19.
			if (mail.length() > 0 && (!mail.matches(MAIL) || mailUsed(mail))) return Store.fail(19, "邮箱不正确或已被使用");
			User u = newUser(name, r.s("passwd"), mail);
			u.phone = phone;
			u.area = area;
			JsonObject o = Store.reply(1);
			o.addProperty("points_msg", Store.award(u, 20, "注册"));
			return o;
		}
		if (type == 3) {
			User u = byPhone(phone);
			// A reset needs both a registered phone and a reset code within the 600 limit. Both
			// cases give the same code 2 message.
			if (u == null || st.code(phone, "reset", 600) == null) return Store.fail(2, "请先获取验证码");
			if (!passwordOk(r.s("passwd"))) return Store.fail(6, "密码应为6-18位");
			u.password = r.s("passwd");
			return Store.reply(1);
		}
		return Store.fail(0, "未知的类型");
	}

	/** 100012: without "verify" a 10-character code is issued; with it a new password is set and handed back. */
	private JsonObject mailReset(Req r) {
		// The user is found by exact name only, not by phone or mail as in login. The mail must
		// match the account's address, ignoring case.
		User u = st.user(r.s("userid").trim());
		if (u == null || !u.email.equalsIgnoreCase(r.s("mail").trim())) return Store.fail(2, "用户名与邮箱不匹配");
		if (!r.has("verify")) {
			JsonObject o = Store.reply(1);
			// The ten-character code from st.token is stored under the user's name with purpose
			// "mailreset".
			o.addProperty("verify", st.issueCode(u.name, "mailreset", st.token(10)).code);
			return o;
		}
		// A code is accepted for up to 1800 seconds. It is removed once used, so the same code
		// cannot set a second password.
		Code c = st.code(u.name, "mailreset", 1800);
		if (c == null || !c.code.equals(r.s("verify").trim())) return Store.fail(2, "验证码不正确或已过期");
		st.codes.remove(c);
		// The new password is an eight-character st.token value, returned in the reply.
		u.password = st.token(8);
		JsonObject o = Store.reply(1);
		o.addProperty("password", u.password);
		return o;
	}

	private JsonObject mailCode(Req r) {
		String mail = r.s("mail").trim();
		// An address that is already registered is refused before any code is issued.
		if (!mail.matches(MAIL)) return Store.fail(2, "邮箱格式不正确");
		if (mailUsed(mail)) return Store.fail(3, "该邮箱已注册");
		Code c = st.issueCode(mail, "mailreg", st.digits(6));
		JsonObject o = Store.reply(1);
		o.addProperty("faileDesc", "验证码已发送到 " + mail + "：" + c.code);
		o.addProperty("verify", c.code);
		return o;
	}

	private JsonObject mailRegister(Req r) {
		String mail = r.s("mail").trim(), name = r.s("userId").trim();
		Code c = null;
		// The loop does not stop at a match, so the last matching code in list order wins. With a
		// blank mail field, a code sent to any address is accepted.
		for (Code k : st.codes) {
			if (k.purpose.equals("mailreg") && k.code.equals(r.s("code").trim()) && Store.now() - k.time <= 1800
					&& (mail.length() == 0 || k.to.equalsIgnoreCase(mail))) c = k;
		}
		if (c == null) return Store.fail(2, "验证码不正确或已过期");
		int p = nameProblem(name);
		if (p != 0) return Store.fail(p, nameText(p));
		if (!passwordOk(r.s("password"))) return Store.fail(6, "密码应为6-18位");
		// The code is removed only after the name and password checks pass, so a failed attempt
		// can be retried with the same code.
		st.codes.remove(c);
		// The account gets the address the code was sent to (c.to), not the mail field of the
		// request.
		User u = newUser(name, r.s("password"), c.to);
		JsonObject o = Store.reply(1);
		o.addProperty("points_msg", Store.award(u, 20, "注册"));
		return o;
	}

	// ---- third-party accounts

	private Binding binding(String uuid, String type) {
		// A third-party account is keyed by the pair of UUID and type, so the same UUID under two
		// types is two accounts.
		for (Binding b : st.bindings) {
			if (b.uuid.equals(uuid) && b.type.equals(type)) return b;
		}
		return null;
	}

	/**
	 * The first binding of this type for the user. bind and bindOldUser refuse a second one, so
	 * there is at most one per type.
	 */
	private Binding bindingOf(User u, String type) {
		for (Binding b : st.bindings) {
			if (b.user == u.id && b.type.equals(type)) return b;
		}
		return null;
	}

	/**
	 * UUID, type and app_type are stored exactly as sent, untrimmed. Lookups by binding must
	 * therefore send the same strings.
	 */
	private void addBinding(User u, Req r) {
		Binding b = new Binding();
		b.user = u.id;
		b.uuid = r.s("UUID");
		b.type = r.s("type");
		b.app = r.s("app_type");
		st.bindings.add(b);
	}

	/**
	 * The login here passes 0, 0 as coordinates. Unlike data(), "data" is a single object, not an
	 * array.
	 */
	private JsonObject loggedIn(User u) {
		JsonObject o = Store.reply(1);
		o.add("data", st.loginData(st.login(u, 0, 0)));
		return o;
	}

	private JsonObject checkUuid(Req r) {
		Binding b = binding(r.s("UUID"), r.s("type"));
		// Code 7 means no binding. Otherwise the bound user is logged in without a password.
		return b == null ? Store.fail(7, "该账号未绑定") : loggedIn(st.userById(b.user));
	}

	private JsonObject newBoundUser(Req r) {
		String name = r.s("userName").trim();
		// Every name problem is reported as code 4 here, unlike phone registration, which sends
		// back nameProblem's own code.
		if (binding(r.s("UUID"), r.s("type")) != null) return Store.fail(4, "该账号已绑定");
		int p = nameProblem(name);
		if (p != 0) return Store.fail(4, nameText(p));
		// The account gets a fixed password, and keyChanged is false until changeAccount sets a
		// new one.
		User u = newUser(name, "!@#$%", r.s("mail").trim());
		u.keyChanged = false;
		addBinding(u, r);
		return loggedIn(u);
	}

	private JsonObject bindOldUser(Req r) {
		User u = st.user(r.s("userName").trim());
		if (u == null) return Store.fail(9, "用户不存在");
		if (!u.password.equals(r.s("passWord"))) return Store.fail(8, "密码错误");
		// Refused when this third-party account is bound to anyone, or when the user already has a
		// binding of this type.
		if (binding(r.s("UUID"), r.s("type")) != null || bindingOf(u, r.s("type")) != null) return Store.fail(7, "该账号已绑定");
		addBinding(u, r);
		return loggedIn(u);
	}

	private JsonObject bindingList(Req r) {
		if (r.user() == null) {
			JsonObject o = notLoggedIn();
			// "data" is added as an empty array even on the not-logged-in reply.
			o.add("data", new JsonArray());
			return o;
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Binding b : st.bindings) {
			if (b.user == r.user().id) {
				JsonObject o = new JsonObject();
				o.addProperty("type", b.type);
				o.addProperty("UUID", b.uuid);
				items.add(o);
			}
		}
		return list(items);
	}

	private JsonObject bind(Req r) {
		if (r.user() == null) return Store.fail(2, "请先登录");
		Binding b = binding(r.s("UUID"), r.s("type"));
		// Code 6 means the UUID belongs to another user. Code 5 means it is already this user's,
		// or the user already has a binding of this type.
		if (b != null && b.user != r.user().id) return Store.fail(6, "该账号已绑定其他用户");
		if (b != null || bindingOf(r.user(), r.s("type")) != null) return Store.fail(5, "已经绑定过了");
		addBinding(r.user(), r);
		return Store.reply(1);
	}

	private JsonObject unbind(Req r) {
		if (r.user() == null) return Store.fail(2, "请先登录");
		// The binding is chosen by type alone; the request's UUID is not compared.
		Binding b = bindingOf(r.user(), r.s("type"));
		if (b == null) return Store.fail(5, "没有绑定");
		st.bindings.remove(b);
		return Store.reply(1);
	}

	private JsonObject checkName(Req r) {
		String name = r.s("userName").trim(), mail = r.s("mail").trim();
		// This pattern is stricter than nameProblem: letters first, then digits only. "abc12"
		// passes, while "ab1c" and "a_b" fail. The result codes and the required mail also differ
		// from registration.
		if (!name.matches("[a-zA-Z]+\\d*")) return Store.fail(4, "用户名只能是字母加数字");
		if (name.length() < 3 || name.length() > 12) return Store.fail(5, "用户名应为3-12位");
		if (RESERVED.contains(name.toLowerCase())) return Store.fail(6, "该用户名为保留名称");
		if (st.user(name) != null) return Store.fail(7, "用户名已被占用");
		if (!mail.matches(MAIL)) return Store.fail(9, "邮箱格式不正确");
		if (mailUsed(mail)) return Store.fail(10, "邮箱已被使用");
		return Store.reply(1);
	}

	private JsonObject version(Req r) {
		// The version is looked up by app_type, falling back to the entry under the empty key. If
		// neither exists, Gson's addProperty stores a JSON null.
		String v = st.versions.get(r.s("app_type"));
		JsonObject o = Store.reply(1);
		o.addProperty("version", v != null ? v : st.versions.get(""));
		return o;
	}

	// ---- people

	private JsonObject userInfo(Req r) {
		User me = r.user();
		if (me == null) return notLoggedIn();
		// The user is looked up by the name in userid first, then by the numeric nid. A missing
		// nid gives 0.
		User u = st.user(r.s("userid").trim());
		if (u == null) u = st.userById(r.i("nid", 0));
		if (u == null) return Store.fail(7, "用户不存在");
		// Replies are counted as well as thread heads, since every article by the user counts.
		int posts = 0;
		for (Article a : st.articles) {
			if (a.user == u.id) posts++;
		}
		JsonObject d = new JsonObject();
		d.addProperty("user_id", u.name);
		d.addProperty("numeral_user_id", String.valueOf(u.id));
		d.addProperty("zaixzt", st.online(u) ? "目前在线" : "目前不在线");
		d.addProperty("nickname", u.nickname);
		d.addProperty("headimgURL", st.head(u));
		d.addProperty("shenf", "用户");
		d.addProperty("weib", String.valueOf(u.points));
		d.addProperty("keyongwb", String.valueOf(u.points));
		d.addProperty("numlogins", u.logins);
		d.addProperty("numposts", String.valueOf(posts));
		d.addProperty("jingyz", u.experience);
		// For example, 99 gives the first level, 100 to 999 the second, and 1000 the third.
		d.addProperty("jingyjb", u.experience < 100 ? "新手" : u.experience < 1000 ? "会员" : "资深会员");
		d.addProperty("shuomd", u.shuomd);
		// isfriend and isblack are read from the viewer's own lists, not from the viewed user's.
		d.addProperty("isfriend", me.friends.contains(u.id) ? "1" : "0");
		d.addProperty("isblack", me.blacks.contains(u.id) ? "1" : "0");
		return data(1, d);
	}

	private JsonObject personJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("user_id", u.name);
		o.addProperty("user_status", st.online(u) ? "在线" : "离线");
		o.addProperty("headimgURL", st.head(u));
		// The same numeric id is sent under two keys, so clients that read either spelling work.
		o.addProperty("num_user_id", u.id);
		o.addProperty("numUserId", u.id);
		return o;
	}

	private JsonObject people(Req r, boolean friends) {
		if (r.user() == null) {
			// ZmitMyArticle parses "data" before it looks at the result.
			JsonObject o = notLoggedIn();
			o.add("data", new JsonArray());
			return o;
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		// Ids whose user can no longer be found are skipped without an error.
		for (int id : friends ? r.user().friends : r.user().blacks) {
			User u = st.userById(id);
			if (u != null) items.add(personJson(u));
		}
		return list(items);
	}

	private JsonObject addPerson(Req r, String name, boolean friend) {
		User me = r.user();
		if (me == null) return notLoggedIn();
		User u = st.user(name.trim());
		if (u == null) return Store.fail(2, "用户不存在");
		if (u == me) return Store.fail(3, "不能添加自己");
		// Adding to one list removes the user from the other, so this path never leaves anyone
		// both a friend and blacklisted.
		if ((friend ? me.friends : me.blacks).contains(u.id)) return Store.fail(4, friend ? "已经是好友了" : "已经在黑名单中");
		(friend ? me.friends : me.blacks).add(u.id);
		(friend ? me.blacks : me.friends).remove(u.id);
		return Store.reply(1);
	}

	private JsonObject removePerson(Req r, int id, boolean friend) {
		User me = r.user();
		if (me == null) return notLoggedIn();
		// The result of remove decides the reply: false, meaning the id was absent, gives code 2.
		if (!(friend ? me.friends : me.blacks).remove(id)) return Store.fail(2, friend ? "不是好友" : "不在黑名单中");
		return Store.reply(1);
	}

	private JsonObject sendMail(Req r) {
		User me = r.user();
		if (me == null) return notLoggedIn();
		List<User> to = new ArrayList<User>();
		// Recipients may be split by spaces, commas or semicolons, including the full-width ones.
		// Every name is checked before any mail is stored, so one unknown name means nothing is
		// sent.
		for (String name : r.s("touserid").trim().split("[\\s,;，；]+")) {
			User u = st.user(name);
			if (u == null) return withData(Store.fail(2, "用户不存在: " + name));
			to.add(u);
		}
		if (r.s("title").trim().length() == 0) return withData(Store.fail(3, "请填写标题"));
		// One Mail is made per recipient, so a name listed twice gets two copies.
		for (User u : to) {
			Mail m = new Mail();
			m.from = me.id;
			m.to = u.id;
			m.title = r.s("title");
			m.text = r.s("text");
			m.time = Store.now();
			st.mails.add(m);
		}
		return withData(Store.reply(1));
	}

	/** ZmitSendEmail reads "data" on every reply but "not logged in". */
	private static JsonObject withData(JsonObject o) {
		o.addProperty("data", "");
		return o;
	}

	private JsonObject apps(Req r) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		// Paging here uses startPos as an offset from 0 and pageNum (default 15) as the page size.
		for (App a : Store.page(st.apps, r.i("startPos", 0), r.i("pageNum", 15))) {
			JsonObject o = new JsonObject();
			o.addProperty("pic", a.pic);
			o.addProperty("url_android_cn", a.url);
			o.addProperty("url", a.url);
			o.addProperty("title", a.title);
			o.addProperty("description", a.description);
			items.add(o);
		}
		return list(items);
	}

	// ---- forum: boards and articles (an article opens a thread, group = its id; replies share the group)

	private Board board(String key) {
		for (Board b : st.boards) {
			// The key matches the numeric id as text, the English name ignoring case, or the
			// Chinese name exactly. The first board in list order that matches any of them wins.
			if (String.valueOf(b.id).equals(key.trim()) || b.enName.equalsIgnoreCase(key.trim()) || b.cnName.equals(key.trim())) return b;
		}
		return null;
	}

	private Board board(int id) {
		return board(String.valueOf(id));
	}

	private Article find(int id) {
		for (Article a : st.articles) {
			if (a.id == id) return a;
		}
		return null;
	}

	/**
	 * Includes the thread's head, because a head's group is its own id. Articles stay in store
	 * order.
	 */
	private List<Article> posts(int group) {
		List<Article> list = new ArrayList<Article>();
		for (Article a : st.articles) {
			if (a.group == group) list.add(a);
		}
		return list;
	}

	/** Threads (their first articles), of one board or all (board null), newest activity first. */
	private List<Article> heads(Board board) {
		List<Article> list = new ArrayList<Article>();
		for (Article a : st.articles) {
			// A head is an article whose id equals its group. A null board takes heads from every
			// board.
			if (a.id == a.group && (board == null || a.board == board.id)) list.add(a);
		}
		// Sorting by the negated last-activity time puts the latest thread first.
		list.sort(Comparator.comparing((Article a) -> -last(a)));
		return list;
	}

	private long last(Article head) {
		long t = head.time;
		// The head is among posts(group), so the loop alone would already cover its time.
		for (Article a : posts(head.group)) t = Math.max(t, a.time);
		return t;
	}

	private int articleCount(Board b) {
		int n = 0;
		for (Article a : st.articles) {
			// Counts replies as well as heads.
			if (a.board == b.id) n++;
		}
		return n;
	}

	private BbsFav fav(User u, String board, String article) {
		// No user means no favorite. A board favorite uses an empty article string.
		if (u == null) return null;
		for (BbsFav f : st.bbsFavs) {
			if (f.user == u.id && f.board.equals(board) && f.article.equals(article)) return f;
		}
		return null;
	}

	private String author(Article a) {
		return st.nameOf(a.user);
	}

	private JsonObject threadJson(Article a) {
		Board b = board(a.board);
		// One less than the article count, because the head is among the group's posts.
		int replies = posts(a.group).size() - 1;
		JsonObject o = new JsonObject();
		o.addProperty("title", a.title);
		o.addProperty("author", author(a));
		o.addProperty("headimgURL", st.head(st.userById(a.user)));
		o.addProperty("readNum", a.reads);
		o.addProperty("read_num", a.reads);
		o.addProperty("readnum", a.reads);
		o.addProperty("replyNum", replies);
		o.addProperty("reply_num", replies);
		o.addProperty("total_reply", replies);
		o.addProperty("BoardsName", b == null ? "" : b.cnName);
		o.addProperty("BoardsEngName", b == null ? "" : b.enName);
		o.addProperty("boardID", a.board);
		o.addProperty("groupID", a.group);
		o.addProperty("articleID", a.id);
		o.addProperty("postTime", time(a.time));
		o.addProperty("source", "");
		o.addProperty("stick", "0");
		o.addProperty("flagtype", "");
		o.addProperty("attflag", "");
		o.addProperty("imgNum", 0);
		o.add("imgList", new JsonArray());
		return o;
	}

	private JsonObject postJson(Article a) {
		User u = st.userById(a.user);
		Board b = board(a.board);
		// read_num below is the thread head's count, not this post's, so every post in a thread
		// shows the same number.
		Article head = find(a.group);
		JsonObject o = new JsonObject();
		o.addProperty("content", a.content);
		o.addProperty("title", a.title);
		o.addProperty("posttime", time(a.time));
		o.addProperty("postTime", time(a.time));
		o.addProperty("author", author(a));
		// Falls back to the account name when the author has no user record or an empty nickname.
		o.addProperty("ownerNickName", u == null || u.nickname.length() == 0 ? author(a) : u.nickname);
		o.addProperty("nickName", u == null ? "" : u.nickname);
		o.addProperty("headimgURL", u == null ? "" : st.head(u));
		o.addProperty("groupId", a.group);
		o.addProperty("articleId", a.id);
		o.addProperty("boardID", a.board);
		o.addProperty("BoardsName", b == null ? "" : b.cnName);
		o.addProperty("BoardsEngName", b == null ? "" : b.enName);
		o.addProperty("replyNum", posts(a.group).size() - 1);
		o.addProperty("read_num", head == null ? 0 : head.reads);
		return o;
	}

	private JsonObject hotBoards(Req r) {
		List<Board> boards = new ArrayList<Board>(st.boards);
		// Boards with more articles come first. currentOnline is the total session count, the same
		// for every board.
		boards.sort(Comparator.comparing((Board b) -> -articleCount(b)));
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Board b : boards) {
			JsonObject o = boardJson(b, r);
			o.addProperty("BoardsName", b.cnName);
			o.addProperty("BoardsEngName", b.enName);
			o.addProperty("currentOnline", st.sessions.size());
			items.add(o);
		}
		return list(items);
	}

	private JsonObject boardJson(Board b, Req r) {
		// Only a logged-in user can see a favorite. A board favorite is keyed by the board id as
		// text and an empty article.
		BbsFav f = fav(r.user(), String.valueOf(b.id), "");
		JsonObject o = new JsonObject();
		o.addProperty("boardID", b.id);
		o.addProperty("boardImgUrl", st.image("board" + b.id));
		o.addProperty("boardtotalarticle", articleCount(b));
		o.addProperty("fav", f == null ? "0" : "1");
		o.addProperty("fav_id", f == null ? "" : String.valueOf(f.id));
		JsonArray bm = new JsonArray();
		for (String name : b.bm) bm.add(name);
		o.add("boardBM", bm);
		return o;
	}

	/** Article lists by page (20 a page, from 1): newest threads or most read ones, of a section's boards if given. */
	private JsonObject threads(Req r, String kind) {
		List<Article> heads = new ArrayList<Article>();
		for (Article a : heads(null)) {
			Board b = board(a.board);
			// With sectionId given, threads whose board cannot be found are left out. Without it,
			// every thread is kept in heads() order.
			if (!r.has("sectionId") || b != null && b.section == r.i("sectionId", 0)) heads.add(a);
		}
		// The hot score is reads plus 5 times the articles in the thread, head included. For
		// example, 30 reads and 3 articles give 45.
		if (kind.equals("hot")) heads.sort(Comparator.comparing((Article a) -> -(a.reads + 5 * posts(a.group).size())));
		List<JsonObject> items = new ArrayList<JsonObject>();
		// Pages count from 1, and values below 1 are treated as 1. Page 3 starts at offset 40.
		for (Article a : Store.page(heads, (Math.max(r.i("page", 1), 1) - 1) * 20, 20)) items.add(threadJson(a));
		return list(items);
	}

	private JsonObject pictures(Req r) {
		// A missing or unknown boardid gives a null board, so the five most-read threads of all
		// boards are returned.
		Board b = board(r.i("boardid", 0));
		List<Article> heads = heads(b);
		heads.sort(Comparator.comparing((Article a) -> -a.reads));
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Article a : Store.page(heads, 0, 5)) {
			JsonObject o = new JsonObject();
			o.addProperty("title", a.title);
			o.addProperty("read_num", a.reads);
			o.addProperty("reply_num", posts(a.group).size() - 1);
			o.addProperty("groupid", a.group);
			o.addProperty("board_id", a.board);
			o.addProperty("articleid", a.id);
			o.addProperty("owner", author(a));
			o.addProperty("imgURL", st.image("article" + a.id));
			items.add(o);
		}
		JsonObject o = list(items);
		o.addProperty("boardCnName", b == null ? "" : b.cnName);
		return o;
	}

	/** A thread: its posts from startPos (1 = the first article), with the thread's facts in oArticle. */
	private JsonObject thread(Req r, Board b, int group) {
		Article head = find(group);
		// An unknown board name gives null, which skips the board check. Only a known board that
		// differs from the head's board is refused.
		if (head == null || b != null && head.board != b.id) return Store.fail(2, "文章不存在");
		// The read count rises before the reply is built, so this view is already counted in it.
		head.reads++;
		b = board(head.board);
		BbsFav f = fav(r.user(), String.valueOf(head.board), String.valueOf(head.id));
		JsonObject oa = postJson(head);
		oa.addProperty("isfav", f == null ? "0" : "1");
		oa.addProperty("favId", f == null ? "" : String.valueOf(f.id));
		oa.addProperty("source", "");
		List<JsonObject> items = new ArrayList<JsonObject>();
		// startPos counts from 1 and is turned into a 0-based offset: 3 gives offset 2. getNum
		// defaults to 20.
		for (Article a : Store.page(posts(group), Math.max(r.i("startPos", 1), 1) - 1, r.i("getNum", 20))) items.add(postJson(a));
		JsonObject o = list(items);
		o.add("oArticle", oa);
		return o;
	}

	private JsonObject article(Req r, int id) {
		Article a = find(id);
		if (a == null) return Store.fail(2, "文章不存在");
		// Raises this article's own count, but postJson reports the thread head's count.
		a.reads++;
		JsonObject o = Store.reply(1);
		o.add("article", postJson(a));
		return o;
	}

	/** Digest of a board: its threads that drew replies, most replied first; with getcontent, one of them. */
	private JsonObject essence(Req r) {
		if (r.i("getcontent", 0) == 1) {
			// With getcontent set to 1, path holds an article id.
			Article a = find(r.i("path", 0));
			if (a == null) return Store.fail(2, "文章不存在");
			JsonObject d = new JsonObject();
			d.addProperty("content", a.content);
			JsonObject o = Store.reply(1);
			o.add("data", d);
			return o;
		}
		Board b = board(r.s("boardName"));
		List<Article> heads = b == null ? new ArrayList<Article>() : heads(b);
		// Only threads with at least one reply are kept, with the most articles first and at most
		// 20. The time field holds raw seconds, not time() text.
		heads.removeIf(a -> posts(a.group).size() < 2);
		heads.sort(Comparator.comparing((Article a) -> -posts(a.group).size()));
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Article a : Store.page(heads, 0, 20)) {
			JsonObject o = new JsonObject();
			o.addProperty("essenceFileTitle", a.title);
			o.addProperty("essenceFileTime", a.time);
			o.addProperty("essenceFlag", "1");
			o.addProperty("essenceFilePath", String.valueOf(a.id));
			o.addProperty("essencePath", String.valueOf(a.id));
			o.addProperty("boardID", a.board);
			items.add(o);
		}
		return list(items);
	}

	private JsonObject sameHot(Req r) {
		List<Article> heads = heads(board(r.s("boardId")));
		heads.sort(Comparator.comparing((Article a) -> -a.reads));
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Article a : Store.page(heads, 0, 5)) {
			JsonObject o = new JsonObject();
			o.addProperty("posttime", time(a.time));
			o.addProperty("title", a.title);
			o.addProperty("groupId", a.group);
			o.addProperty("article_id", a.id);
			items.add(o);
		}
		JsonObject o = list(items);
		o.addProperty("boardId", r.s("boardId"));
		return o;
	}

	private JsonObject boardArticles(Req r) {
		Board b = board(r.s("boardId"));
		if (b == null) return Store.fail(2, "版面不存在");
		List<JsonObject> items = new ArrayList<JsonObject>();
		// startPos here is a 0-based offset, unlike thread(). count is the board's total number of
		// threads before paging.
		for (Article a : Store.page(heads(b), r.i("startPos", 0), r.i("showNums", 20))) items.add(threadJson(a));
		JsonObject o = list(items);
		o.addProperty("count", heads(b).size());
		return o;
	}

	private JsonObject boardDetail(Req r) {
		Board b = board(r.s("boardName"));
		if (b == null) return Store.fail(2, "版面不存在");
		JsonObject d = boardJson(b, r);
		d.addProperty("cnName", b.cnName);
		d.addProperty("enName", b.enName);
		// currentNum is all sessions and maxNum is all users, not figures for this board.
		d.addProperty("currentNum", st.sessions.size());
		d.addProperty("maxNum", st.users.size());
		d.addProperty("boardSub", 0);
		d.addProperty("boardDES", b.description);
		d.addProperty("boardIMG", st.image("board" + b.id));
		JsonObject o = Store.reply(1);
		o.add("data", d);
		return o;
	}

	private JsonObject searchBoards(Req r) {
		String key = r.s("key").trim().toLowerCase();
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (Board b : st.boards) {
			// An empty key returns no boards. Matching is a substring test on either name,
			// ignoring case.
			if (key.length() == 0 || !b.cnName.toLowerCase().contains(key) && !b.enName.toLowerCase().contains(key)) continue;
			int members = 0;
			for (BbsFav f : st.bbsFavs) {
				// Members are the favorites of this board at board level (empty article), from any
				// user.
				if (f.board.equals(String.valueOf(b.id)) && f.article.length() == 0) members++;
			}
			JsonObject o = boardJson(b, r);
			o.addProperty("ChineseName", b.cnName);
			o.addProperty("EnglishName", b.enName);
			o.addProperty("member", members);
			o.addProperty("groupFlag", 0);
			o.addProperty("childBoardNum", 0);
			items.add(o);
		}
		return list(items);
	}

	private JsonObject searchUsers(Req r) {
		String key = r.s("key").trim().toLowerCase();
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (User u : st.users) {
			// An empty key returns no users. Matching is a substring test on the name or nickname,
			// ignoring case.
			if (key.length() > 0 && (u.name.toLowerCase().contains(key) || u.nickname.toLowerCase().contains(key))) items.add(personJson(u));
		}
		return list(items);
	}

	/** 0701 answers both at the top level and inside data (its two callers read either). */
	private static JsonObject postReply(int result, String desc) {
		JsonObject d = new JsonObject();
		d.addProperty("result", result);
		d.addProperty("faildesc", desc);
		// A success goes through Store.reply(1) and a failure through Store.fail. Both also carry
		// faildesc at the top level.
		JsonObject o = result == 1 ? Store.reply(1) : Store.fail(result, desc);
		o.addProperty("faildesc", desc);
		JsonArray arr = new JsonArray();
		arr.add(d);
		o.add("data", arr);
		return o;
	}

	private JsonObject post(Req r) {
		User u = r.user();
		if (u == null) return postReply(100, "请先登录");
		Board b = board(r.s("boardId"));
		if (b == null) return postReply(2, "版面不存在");
		Article head = null;
		// A reply may name any article of the thread: it is found by reID, then replaced by its
		// thread's head through group.
		if (r.i("reID", 0) > 0) {
			head = find(r.i("reID", 0));
			if (head == null) return postReply(3, "文章不存在");
			head = find(head.group);
		}
		String title = r.s("title").trim();
		// A title is needed only for a new thread. A reply without one gets "Re: " plus the head's
		// title.
		if (title.length() == 0 && head == null) return postReply(4, "请填写标题");
		if (r.s("content").trim().length() == 0) return postReply(5, "请填写内容");
		Article a = new Article();
		a.id = st.next("article");
		// A new thread's group is its own id, which makes it a head. A reply joins the head's
		// group.
		a.group = head == null ? a.id : head.id;
		// The board always comes from the request's boardId, for replies as well.
		a.board = b.id;
		a.user = u.id;
		a.title = title.length() > 0 ? title : "Re: " + head.title;
		a.content = r.s("content");
		a.keyWord = r.s("keyWord");
		a.time = Store.now();
		st.articles.add(a);
		JsonObject o = postReply(1, "发表成功");
		o.addProperty("articleId", a.id);
		o.addProperty("groupId", a.group);
		return o;
	}

	/**
	 * Code 0 is success and becomes result 1. Any other code is used as the result as well, while
	 * faileCode keeps the original number.
	 */
	private static JsonObject updateReply(int code, String desc) {
		JsonObject d = new JsonObject();
		d.addProperty("faileCode", code);
		d.addProperty("faildesc", desc);
		return data(code == 0 ? 1 : code, d);
	}

	private JsonObject update(Req r) {
		User u = r.user();
		if (u == null) return updateReply(100, "请先登录");
		Article a = find(r.i("articleId", 0));
		if (a == null) return updateReply(3, "文章不存在");
		if (a.user != u.id) return updateReply(2, "只能修改自己的文章");
		// A blank title keeps the old one, but content and keyWord are always replaced, even by
		// empty text.
		if (r.s("title").trim().length() > 0) a.title = r.s("title").trim();
		a.content = r.s("content");
		a.keyWord = r.s("keyWord");
		return updateReply(0, "修改成功");
	}

	private JsonObject delete(Req r) {
		User u = r.user();
		if (u == null) return notLoggedIn();
		Article a = find(r.i("articleId", 0));
		if (a == null) return Store.fail(3, "文章不存在");
		Board b = board(a.board);
		// Either the author or a user whose name is in the board's bm list may delete.
		if (a.user != u.id && (b == null || !b.bm.contains(u.name))) return Store.fail(2, "没有权限");
		// Deleting a thread head removes the whole thread. Deleting a reply removes only that
		// article.
		if (a.id == a.group) st.articles.removeAll(posts(a.group));
		else st.articles.remove(a);
		return Store.reply(1);
	}

	private JsonObject favorite(Req r) {
		User u = r.user();
		if (u == null) return notLoggedIn();
		// The ids are kept as sent, untrimmed. fav() compares strings exactly, so boardJson, which
		// passes String.valueOf(b.id), only finds a favorite saved in the same form.
		String board = r.s("boardid"), article = r.s("articleid");
		BbsFav f = fav(u, board, article);
		if (f != null) {
			// A duplicate is refused with code 14, but the existing fav_id is sent back.
			JsonObject o = Store.fail(14, "已经收藏过了");
			o.addProperty("fav_id", String.valueOf(f.id));
			return o;
		}
		f = new BbsFav();
		f.id = st.next("bbsfav");
		f.user = u.id;
		f.type = r.s("favType");
		f.board = board;
		f.article = article;
		f.title = r.s("favTitle");
		f.description = r.s("favDesc");
		st.bbsFavs.add(f);
		JsonObject o = Store.reply(1);
		o.addProperty("favId", String.valueOf(f.id));
		return o;
	}

	private JsonObject delFavorite(Req r) {
		User u = r.user();
		if (u == null) return notLoggedIn();
		for (BbsFav f : st.bbsFavs) {
			// Only the caller's own favorites match. The return right after remove means the
			// for-each loop never continues over the changed list.
			if (f.user == u.id && String.valueOf(f.id).equals(r.s("favId").trim())) {
				st.bbsFavs.remove(f);
				return Store.reply(1);
			}
		}
		return Store.fail(2, "收藏不存在");
	}
}

/*
 * Stand-in backend (see README, stubs/server): members, login, verification codes, real-name
 * records, avatar and picture uploads, withdrawals and the payment service's notification.
 * Each method answers //index.php/apiindex/<its name>.
 */
package com.selnetra.server;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;


public class UserApi {
	private static final Random RANDOM = new Random();
	static final String VERIFYING = "实名认证中", VERIFIED = "实名认证成功";

	/** Phone and password login: the member object, 0 on a bad login, 2 when blacklisted. */
	public static String login(Db db, Req r) {
		Map<String, String> m = db.find("members", "phone", r.p("phone"));
		if (m == null || r.p("pwd") == null || !r.p("pwd").equals(m.get("password"))) return "0";
		return "1".equals(m.get("blacklist")) ? "2" : user(m);
	}

	/** Login by the openid of a QQ (1) or WeChat (2) account bound at registration. */
	public static String do_login(Db db, Req r) {
		if (empty(r.p("openid"))) return "0";
		for (Map<String, String> m : db.where("members", "openid", r.p("openid"))) {
			if (String.valueOf(m.get("account_type")).equals(r.p("account_type"))) return "1".equals(m.get("blacklist")) ? "2" : user(m);
		}
		return "0";
	}

	public static String regeist(Db db, Req r) {
		String phone = r.p("phone");
		if (empty(phone) || empty(r.p("pwd")) || empty(r.p("paypassword"))) return "0";
		if (db.find("members", "phone", phone) != null) return "2";
		if (!useCode(db, r)) return "0";
		Map<String, String> m = row("phone", phone, "password", r.p("pwd"), "paypassword", r.p("paypassword"),
				"nickname", null, "avatar", "avatar.png", "money", "0", "receiveCredit", "0", "publishCredit", "0",
				"blacklist", "0", "openid", r.p("openid") == null ? "" : r.p("openid"),
				"account_type", empty(r.p("account_type")) ? "0" : r.p("account_type"), "authenticate", "0");
		db.insert("members", m);
		return "1";
	}

	public static String newpwd(Db db, Req r) {
		return newPass(db, r, "password");
	}

	public static String newpaypwd(Db db, Req r) {
		return newPass(db, r, "paypassword");
	}

	private static String newPass(Db db, Req r, String column) {
		Map<String, String> m = db.find("members", "phone", r.p("phone"));
		Map<String, String> code = code(db, r);
		if (m == null || empty(r.p("pwd")) || code == null) return "0";
		if (r.p("pwd").equals(m.get(column))) return "2";
		db.table("yzm").remove(code);
		m.put(column, r.p("pwd"));
		return "1";
	}

	/** [ member ]: avatar, money, receiveCredit, publishCredit (integers) and the rest. */
	public static String getmember(Db db, Req r) {
		Map<String, String> m = db.find("members", "id", r.p("uid"));
		if (m == null) return "[]";
		return "[" + PostApi.GSON.toJson(row("id", m.get("id"), "uid", m.get("id"), "phone", m.get("phone"), "nickname", m.get("nickname"),
				"avatar", m.get("avatar"), "money", m.get("money"), "receiveCredit", m.get("receiveCredit"),
				"publishCredit", m.get("publishCredit"), "authenticate", m.get("authenticate"))) + "]";
	}

	/** Nickname check: 0 free, 1 taken (or empty). */
	public static String checknickname(Db db, Req r) {
		String nick = r.p("nickname");
		return empty(nick) || db.find("members", "nickname", nick) != null ? "1" : "0";
	}

	/** Saves the nickname of uid: 1 = saved, 0 = failed or taken. */
	public static String updatenickname(Db db, Req r) {
		String nick = r.p("nickname");
		Map<String, String> other = db.find("members", "nickname", nick);
		Map<String, String> m = db.find("members", "id", r.p("uid"));
		if (m == null || empty(nick) || (other != null && other != m)) return "0";
		m.put("nickname", nick);
		return "1";
	}

	/** Avatar upload (file field avatar): stores it and makes it the member's avatar. */
	public static String sctouxiang(Db db, Req r) {
		Map<String, String> m = db.find("members", "id", r.p("uid"));
		String name = m == null ? null : Backend.keep(r.file("avatar"));
		if (name == null) return "0";
		m.put("avatar", name);
		return "1";
	}

	/** Picture upload (file field pic): the bare stored name, served under //Uploads/<any>/. */
	public static String gyupload(Db db, Req r) {
		String name = Backend.keep(r.file("pic"));
		return name == null ? "0" : name;
	}

	/** Withdraw to Alipay: 0 bad input, 2 more than the balance, else deducts and records it. */
	public static String moneyback(Db db, Req r) {
		Map<String, String> m = db.find("members", "id", r.p("uid"));
		BigDecimal amount = PostApi.dec(r.p("money"));
		if (m == null || empty(r.p("Account")) || empty(r.p("name")) || amount == null || amount.signum() <= 0) return "0";
		BigDecimal balance = PostApi.dec(m.get("money"));
		if (amount.compareTo(balance) > 0) return "2";
		m.put("money", PostApi.plain(balance.subtract(amount)));
		db.insert("withdrawals", row("uid", m.get("id"), "Account", r.p("Account"), "name", r.p("name"),
				"money", PostApi.plain(amount), "time", String.valueOf(System.currentTimeMillis())));
		return "1";
	}

	/** The payment service's notification of a paid recharge: credits money to member uid. */
	public static String alipaynotify(Db db, Req r) {
		Map<String, String> m = db.find("members", "id", r.p("uid"));
		BigDecimal amount = PostApi.dec(r.p("money"));
		if (m == null || amount == null || amount.signum() <= 0) return "0";
		m.put("money", PostApi.plain(PostApi.dec0(m.get("money")).add(amount)));
		return "1";
	}

	/** A new 6-digit code for phone tel: [{"id","yzm"}]. The app sends the SMS itself. */
	public static String telyzm(Db db, Req r) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		Map<String, String> c = db.insert("yzm", row("tel", r.p("tel"), "yzm", code, "time", String.valueOf(System.currentTimeMillis())));
		return "[" + PostApi.GSON.toJson(row("id", c.get("id"), "yzm", code)) + "]";
	}

	public static String xiaohuiyzm(Db db, Req r) {
		db.table("yzm").remove(db.find("yzm", "id", r.p("yzmid")));
		return "1";
	}

	/** True when yzmid names a live code of this phone equal to yzm; the code is then used up. */
	private static boolean useCode(Db db, Req r) {
		Map<String, String> c = code(db, r);
		return c != null && db.table("yzm").remove(c);
	}

	/** The verification code row that yzmid, yzm and phone name, or null; it stays until used. */
	private static Map<String, String> code(Db db, Req r) {
		Map<String, String> c = db.find("yzm", "id", r.p("yzmid"));
		return c == null || !c.get("yzm").equals(r.p("yzm")) || !r.p("phone").equals(c.get("tel")) ? null : c;
	}

	/** Real-name status text: 实名认证中, 实名认证成功, or 0 with no record. */
	public static String crenzheng(Db db, Req r) {
		Map<String, String> v = db.find("renzheng", "uid", r.p("uid"));
		return v == null ? "0" : v.get("state");
	}

	/** The submitted real-name record as SMBean, or null. */
	public static String showssm(Db db, Req r) {
		Map<String, String> v = db.find("renzheng", "uid", r.p("uid"));
		if (v == null) return "null";
		Map<String, String> o = new LinkedHashMap<String, String>(v);
		o.remove("state");
		return PostApi.GSON.toJson(o);
	}

	/** Real-name request: stored as 实名认证中 (an existing record's state is answered as text). */
	public static String addrenzheng(Db db, Req r) {
		Map<String, String> m = db.find("members", "id", r.p("uid"));
		if (m == null || empty(r.p("username")) || empty(r.p("idcard"))
				|| empty(r.p("pic1")) || empty(r.p("pic2")) || empty(r.p("pic3"))) return "0";
		Map<String, String> v = db.find("renzheng", "uid", m.get("id"));
		if (v != null) return v.get("state");
		db.insert("renzheng", row("uid", m.get("id"), "xm", r.p("username"), "xb", "1".equals(r.p("sex")) ? "1" : "0",
				"age", r.p("idcard"), "job", PostApi.str(r.p("job")), "shanchang", PostApi.str(r.p("goodat")), "adress", PostApi.str(r.p("address")),
				"sfz", r.p("pic1"), "sfzbm", r.p("pic2"), "zp", r.p("pic3"), "state", VERIFYING));
		return "1";
	}

	/** The review of a real-name record (an administrator's step; no app endpoint): marks it verified. */
	public static void approve(Db db, String uid) {
		synchronized (db) {
			Map<String, String> v = db.find("renzheng", "uid", uid), m = db.find("members", "id", uid);
			if (v != null) v.put("state", VERIFIED);
			if (m != null) m.put("authenticate", "1");
		}
	}

	/** The login reply (UserInfoBean): uid, phone, nickname (absent when unset), avatar. */
	private static String user(Map<String, String> m) {
		return PostApi.GSON.toJson(row("uid", m.get("id"), "phone", m.get("phone"), "nickname", m.get("nickname"), "avatar", m.get("avatar")));
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}

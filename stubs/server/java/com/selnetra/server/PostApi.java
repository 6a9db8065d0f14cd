/*
 * Stand-in for the app's backend (see README, stubs/server): the pain-point post endpoints (banner
 * ads, categories, home lists, nearby, category pages, search, detail, publish, edit, delete, my
 * posts). Tables:
 *   posts: id, cid, aid (publisher uid), description, content, cityname, endtime, inputtime,
 *          lianxiren, tel, qq, type ("1" 个人痛点 / "2" 企业痛点), yusuan, authenticate, pic (text of a
 *          JSON array of picture names), is_gk, cityid (longitude), areaid (latitude), click,
 *          is_jiedan ("1" once hired), urgent ("1" shown in the 加急 tab)
 *   clicks: uid, newsid (one view counted per user and post)
 * jiarunum, cantuannum, ddid and stateorder are read from the bids, cantuan and orders tables
 * (OrderApi) when answering; the publisher's nickname, phone, avatar and publishCredit from members.
 */
package com.selnetra.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostApi {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final int PAGE = 10;
	static final String[] POST_FIELDS = {"cid", "description", "content", "cityname", "endtime",
			"lianxiren", "tel", "qq", "yusuan", "authenticate", "is_gk", "cityid", "areaid"};

	public static String apiindex(Db db, Req r) {
		return GSON.toJson(db.table("ads"));
	}

	public static String nav(Db db, Req r) {
		return GSON.toJson(db.where("nav", "pid", "0"));
	}

	public static String cdnav(Db db, Req r) {
		List<Map<String, String>> subs = db.where("nav", "pid", r.p("cid"));
		return subs.isEmpty() ? "null" : GSON.toJson(subs);
	}

	public static String hot(Db db, Req r) {
		List<Map<String, String>> list = beans(db, db.table("posts"));
		Collections.sort(list, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				int c = Long.compare(num(b.get("click")), num(a.get("click")));
				if (c == 0) {
					c = Long.compare(num(b.get("jiarunum")) + num(b.get("cantuannum")),
							num(a.get("jiarunum")) + num(a.get("cantuannum")));
				}
				return c != 0 ? c : Long.compare(num(b.get("id")), num(a.get("id")));
			}
		});
		return GSON.toJson(list);
	}

	/** Urgent posts nobody has been hired for yet, nearest deadline first. */
	public static String urgent(Db db, Req r) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : db.table("posts")) {
			if ("1".equals(p.get("urgent")) && !"1".equals(p.get("is_jiedan"))) {
				rows.add(p);
			}
		}
		List<Map<String, String>> list = beans(db, rows);
		Collections.sort(list, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Long.compare(day(a.get("endtime")), day(b.get("endtime")));
			}
		});
		return GSON.toJson(list);
	}

	public static String newtd(Db db, Req r) {
		List<Map<String, String>> list = beans(db, db.table("posts"));
		Collections.reverse(list);
		return GSON.toJson(list);
	}

	/** Posts by distance from cityid (longitude) / areaid (latitude), nearest first; juli in metres. */
	public static String fujin(Db db, Req r) {
		double lng = dbl(r.p("cityid")), lat = dbl(r.p("areaid"));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : db.table("posts")) {
			double plng = dbl(p.get("cityid")), plat = dbl(p.get("areaid"));
			Map<String, String> b = bean(db, p);
			if (!Double.isNaN(lng) && !Double.isNaN(lat) && !Double.isNaN(plng) && !Double.isNaN(plat)) {
				b.put("juli", String.valueOf(Math.round(metres(lat, lng, plat, plng))));
			}
			list.add(b);
		}
		Collections.sort(list, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Long.compare(a.get("juli") == null ? Long.MAX_VALUE : num(a.get("juli")),
						b.get("juli") == null ? Long.MAX_VALUE : num(b.get("juli")));
			}
		});
		return GSON.toJson(list);
	}

	/** One page (num from 0) of a category's posts, its sub-categories' included; null when empty. */
	public static String listNews(Db db, Req r) {
		String cid = r.p("cid");
		List<String> cids = new ArrayList<String>();
		cids.add(cid);
		for (Map<String, String> sub : db.where("nav", "pid", cid)) {
			cids.add(sub.get("id"));
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : db.table("posts")) {
			if (cid != null && cids.contains(p.get("cid"))) {
				rows.add(p);
			}
		}
		Collections.reverse(rows);
		int num = (int) Math.max(0, num(r.p("num")));
		int from = num * PAGE;
		if (from >= rows.size()) {
			return "null";
		}
		return GSON.toJson(beans(db, rows.subList(from, Math.min(rows.size(), from + PAGE))));
	}

	/** Posts whose description or content holds the keyword xinxi; null when none. */
	public static String search(Db db, Req r) {
		String key = r.p("xinxi") == null ? "" : r.p("xinxi").trim();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : db.table("posts")) {
			if (str(p.get("description")).contains(key) || str(p.get("content")).contains(key)) {
				rows.add(p);
			}
		}
		Collections.reverse(rows);
		return listOrNull(beans(db, rows));
	}

	/** The post with id, joined with its publisher; counts one view per (uid, id). */
	public static String xuqiuinfo(Db db, Req r) {
		Map<String, String> p = db.find("posts", "id", r.p("id"));
		if (p == null) {
			return "null";
		}
		String uid = str(r.p("uid"));
		boolean seen = false;
		for (Map<String, String> c : db.where("clicks", "newsid", p.get("id"))) {
			seen |= uid.equals(c.get("uid"));
		}
		if (!seen) {
			Map<String, String> c = new LinkedHashMap<String, String>();
			c.put("uid", uid);
			c.put("newsid", p.get("id"));
			db.insert("clicks", c);
			p.put("click", String.valueOf(num(p.get("click")) + 1));
		}
		return GSON.toJson(bean(db, p));
	}

	public static String addxuqiu(Db db, Req r) {
		Map<String, String> m = db.find("members", "id", r.p("aid"));
		if (m == null || r.p("cid") == null || r.p("description") == null) {
			return "0";
		}
		if (m.get("paypassword") == null || !m.get("paypassword").equals(r.p("paypassword"))) {
			return "支付密码错误";
		}
		BigDecimal yusuan = dec(r.p("yusuan"));
		if (yusuan == null || yusuan.signum() < 0) {
			return "预算金额有误";
		}
		BigDecimal money = dec(m.get("money"));
		if (money == null || money.compareTo(yusuan) < 0) {
			return "余额不足，请充值";
		}
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("aid", m.get("id"));
		fill(p, r);
		p.put("inputtime", now());
		p.put("click", "0");
		p.put("is_jiedan", "0");
		long left = day(p.get("endtime")) - System.currentTimeMillis();
		p.put("urgent", left < 7L * 24 * 3600 * 1000 ? "1" : "0");
		db.insert("posts", p);
		return "1";
	}

	public static String editxuqiu(Db db, Req r) {
		Map<String, String> p = db.find("posts", "id", r.p("id"));
		if (p == null || r.p("aid") == null || !r.p("aid").equals(p.get("aid"))) {
			return "0";
		}
		if (r.p("yusuan") != null && dec(r.p("yusuan")) == null) {
			return "0";
		}
		fill(p, r);
		return "1";
	}

	/** Deletes the post unless someone was hired for it; joiners get their money back. */
	public static String delxuqiu(Db db, Req r) {
		Map<String, String> p = db.find("posts", "id", r.p("id"));
		if (p == null) {
			return "0";
		}
		if (db.find("orders", "newsid", p.get("id")) != null) {
			return "该痛点已有订单，不能删除";
		}
		for (Map<String, String> c : db.where("cantuan", "newsid", p.get("id"))) {
			Map<String, String> m = db.find("members", "id", c.get("cantuanuserid"));
			if (m != null) {
				m.put("money", plain(dec0(m.get("money")).add(dec0(c.get("yusuan")))));
			}
		}
		for (String t : new String[] {"bids", "cantuan", "favposts", "clicks"}) {
			db.table(t).removeAll(db.where(t, "newsid", p.get("id")));
		}
		db.table("posts").remove(p);
		return "1";
	}

	public static String myxuqiu(Db db, Req r) {
		List<Map<String, String>> rows = db.where("posts", "aid", r.p("uid"));
		Collections.reverse(rows);
		return listOrNull(beans(db, rows));
	}

	/** Copies the form fields of addxuqiu/editxuqiu that were sent into the post row. */
	static void fill(Map<String, String> p, Req r) {
		for (String k : POST_FIELDS) {
			if (r.p(k) != null) {
				p.put(k, r.p(k).trim());
			}
		}
		String type = r.p("type");
		if (type != null || p.get("type") == null) {
			p.put("type", "企业痛点".equals(type) || "2".equals(type) ? "2" : "1");
		}
		if (r.p("picc") != null || p.get("pic") == null) {
			List<String> pics = new ArrayList<String>();
			try {
				JsonArray a = JsonParser.parseString(r.p("picc")).getAsJsonArray();
				for (int i = 0; i < a.size(); i++) {
					pics.add(a.get(i).getAsString().trim());
				}
			} catch (RuntimeException e) {
				// no pictures or a malformed list: keep none
			}
			p.put("pic", GSON.toJson(pics));
		}
		for (String k : new String[] {"is_gk", "authenticate"}) {
			if (!"1".equals(p.get(k))) {
				p.put(k, "0");
			}
		}
	}

	/** A post row as the app's HomeTdBean: publisher fields, counts and its order joined in. */
	static Map<String, String> bean(Db db, Map<String, String> p) {
		Map<String, String> b = new LinkedHashMap<String, String>(p);
		Map<String, String> m = db.find("members", "id", p.get("aid"));
		SocialApi.member(b, m, "publishCredit");
		b.put("jiarunum", String.valueOf(db.where("bids", "newsid", p.get("id")).size()));
		b.put("cantuannum", String.valueOf(db.where("cantuan", "newsid", p.get("id")).size()));
		Map<String, String> o = db.find("orders", "newsid", p.get("id"));
		if (o != null) {
			b.put("ddid", o.get("id"));
			b.put("stateorder", o.get("state"));
		}
		return b;
	}

	static List<Map<String, String>> beans(Db db, List<Map<String, String>> rows) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : rows) {
			out.add(bean(db, p));
		}
		return out;
	}

	/** A list reply: the JSON array, or null (the app's "no data") when empty. */
	static String listOrNull(List<Map<String, String>> rows) {
		return rows.isEmpty() ? "null" : GSON.toJson(rows);
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A deadline "yyyy-M-d" in milliseconds, or Long.MAX_VALUE when it does not parse. */
	static long day(String s) {
		try {
			return new SimpleDateFormat("yyyy-M-d").parse(str(s).trim()).getTime();
		} catch (ParseException e) {
			return Long.MAX_VALUE;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	static long num(String s) {
		try {
			return Long.parseLong(str(s).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(str(s).trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** A money amount, or null when it does not parse. */
	static BigDecimal dec(String s) {
		try {
			return new BigDecimal(str(s).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static BigDecimal dec0(String s) {
		BigDecimal d = dec(s);
		return d == null ? BigDecimal.ZERO : d;
	}

	static String plain(BigDecimal d) {
		return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
	}
}

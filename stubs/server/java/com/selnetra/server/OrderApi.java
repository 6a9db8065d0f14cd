/*
 * Stand-in for the app's backend (see README, stubs/server): bids, joins, hiring and orders.
 * Tables:
 *   bids: id, newsid (post id), jiedanid (bidder uid), jiedantime, offer
 *   cantuan: id, newsid, cantuanuserid, cantuantime, yusuan (the amount paid)
 *   orders: id (= ddid), newsid, uid (publisher), jiedanid (hired worker), cjmoney, state ("0" in
 *           progress, "1" submitted, "2" accepted), sf_pf ("1" once the worker rated the publisher),
 *           fb_pf ("1" once the publisher rated the worker), addtime
 * Joining deducts the post's budget from the joiner; acceptance moves cjmoney from the publisher
 * to the worker (members.money).
 */
package com.selnetra.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderApi {
	static final String NEED_AUTH = "此订单要求认证后才能接，请先认证";

	/** A bid (offer) on post newsid by uid. */
	public static String jiaru(Db db, Req r) {
		Map<String, String> p = db.find("posts", "id", r.p("newsid"));
		Map<String, String> m = db.find("members", "id", r.p("uid"));
		if (p == null || m == null) {
			return "0";
		}
		if (m.get("id").equals(p.get("aid"))) {
			return "不能接自己发布的痛点";
		}
		if ("1".equals(p.get("authenticate")) && !verified(db, m.get("id"))) {
			return NEED_AUTH;
		}
		if ("1".equals(p.get("is_jiedan")) || bid(db, p.get("id"), m.get("id")) != null) {
			return "已有人下单";
		}
		Map<String, String> b = new LinkedHashMap<String, String>();
		b.put("newsid", p.get("id"));
		b.put("jiedanid", m.get("id"));
		b.put("jiedantime", PostApi.now());
		b.put("offer", PostApi.str(r.p("offer")).trim());
		db.insert("bids", b);
		return "1";
	}

	/** Joins post id: checks the pay password, the verification and the balance, pays the budget. */
	public static String cantuan(Db db, Req r) {
		Map<String, String> p = db.find("posts", "id", r.p("id"));
		Map<String, String> m = db.find("members", "id", r.p("uid"));
		if (p == null || m == null) {
			return "0";
		}
		if (m.get("paypassword") == null || !m.get("paypassword").equals(r.p("paypassword"))) {
			return "支付密码错误";
		}
		if (m.get("id").equals(p.get("aid"))) {
			return "不能参加自己发布的痛点";
		}
		if ("1".equals(p.get("authenticate")) && !verified(db, m.get("id"))) {
			return NEED_AUTH;
		}
		for (Map<String, String> c : db.where("cantuan", "newsid", p.get("id"))) {
			if (m.get("id").equals(c.get("cantuanuserid"))) {
				return "您已参团，不能重复参团";
			}
		}
		BigDecimal amount = PostApi.dec(p.get("yusuan"));
		if (amount == null) {
			amount = PostApi.dec0(r.p("yusuan"));
		}
		BigDecimal money = PostApi.dec0(m.get("money"));
		if (money.compareTo(amount) < 0) {
			return "余额不足，请充值";
		}
		m.put("money", PostApi.plain(money.subtract(amount)));
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("newsid", p.get("id"));
		c.put("cantuanuserid", m.get("id"));
		c.put("cantuantime", PostApi.now());
		c.put("yusuan", PostApi.plain(amount));
		db.insert("cantuan", c);
		return "1";
	}

	/** The bidders of post newsid with their member and verification details. */
	public static String showjiaru(Db db, Req r) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> b : db.where("bids", "newsid", r.p("newsid"))) {
			Map<String, String> j = new LinkedHashMap<String, String>(b);
			Map<String, String> m = db.find("members", "id", b.get("jiedanid"));
			if (m == null) {
				continue;
			}
			SocialApi.member(j, m, "publishCredit", "receiveCredit");
			j.put("authenticate", verified(db, m.get("id")) ? "1" : "0");
			Map<String, String> rz = db.find("renzheng", "uid", m.get("id"));
			if (rz != null) {
				j.put("job", rz.get("job"));
				j.put("goodat", rz.get("shanchang"));
				j.put("address", rz.get("adress"));
				// stored as sent by addrenzheng ("0" male); this screen shows "1" as male
				j.put("sex", "0".equals(rz.get("xb")) ? "1" : "0");
			}
			out.add(j);
		}
		return PostApi.GSON.toJson(out);
	}

	/** Hires bidder jiedanid for post id (publisher uid): a new order in state 0. */
	public static String addorder(Db db, Req r) {
		Map<String, String> p = db.find("posts", "id", r.p("id"));
		if (p == null || r.p("uid") == null || !r.p("uid").equals(p.get("aid"))
				|| bid(db, p.get("id"), r.p("jiedanid")) == null) {
			return "0";
		}
		if ("1".equals(p.get("is_jiedan")) || db.find("orders", "newsid", p.get("id")) != null) {
			return "该痛点已雇佣，不能重复雇佣";
		}
		Map<String, String> o = new LinkedHashMap<String, String>();
		o.put("newsid", p.get("id"));
		o.put("uid", p.get("aid"));
		o.put("jiedanid", r.p("jiedanid"));
		o.put("cjmoney", PostApi.plain(PostApi.dec0(r.p("cjmoney"))));
		o.put("state", "0");
		o.put("sf_pf", "0");
		o.put("fb_pf", "0");
		o.put("addtime", PostApi.now());
		db.insert("orders", o);
		p.put("is_jiedan", "1");
		return "1";
	}

	/** The worker submits the order as done. */
	public static String wcorder(Db db, Req r) {
		Map<String, String> o = db.find("orders", "id", r.p("ddid"));
		if (o == null || !"0".equals(o.get("state"))) {
			return "0";
		}
		o.put("state", "1");
		return "1";
	}

	/** The publisher accepts the submitted work: cjmoney moves from the publisher to the worker. */
	public static String ysorder(Db db, Req r) {
		Map<String, String> o = db.find("orders", "id", r.p("ddid"));
		if (o == null || !"1".equals(o.get("state"))) {
			return "0";
		}
		Map<String, String> boss = db.find("members", "id", o.get("uid"));
		Map<String, String> worker = db.find("members", "id", o.get("jiedanid"));
		if (boss == null || worker == null) {
			return "0";
		}
		BigDecimal cj = PostApi.dec0(o.get("cjmoney"));
		BigDecimal money = PostApi.dec0(boss.get("money"));
		if (money.compareTo(cj) < 0) {
			return "余额不足，请充值";
		}
		boss.put("money", PostApi.plain(money.subtract(cj)));
		worker.put("money", PostApi.plain(PostApi.dec0(worker.get("money")).add(cj)));
		o.put("state", "2");
		return "1";
	}

	/** Orders where uid is the publisher or the worker, newest first. */
	public static String showorder(Db db, Req r) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : db.table("orders")) {
			if (r.p("uid") != null && (r.p("uid").equals(o.get("uid")) || r.p("uid").equals(o.get("jiedanid")))) {
				out.add(order(db, o));
			}
		}
		Collections.reverse(out);
		return PostApi.listOrNull(out);
	}

	/** Orders where uid is the hired worker, newest first. */
	public static String jdorder(Db db, Req r) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : db.where("orders", "jiedanid", r.p("uid"))) {
			out.add(order(db, o));
		}
		Collections.reverse(out);
		return PostApi.listOrNull(out);
	}

	/** The bids of uid that did not lead to an order for uid. */
	public static String mycanyu(Db db, Req r) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> b : db.where("bids", "jiedanid", r.p("uid"))) {
			Map<String, String> p = db.find("posts", "id", b.get("newsid"));
			Map<String, String> o = db.find("orders", "newsid", b.get("newsid"));
			if (p == null || (o != null && b.get("jiedanid").equals(o.get("jiedanid")))) {
				continue;
			}
			Map<String, String> j = new LinkedHashMap<String, String>(b);
			j.put("description", p.get("description"));
			j.put("yusuan", PostApi.str(b.get("offer")).isEmpty() ? p.get("yusuan") : b.get("offer"));
			j.put("endtime", p.get("endtime"));
			out.add(j);
		}
		Collections.reverse(out);
		return PostApi.listOrNull(out);
	}

	/** Deletes bid id unless it was hired. */
	public static String delcanyu(Db db, Req r) {
		Map<String, String> b = db.find("bids", "id", r.p("id"));
		if (b == null) {
			return "0";
		}
		Map<String, String> o = db.find("orders", "newsid", b.get("newsid"));
		if (o != null && b.get("jiedanid").equals(o.get("jiedanid"))) {
			return "0";
		}
		db.table("bids").remove(b);
		return "1";
	}

	/** The posts uid joined. */
	public static String showcantuan(Db db, Req r) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : db.where("cantuan", "cantuanuserid", r.p("uid"))) {
			Map<String, String> p = db.find("posts", "id", c.get("newsid"));
			Map<String, String> j = new LinkedHashMap<String, String>(c);
			if (p != null) {
				j.put("description", p.get("description"));
			}
			out.add(j);
		}
		Collections.reverse(out);
		return PostApi.listOrNull(out);
	}

	/** Platform-wide count and total of accepted orders. */
	public static String ordersum(Db db, Req r) {
		List<Map<String, String>> done = db.where("orders", "state", "2");
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, String> o : done) {
			sum = sum.add(PostApi.dec0(o.get("cjmoney")));
		}
		Map<String, String> out = new LinkedHashMap<String, String>();
		out.put("ordersum", String.valueOf(done.size()));
		out.put("ordersummoney", PostApi.plain(sum));
		return PostApi.GSON.toJson(out);
	}

	/** An order row as the app's OrderBean, with its post's fields. */
	static Map<String, String> order(Db db, Map<String, String> o) {
		Map<String, String> b = new LinkedHashMap<String, String>();
		b.put("ddid", o.get("id"));
		b.put("id", o.get("newsid"));
		b.put("uid", o.get("uid"));
		b.put("jiedanid", o.get("jiedanid"));
		b.put("state", o.get("state"));
		b.put("sf_pf", o.get("sf_pf"));
		b.put("yusuan2", o.get("cjmoney"));
		Map<String, String> p = db.find("posts", "id", o.get("newsid"));
		if (p != null) {
			for (String k : new String[] {"description", "lianxiren", "endtime", "yusuan"}) {
				b.put(k, p.get(k));
			}
		}
		return b;
	}

	static Map<String, String> bid(Db db, String newsid, String uid) {
		for (Map<String, String> b : db.where("bids", "newsid", newsid)) {
			if (uid != null && uid.equals(b.get("jiedanid"))) {
				return b;
			}
		}
		return null;
	}

	/** Whether the member's real-name verification has been approved (UserApi.approve). */
	static boolean verified(Db db, String uid) {
		Map<String, String> m = db.find("members", "id", uid), rz = db.find("renzheng", "uid", uid);
		return (m != null && "1".equals(m.get("authenticate"))) || (rz != null && "实名认证成功".equals(rz.get("state")));
	}
}

/*
 * Stand-in for the app's backend (see README, stubs/server): favourites, messages, ratings and
 * feedback. Tables:
 *   favposts: id, uid, newsid, addtime
 *   favusers: id, uid, jdrid (the favourite member), addtime
 *   messages: id, uid (sender), aid (receiver), content, fstime, isread ("1" once counted by
 *             xiaoxisum or read in xiaoxiinfo), uiddel / aiddel ("1" hidden for the sender / receiver)
 *   comments: id, pfrid (reviewer), bpfrid (reviewed), orderid, pfcontent, pfzs, evaluate ("1" the
 *             worker rates the publisher, "0" the publisher rates the worker), addtime
 *   feedback: id, email, content, addtime
 */
package com.selnetra.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocialApi {

	public static String addxqsc(Db db, Req r) {
		Map<String, String> p = db.find("posts", "id", r.p("newsid"));
		Map<String, String> m = db.find("members", "id", r.p("uid"));
		if (p == null || m == null) {
			return "0";
		}
		if (m.get("id").equals(p.get("aid"))) {
			return "不能收藏自己发布的痛点";
		}
		for (Map<String, String> f : db.where("favposts", "uid", m.get("id"))) {
			if (p.get("id").equals(f.get("newsid"))) {
				return "已收藏";
			}
		}
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("uid", m.get("id"));
		f.put("newsid", p.get("id"));
		f.put("addtime", PostApi.now());
		db.insert("favposts", f);
		return "1";
	}

	public static String addjdrsc(Db db, Req r) {
		Map<String, String> j = db.find("members", "id", r.p("jdrid"));
		Map<String, String> m = db.find("members", "id", r.p("uid"));
		if (j == null || m == null || j == m) {
			return "0";
		}
		for (Map<String, String> f : db.where("favusers", "uid", m.get("id"))) {
			if (j.get("id").equals(f.get("jdrid"))) {
				return "已收藏";
			}
		}
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("uid", m.get("id"));
		f.put("jdrid", j.get("id"));
		f.put("addtime", PostApi.now());
		db.insert("favusers", f);
		return "1";
	}

	/** uid's favourite posts with the post's fields. */
	public static String xqsc(Db db, Req r) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : db.where("favposts", "uid", r.p("uid"))) {
			Map<String, String> p = db.find("posts", "id", f.get("newsid"));
			if (p == null) {
				continue;
			}
			Map<String, String> b = new LinkedHashMap<String, String>(f);
			for (String k : new String[] {"description", "yusuan", "endtime", "cityname"}) {
				b.put(k, p.get(k));
			}
			out.add(b);
		}
		Collections.reverse(out);
		return PostApi.listOrNull(out);
	}

	/** uid's favourite members; id, jdrid and uid are all the favourite member's id. */
	public static String jdrsc(Db db, Req r) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : db.where("favusers", "uid", r.p("uid"))) {
			Map<String, String> m = db.find("members", "id", f.get("jdrid"));
			if (m == null) {
				continue;
			}
			Map<String, String> b = member(new LinkedHashMap<String, String>(), m);
			b.put("id", m.get("id"));
			b.put("jdrid", m.get("id"));
			b.put("uid", m.get("id"));
			out.add(b);
		}
		Collections.reverse(out);
		return PostApi.listOrNull(out);
	}

	/** One entry per peer of uid: the last message, uid = the peer, newest first. */
	public static String xiaoxilist(Db db, Req r) {
		String me = PostApi.str(r.p("uid"));
		Map<String, Map<String, String>> last = new LinkedHashMap<String, Map<String, String>>();
		for (Map<String, String> x : db.table("messages")) {
			if (visible(x, me)) {
				String peer = me.equals(x.get("uid")) ? x.get("aid") : x.get("uid");
				last.remove(peer);
				last.put(peer, x);
			}
		}
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, Map<String, String>> e : last.entrySet()) {
			Map<String, String> m = db.find("members", "id", e.getKey());
			Map<String, String> b = member(new LinkedHashMap<String, String>(), m);
			b.put("id", e.getValue().get("id"));
			b.put("uid", e.getKey());
			b.put("aid", me);
			b.put("fstime", e.getValue().get("fstime"));
			b.put("content", e.getValue().get("content"));
			out.add(b);
		}
		Collections.reverse(out);
		return PostApi.GSON.toJson(out);
	}

	/** The messages between uid and the peer aid, oldest first (uid = sender); marks aid's as read. */
	public static String xiaoxiinfo(Db db, Req r) {
		String me = PostApi.str(r.p("uid")), peer = PostApi.str(r.p("aid"));
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> x : db.table("messages")) {
			boolean mine = me.equals(x.get("uid")) && peer.equals(x.get("aid"));
			boolean theirs = peer.equals(x.get("uid")) && me.equals(x.get("aid"));
			if ((mine || theirs) && visible(x, me)) {
				if (theirs) {
					x.put("isread", "1");
				}
				Map<String, String> m = db.find("members", "id", x.get("uid"));
				Map<String, String> b = member(new LinkedHashMap<String, String>(), m);
				b.put("id", x.get("id"));
				b.put("uid", x.get("uid"));
				b.put("aid", x.get("aid"));
				b.put("content", x.get("content"));
				b.put("fstime", x.get("fstime"));
				out.add(b);
			}
		}
		return PostApi.GSON.toJson(out);
	}

	public static String fsxiaoxi(Db db, Req r) {
		Map<String, String> from = db.find("members", "id", r.p("uid"));
		Map<String, String> to = db.find("members", "id", r.p("aid"));
		if (from == null || to == null || PostApi.str(r.p("content")).trim().isEmpty()) {
			return "0";
		}
		Map<String, String> x = new LinkedHashMap<String, String>();
		x.put("uid", from.get("id"));
		x.put("aid", to.get("id"));
		x.put("content", r.p("content"));
		x.put("fstime", PostApi.now());
		x.put("isread", "0");
		x.put("uiddel", "0");
		x.put("aiddel", "0");
		db.insert("messages", x);
		return "1";
	}

	/** Deletes message id (uid is its sender as the chat screen sends it). */
	public static String delxx(Db db, Req r) {
		Map<String, String> x = db.find("messages", "id", r.p("id"));
		if (x == null || (r.p("uid") != null && !r.p("uid").equals(x.get("uid")) && !r.p("uid").equals(x.get("aid")))) {
			return "0";
		}
		db.table("messages").remove(x);
		return "1";
	}

	/** Hides the conversation between aid (the user) and uid (the peer) for aid. */
	public static String delxiaoxi(Db db, Req r) {
		String me = PostApi.str(r.p("aid")), peer = PostApi.str(r.p("uid"));
		boolean any = false;
		for (Map<String, String> x : db.table("messages")) {
			if (me.equals(x.get("uid")) && peer.equals(x.get("aid"))) {
				x.put("uiddel", "1");
				any = true;
			} else if (peer.equals(x.get("uid")) && me.equals(x.get("aid"))) {
				x.put("aiddel", "1");
				x.put("isread", "1");
				any = true;
			}
		}
		return any ? "1" : "0";
	}

	/** The number of unread messages to uid, as a JSON string ("0"); they count as notified/read. */
	public static String xiaoxisum(Db db, Req r) {
		int n = 0;
		for (Map<String, String> x : db.where("messages", "aid", r.p("uid"))) {
			if ("0".equals(x.get("isread")) && !"1".equals(x.get("aiddel"))) {
				x.put("isread", "1");
				n++;
			}
		}
		return PostApi.GSON.toJson(String.valueOf(n));
	}

	/**
	 * A rating by pfrid of bpfrid, or of the other side of the order orderid; naming neither, it
	 * answers 0. Updates the rated member's credit.
	 */
	public static String addpf(Db db, Req r) {
		double pfzs = PostApi.dbl(r.p("pfzs"));
		String pfrid = r.p("pfrid");
		if (db.find("members", "id", pfrid) == null || !(pfzs > 0)) {
			return "0";
		}
		boolean byWorker = "1".equals(r.p("evaluate"));
		String bpfrid = r.p("bpfrid");
		Map<String, String> o = db.find("orders", "id", r.p("orderid"));
		if (bpfrid == null && o != null) {
			bpfrid = byWorker ? o.get("uid") : o.get("jiedanid");
		}
		Map<String, String> rated = db.find("members", "id", bpfrid);
		if (rated == null) {
			return "0";
		}
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("pfrid", pfrid);
		c.put("bpfrid", bpfrid);
		c.put("orderid", o == null ? "" : o.get("id"));
		c.put("pfcontent", PostApi.str(r.p("pfcontent")));
		c.put("pfzs", String.valueOf((float) pfzs));
		c.put("evaluate", byWorker ? "1" : "0");
		c.put("addtime", PostApi.now());
		db.insert("comments", c);
		if (o != null) {
			o.put(byWorker ? "sf_pf" : "fb_pf", "1");
		}
		double sum = 0;
		int n = 0;
		for (Map<String, String> x : db.where("comments", "bpfrid", bpfrid)) {
			if (c.get("evaluate").equals(x.get("evaluate"))) {
				sum += PostApi.dbl(x.get("pfzs"));
				n++;
			}
		}
		rated.put(byWorker ? "publishCredit" : "receiveCredit", String.valueOf(Math.round(sum / n)));
		return "1";
	}

	/** The ratings about bpfrid with the reviewer's nickname and avatar, newest first. */
	public static String showpf(Db db, Req r) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : db.where("comments", "bpfrid", r.p("bpfrid"))) {
			Map<String, String> m = db.find("members", "id", c.get("pfrid"));
			Map<String, String> b = member(new LinkedHashMap<String, String>(), m);
			b.putAll(c);
			out.add(b);
		}
		Collections.reverse(out);
		return PostApi.listOrNull(out);
	}

	public static String addmessage(Db db, Req r) {
		if (PostApi.str(r.p("content")).trim().isEmpty()) {
			return "0";
		}
		Map<String, String> f = new LinkedHashMap<String, String>();
		f.put("email", PostApi.str(r.p("email")));
		f.put("content", r.p("content"));
		f.put("addtime", PostApi.now());
		db.insert("feedback", f);
		return "1";
	}

	/** A message is hidden for the side that deleted its conversation. */
	static boolean visible(Map<String, String> x, String me) {
		return (me.equals(x.get("uid")) && !"1".equals(x.get("uiddel")))
				|| (me.equals(x.get("aid")) && !"1".equals(x.get("aiddel")));
	}

	/** Adds member m's non-empty public fields (nickname, phone, avatar and the keys named) to b. */
	static Map<String, String> member(Map<String, String> b, Map<String, String> m, String... more) {
		if (m != null) {
			List<String> keys = new ArrayList<String>(Arrays.asList("nickname", "phone", "avatar"));
			keys.addAll(Arrays.asList(more));
			for (String k : keys) {
				if (m.get(k) != null && !m.get(k).isEmpty()) {
					b.put(k, m.get(k));
				}
			}
		}
		return b;
	}
}

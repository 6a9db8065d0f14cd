/*
 * Stand-in for the app's outside servers (see README, stubs/server): the backend behind every
 * http://<host>//index.php/apiindex/<name> URL and its //Uploads/ images, and the SMS gateway
 * (/sms.aspx), on port 80 of the address stubs/hosts gives the app's host names (127.0.0.1), one per JVM. Data lives in an in-memory Db loaded from seed/*.json.
 */
package com.selnetra.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Backend implements HttpHandler {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final String[] APIS = { "UserApi", "PostApi", "OrderApi", "SocialApi" };
	private static final Pattern API = Pattern.compile("(?i)^/+index\\.php/+apiindex/+(\\w+)/*$");
	private static final Pattern UPLOAD = Pattern.compile("(?i)^/+Uploads/+[^/]+/+([\\w.-]+)$");
	private static final Pattern SMS = Pattern.compile("(?i)^/+sms\\.aspx$");
	private static final Map<String, List<String>> OUTBOX = new HashMap<String, List<String>>();
	private static final AtomicInteger SEQ = new AtomicInteger();
	private static Backend running;

	private final Db db = new Db();
	private final File uploads;
	private final File incoming;

	private Backend() throws IOException {
		uploads = Files.createTempDirectory("selnetra-uploads").toFile();
		incoming = new File(uploads, "in");
		incoming.mkdirs();
		for (String t : new String[] { "members", "nav", "ads", "posts" }) {
			InputStream in = Backend.class.getClassLoader().getResourceAsStream("seed/" + t + ".json");
			if (in == null) continue;
			for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, UTF8)).getAsJsonArray()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
					row.put(c.getKey(), c.getValue().isJsonNull() ? null : c.getValue().getAsString());
				}
				db.insert(t, row);
			}
			in.close();
		}
	}

	/** Starts the server on port 80 of the backend host, or returns the one already running in this JVM. */
	public static synchronized Backend start() {
		if (running != null) return running;
		try {
			Backend b = new Backend();
			HttpServer server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getByName("api.service.example"), 80), 0);
			server.createContext("/", b);
			server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}
			}));
			server.start();
			running = b;
			return b;
		} catch (IOException e) {
			throw new RuntimeException("backend stand-in could not start on port 80", e);
		}
	}

	/** The backend's data (starts the backend if needed). */
	public static Db db() {
		return start().db;
	}

	/** Answers endpoint name as a request with r's fields would. */
	public static String api(String name, Req r) {
		return start().call(name, r);
	}

	/** The folder of stored uploads, served under //Uploads/<any>/<name>. */
	public static File uploads() {
		return start().uploads;
	}

	/** Keeps an uploaded file (from Req.file) in the uploads folder; returns its stored name, or null. */
	public static String keep(File f) {
		if (f == null) return null;
		File to = new File(uploads(), f.getName());
		return f.renameTo(to) || to.isFile() ? to.getName() : null;
	}

	/** The SMS texts the gateway delivered to a mobile number, oldest first (a copy). */
	public static List<String> outbox(String mobile) {
		synchronized (OUTBOX) {
			List<String> l = OUTBOX.get(mobile);
			return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String u = ex.getRequestURI().toString();
			int q = u.indexOf('?');
			String path = q < 0 ? u : u.substring(0, q);
			Req r = new Req();
			if (q >= 0) form(u.substring(q + 1), r);
			byte[] body = read(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) multipart(body, type, r);
			else if (body.length > 0) form(new String(body, LATIN1), r);
			Matcher m;
			if ((m = API.matcher(path)).matches()) {
				send(ex, 200, "text/html; charset=utf-8", call(m.group(1), r).getBytes(UTF8));
			} else if ((m = UPLOAD.matcher(path)).matches()) {
				image(ex, m.group(1));
			} else if (SMS.matcher(path).matches()) {
				send(ex, 200, "text/xml; charset=utf-8", sms(r).getBytes(UTF8));
			} else {
				send(ex, 404, "text/plain", "404".getBytes(UTF8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 200, "text/html; charset=utf-8", "0".getBytes(UTF8));
		}
	}

	/** Runs the endpoint method of that name (case ignored); unknown names answer 0. */
	private String call(String name, Req r) {
		for (String c : APIS) {
			Class<?> api;
			try {
				api = Class.forName("com.selnetra.server." + c);
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Method m : api.getMethods()) {
				if (m.getName().equalsIgnoreCase(name) && Modifier.isStatic(m.getModifiers())
						&& m.getReturnType() == String.class && m.getParameterTypes().length == 2
						&& m.getParameterTypes()[0] == Db.class && m.getParameterTypes()[1] == Req.class) {
					try {
						String s;
						synchronized (db) {
							s = (String) m.invoke(null, db, r);
						}
						return s == null ? "0" : s;
					} catch (Exception e) {
						e.printStackTrace();
						return "0";
					}
				}
			}
		}
		return "0";
	}

	private void image(HttpExchange ex, String name) throws IOException {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg"
				: ext.matches("gif|bmp|webp") ? "image/" + ext : null;
		File f = new File(uploads, name);
		byte[] data = null;
		if (f.isFile()) {
			data = Files.readAllBytes(f.toPath());
		} else {
			InputStream in = Backend.class.getClassLoader().getResourceAsStream("seed/uploads/" + name);
			if (in != null) data = read(in);
		}
		if (data == null || type == null) send(ex, 404, "text/plain", "404".getBytes(UTF8));
		else send(ex, 200, type, data);
	}

	/** The SMS gateway: delivers content to the mobile's outbox and answers as the gateway does. */
	private String sms(Req r) {
		// Nothing reaches a phone here, unlike a real SMS gateway: a request with action=send, a
		// non-empty mobile and a content only appends that content to the mobile's list in OUTBOX,
		// where outbox() reads it back; any other request records nothing and gets the failure
		// reply.
		String mobile = r.p("mobile"), content = r.p("content");
		boolean ok = "send".equals(r.p("action")) && mobile != null && !mobile.isEmpty() && content != null;
		if (ok) {
			synchronized (OUTBOX) {
				List<String> l = OUTBOX.get(mobile);
				if (l == null) OUTBOX.put(mobile, l = new ArrayList<String>());
				l.add(content);
			}
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\" ?><returnsms>\n<returnstatus>" + (ok ? "Success" : "Faild")
				+ "</returnstatus>\n<message>" + (ok ? "ok" : "参数错误") + "</message>\n<remainpoint>0</remainpoint>\n<taskID>"
				+ (ok ? SEQ.incrementAndGet() : 0) + "</taskID>\n<successCounts>" + (ok ? 1 : 0) + "</successCounts></returnsms>";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		in.close();
		return b.toByteArray();
	}

	/** key=value&... (UTF-8, percent or raw) into r.params. */
	private static void form(String s, Req r) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			r.params.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
		}
	}

	/** Percent-decodes text whose other characters stand for single bytes; the bytes are UTF-8. */
	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') b.write(' ');
			else if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 0x100) b.write(c);
			else {
				byte[] u = String.valueOf(c).getBytes(UTF8);
				b.write(u, 0, u.length);
			}
		}
		return new String(b.toByteArray(), UTF8);
	}

	/** multipart/form-data: text parts into r.params, file parts saved to a unique file in r.files. */
	private void multipart(byte[] body, String type, Req r) throws IOException {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!bm.find()) return;
		byte[] delim = ("--" + bm.group(1)).getBytes(LATIN1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int head = indexOf(body, "\r\n\r\n".getBytes(LATIN1), start);
			if (head < 0 || head > next) break;
			String headers = new String(body, start, head - start, UTF8);
			int end = next - 2 >= head + 4 ? next - 2 : head + 4;
			Matcher nm = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
			Matcher fm = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
			if (nm.find()) {
				if (fm.find()) {
					String fn = fm.group(1), ext = fn.matches(".*\\.\\w+$") ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : ".jpg";
					File f = new File(incoming, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + SEQ.incrementAndGet() + ext);
					FileOutputStream out = new FileOutputStream(f);
					out.write(body, head + 4, end - head - 4);
					out.close();
					r.files.put(nm.group(1), f);
				} else {
					r.params.put(nm.group(1), new String(body, head + 4, end - head - 4, UTF8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}

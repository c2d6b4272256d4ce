// Stands in for the app's chat backend (http://app.example/chatx/: index.php, images/, audio/), its push
// registration (http://chat.example/chatx/register.php) and the SMS gateway
// (http://www.sms-gateway.example/gate/sendsms). State is kept in memory; users come from stubs/server/seed.txt
// (system property standin.seed).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServer implements HttpHandler {
	static final class User {
		String device, id, name, phone, balance, email, created, code, regId;
		boolean valid;
	}

	static final class Msg {
		String conv, fromId, fromName, text, refid;
		boolean group;
	}

	static final class Group {
		String id, title, desc, admin;
		final Set<String> members = new LinkedHashSet<>();
	}

	static final class Invitation {
		String refid, clientRefid, created, from, to, status;
	}

	private static ChatServer instance;
	/** Version that autologin answers as "versi"; the app offers an update when it is above its versionCode. */
	public volatile int versi;
	/** While a test sets it, index.php answers this page instead of JSON, as a failing web server does. */
	public volatile String page;
	/** While a test sets it (not 0), every request to the chat backend gets this HTTP status, as a failing web server answers. */
	public volatile int status;
	final Map<String, User> users = new LinkedHashMap<>();
	final Set<String> friends = new HashSet<>();
	final Map<String, Invitation> invitations = new LinkedHashMap<>();
	final Map<String, Group> groups = new HashMap<>();
	/** Undelivered messages per receiver id, oldest first. */
	final Map<String, List<Msg>> inbox = new HashMap<>();
	/** Notifications per receiver id until konfirm_absen: {id, respon, data}. */
	final Map<String, List<String[]>> notes = new HashMap<>();
	final Map<String, Long> typing = new HashMap<>();
	final Set<String> written = new HashSet<>();
	final Map<String, byte[]> images = new HashMap<>(), audio = new HashMap<>();
	final List<String[]> sms = new ArrayList<>();
	private long seq;

	public static synchronized ChatServer get() {
		if (instance == null) instance = new ChatServer();
		return instance;
	}

	private ChatServer() {
		reset();
	}

	/** Forgets everything and reloads the seed users, each unvalidated one with a new 4-digit code. */
	public synchronized void reset() {
		for (Map<?, ?> m : Arrays.asList(users, invitations, groups, inbox, notes, typing, images, audio)) m.clear();
		friends.clear();
		written.clear();
		sms.clear();
		versi = 1;
		page = null;
		status = 0;
		Random rnd = new Random();
		String created = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date());
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.seed", "stubs/server/seed.txt")))) {
				String[] f = line.split(";");
				if (line.startsWith("#") || f.length < 7) continue;
				User u = new User();
				u.device = f[0];
				u.id = f[1];
				u.name = f[2];
				u.phone = f[3];
				u.balance = f[4];
				u.email = f[5];
				u.valid = f[6].trim().equals("1");
				u.created = created;
				if (!u.valid) u.code = String.format("%04d", rnd.nextInt(10000));
				users.put(u.id, u);
			}
		} catch (IOException e) {
			throw new IllegalStateException("stand-in seed: " + e, e);
		}
	}

	/** Each SMS the gateway was asked to send: {phone, text}. */
	public synchronized List<String[]> smsSent() {
		return new ArrayList<>(sms);
	}

	/** The validation code of the user with this name (null once there is none). */
	public synchronized String code(String name) {
		User u = byName(name);
		return u == null ? null : u.code;
	}

	/** The push registration id stored for the user with this name, or null. */
	public synchronized String regId(String name) {
		User u = byName(name);
		return u == null ? null : u.regId;
	}

	/** An uploaded image or audio file, or null. */
	public synchronized byte[] upload(String name) {
		return images.containsKey(name) ? images.get(name) : audio.get(name);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> form = form(ex);
			if (status != 0 && path.startsWith("/chatx/")) {
				ex.sendResponseHeaders(status, -1);
			} else if (path.startsWith("/chatx/images/")) {
				String name = path.substring(14);
				byte[] b;
				synchronized (this) {
					b = images.get(name);
				}
				if (b != null) send(ex, 200, "image/jpeg", b);
				else ex.sendResponseHeaders(404, -1);
			} else if (path.startsWith("/chatx/audio/")) {
				audio(ex, path.substring(13));
			} else if (page != null && path.equals("/chatx/index.php")) {
				send(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/chatx/") || path.equals("/chatx/index.php")) {
				json(ex, answer(form));
			} else if (path.startsWith("/chatx/") && path.contains("register")) {
				json(ex, register(form, path.contains("unregister")));
			} else if (path.equals("/gate/sendsms")) {
				synchronized (this) {
					sms.add(new String[] {form.get("phone"), form.get("text")});
				}
				json(ex, o("rc", 0, "respon", "terkirim"));
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
		Charset cs = type.contains("charset=utf-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
		Map<String, String> m = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String query = ex.getRequestURI().getRawQuery();
		for (String part : String.valueOf(query).split("&"))
			if (query != null) put(m, part, StandardCharsets.UTF_8);
		for (String part : body.split("&"))
			put(m, part, cs);
		return m;
	}

	private static void put(Map<String, String> m, String part, Charset cs) {
		if (part.isEmpty()) return;
		int i = part.indexOf('=');
		m.put(URLDecoder.decode(i < 0 ? part : part.substring(0, i), cs), i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), cs));
	}

	private synchronized JSONObject answer(Map<String, String> f) throws JSONException {
		if (f.containsKey("autologin")) {
			User u = byDevice(f.get("autologin"));
			if (u == null) return o("respon", "device tidak terdaftar", "rc", 99, "versi", versi);
			return o("respon", userchat(u), "rc", !u.valid ? 1 : u.regId == null ? 2 : 0, "versi", versi);
		}
		if (f.containsKey("resend")) {
			User u = byName(f.get("resend"));
			if (u == null || u.valid) return o("rc", 1, "respon", "kode tidak tersedia");
			return o("rc", 0, "respon", u.phone + ";Kode validasi BiizApp anda " + u.code);
		}
		if (f.containsKey("validation")) {
			String[] v = f.get("validation").split(";");
			User u = byName(v[0]);
			boolean ok = u != null && u.code != null && v.length > 1 && u.code.equals(v[1]);
			if (ok) u.valid = true;
			return o("rc", ok ? 0 : 1, "respon", ok ? "valid" : "kode tidak valid");
		}
		if (f.containsKey("absen")) return absen(byDevice(f.get("absen")));
		if (f.containsKey("konfirm_absen")) {
			for (List<String[]> l : notes.values())
				l.removeIf(n -> n[0].equals(f.get("konfirm_absen")));
			return o("rc", 0, "respon", "ok");
		}
		if (f.containsKey("chat") || f.containsKey("chat_group")) {
			String[] p = parse(f.containsKey("chat") ? f.get("chat") : f.get("chat_group"), 3, 2);
			boolean ok = p != null && !p[3].trim().isEmpty() && deliver(p[1], p[2], p[4], p[3], p[5], p[1] + "|" + p[4] + "|" + p[5] + "|" + p[3]);
			return o("rc", ok ? 0 : 1, "respon", ok ? "terkirim" : "gagal");
		}
		if (f.containsKey("isTyping")) {
			String[] p = f.get("isTyping").split(";");
			if (p.length > 2 && p[2].equals("true")) typing.put(p[0] + "|" + p[1], System.currentTimeMillis());
			else if (p.length > 1) typing.remove(p[0] + "|" + p[1]);
			return o("rc", 0, "respon", "ok");
		}
		if (f.containsKey("chat_cek")) return chatCek(f.get("chat_cek").split(";"));
		if (f.containsKey("send_image") || f.containsKey("encoded_audio")) {
			boolean image = f.containsKey("send_image");
			String[] p = parse(f.get("param"), 3, 2);
			String name = image ? (p == null ? null : p[3]) : f.get("audio_name");
			byte[] data = decode(image ? f.get("send_image") : f.get("encoded_audio"));
			if (name == null || data == null) return o("rc", 1, "respon", "gagal");
			(image ? images : audio).put(name, data);
			if (p != null) deliver(p[1], p[2], p[4], name, p[5], p[1] + "|" + p[4] + "|" + name);
			return o("rc", 0, "respon", name);
		}
		if (f.containsKey("encoded_string")) {
			String name = String.valueOf(f.get("image_name")).split(";")[0];
			byte[] data = decode(f.get("encoded_string"));
			if (data != null) images.put(name, data);
			return o("rc", data != null ? 0 : 1, "respon", name);
		}
		if (f.containsKey("friends")) return friends(users.get(f.get("friends")));
		if (f.containsKey("search")) {
			String q = f.get("search");
			User u = null;
			for (User x : users.values())
				if ("3".equals(f.get("menu")) ? digits(x.phone).equals(digits(q)) : x.name.equalsIgnoreCase(q.trim())) u = x;
			if (u == null) return o("respon", "", "gcm_id", "", "rc", 1);
			return o("respon", u.id + ";" + u.created + ";" + u.id + ";" + u.name + ";" + u.email, "gcm_id", "", "rc", u.valid ? 0 : 99);
		}
		if (f.containsKey("sender")) return o("rc", invite(f.get("sender"), byName(String.valueOf(f.get("receiver")))), "respon", "");
		if (f.containsKey("invitation")) {
			String[] v = f.get("invitation").split(";");
			Invitation inv = invitations.get(v[0]);
			if (inv == null || v.length < 2) return o("rc", 1, "respon", "undangan tidak ditemukan");
			if (inv.status.equals("pending")) {
				inv.status = v[1];
				if (v[1].equals("accept")) friends.add(pair(inv.from, inv.to));
			}
			return o("rc", 0, "respon", inv.status);
		}
		if (f.containsKey("group")) return o("rc", group(parse(f.get("group"), 1, 3)), "respon", "");
		if (f.containsKey("sign")) return o("rc", sign(parse(f.get("sign"), 1, 3)), "respon", "");
		if (f.containsKey("group_cek")) {
			JSONArray a = new JSONArray();
			for (Group g : groups.values())
				if (g.members.contains(f.get("group_cek")))
					a.put(o("id", g.id, "title", g.title, "desc", g.desc, "members", members(g), "admin", g.admin));
			return o("rc", users.containsKey(f.get("group_cek")) ? 0 : 1, "respon", a);
		}
		return o("rc", 1, "respon", "aksi tidak dikenal");
	}

	/** The next notification of the device's user; an undelivered message becomes one when none is queued. */
	private JSONObject absen(User u) throws JSONException {
		if (u == null) return o("rc", 99, "respon", "", "data", "");
		List<String[]> q = notes.computeIfAbsent(u.id, k -> new ArrayList<>());
		List<Msg> in = inbox.get(u.id);
		if (q.isEmpty() && in != null && !in.isEmpty()) {
			Msg m = in.remove(0);
			String body = clean(m.fromName) + ": " + clean(m.text);
			if (m.group) {
				Group g = groups.get(m.conv);
				note(u, m.refid, "NEW MESSAGE GROUP", body, m.conv, group6(g, m.fromId, m.fromName));
			} else {
				note(u, m.refid, "NEW MESSAGE", body, m.fromId, userchat(u));
			}
		}
		if (q.isEmpty()) return o("rc", 1, "respon", "", "data", "");
		return o("rc", 0, "respon", q.get(0)[1], "data", q.get(0)[2]);
	}

	private JSONObject chatCek(String[] p) throws JSONException {
		if (p.length < 2) return o("rc", 1, "typing", "false");
		Long t = typing.get(p[1] + "|" + p[0]);
		String typingNow = String.valueOf(t != null && System.currentTimeMillis() - t < 15000);
		List<Msg> in = inbox.get(p[0]);
		for (Iterator<Msg> it = in == null ? null : in.iterator(); it != null && it.hasNext(); ) {
			Msg m = it.next();
			if (!m.conv.equals(p[1])) continue;
			it.remove();
			return o("rc", 0, "msg", m.text, "refid", m.refid, "sending", "sending", "from_id", m.fromId, "from_name", m.fromName, "typing", typingNow);
		}
		return o("rc", 1, "typing", typingNow);
	}

	/** Queues a message for a user or for every other member of a group; key makes a repeated request a no-op. */
	private boolean deliver(String from, String fromName, String to, String text, String refid, String key) {
		Group g = groups.get(to);
		if (!users.containsKey(from) || (g == null ? !users.containsKey(to) : !g.members.contains(from))) return false;
		if (!written.add(key)) return true;
		for (String r : g == null ? Arrays.asList(to) : g.members) {
			if (r.equals(from)) continue;
			Msg m = new Msg();
			m.conv = g == null ? from : to;
			m.group = g != null;
			m.fromId = from;
			m.fromName = fromName;
			m.text = text;
			m.refid = refid;
			inbox.computeIfAbsent(r, k -> new ArrayList<>()).add(m);
		}
		return true;
	}

	private JSONObject friends(User u) throws JSONException {
		JSONArray list = new JSONArray(), in = new JSONArray(), out = new JSONArray();
		if (u != null) {
			for (User x : users.values())
				if (friends.contains(pair(u.id, x.id))) list.put(o("id", x.id, "name", x.name, "email", x.email));
			for (Invitation i : invitations.values()) {
				if (!i.status.equals("pending")) continue;
				if (i.to.equals(u.id)) {
					User x = users.get(i.from);
					in.put(o("id", x.id, "name", x.name, "email", x.email, "refid", i.refid, "created", i.created));
				} else if (i.from.equals(u.id)) {
					User x = users.get(i.to);
					out.put(o("id", x.id, "name", x.name, "email", x.email));
				}
			}
		}
		return o("rc", list.length() + in.length() + out.length() == 0 ? 1 : 0, "respon", list, "in", in, "out", out);
	}

	/** sender = id;name;created;refid. rc 0 when the invitation stands, 1 when it cannot be made. */
	private int invite(String sender, User to) {
		String[] p = parse(sender, 1, 2);
		User from = p == null ? null : users.get(p[0]);
		if (from == null || to == null || to == from) return 1;
		for (Invitation i : invitations.values()) {
			if (i.from.equals(from.id) && i.to.equals(to.id) && i.clientRefid.equals(p[3]) && i.status.equals("pending")) return 0;
			if (i.status.equals("pending") && pair(i.from, i.to).equals(pair(from.id, to.id))) return 1;
		}
		if (friends.contains(pair(from.id, to.id))) return 1;
		Invitation i = new Invitation();
		i.clientRefid = p[3];
		i.refid = invitations.containsKey(p[3]) ? p[3] + "-" + (++seq) : p[3];
		i.created = p[2];
		i.from = from.id;
		i.to = to.id;
		i.status = "pending";
		invitations.put(i.refid, i);
		note(to, null, "NEW INVITATION", clean(from.name) + " mengundang anda menjadi teman", from.id,
				i.refid + ";" + i.created + ";" + from.id + ";" + clean(from.name) + ";" + clean(from.email));
		return 0;
	}

	/** group = gid;title;desc;members;adminId;adminName. */
	private int group(String[] p) {
		if (p == null || !users.containsKey(p[p.length - 2]) || p[0].isEmpty()) return 1;
		Group g = groups.get(p[0]);
		if (g != null) return g.admin.equals(p[p.length - 2]) ? 0 : 1;
		g = new Group();
		g.id = p[0];
		String[] td = p[1].split(";", 2);
		g.title = td[0];
		g.desc = td.length > 1 ? td[1] : "";
		g.admin = p[p.length - 2];
		g.members.add(g.admin);
		groups.put(g.id, g);
		return 0;
	}

	/** sign = gid;title;member;adminId;adminName: adds the member (an id or a name) and invites it. */
	private int sign(String[] p) {
		Group g = p == null ? null : groups.get(p[0]);
		User m = p == null ? null : users.get(p[2]) != null ? users.get(p[2]) : byName(p[2]);
		if (g == null || m == null || !g.admin.equals(p[3])) return 1;
		if (g.members.add(m.id))
			note(m, null, "NEW INVITE GROUP", clean(p[4]) + " menambahkan anda ke grup " + clean(g.title), g.id, group6(g, p[3], p[4]));
		return 0;
	}

	private void note(User to, String refid, String type, String body, String key, String data) {
		String id = (refid != null ? refid : new SimpleDateFormat("yyMMddHHmmss").format(new Date())) + "-" + (++seq);
		notes.computeIfAbsent(to.id, k -> new ArrayList<>()).add(new String[] {id, id + ";" + type + ";" + body + ";" + key, data});
	}

	private JSONObject register(Map<String, String> f, boolean unregister) throws JSONException {
		synchronized (this) {
			for (User u : users.values()) {
				if (unregister ? String.valueOf(u.regId).equals(f.get("regId")) : u.name.equals(f.get("name"))) {
					u.regId = unregister ? null : f.get("regId");
					return o("rc", 0, "respon", "ok");
				}
			}
		}
		return o("rc", 1, "respon", "user tidak ditemukan");
	}

	private void audio(HttpExchange ex, String name) throws IOException {
		byte[] a;
		synchronized (this) {
			a = audio.get(name);
		}
		if (a == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0, to = a.length - 1, code = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split(",")[0].trim().split("-", -1);
			if (r[0].isEmpty()) {
				from = Math.max(0, a.length - Integer.parseInt(r[1]));
			} else {
				from = Integer.parseInt(r[0]);
				if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + a.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + a.length);
		}
		send(ex, code, "audio/mp4", Arrays.copyOfRange(a, from, to + 1));
	}

	private static void json(HttpExchange ex, JSONObject o) throws IOException {
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/** Splits a ';' payload into head fields, the middle (re-joined, it may hold ';') and tail fields. */
	private static String[] parse(String s, int head, int tail) {
		String[] f = s == null ? new String[0] : s.split(";", -1);
		if (f.length < head + tail + 1) return null;
		String[] r = new String[head + tail + 1];
		System.arraycopy(f, 0, r, 0, head);
		r[head] = String.join(";", Arrays.copyOfRange(f, head, f.length - tail));
		System.arraycopy(f, f.length - tail, r, head + 1, tail);
		return r;
	}

	private static byte[] decode(String b64) {
		try {
			return b64 == null ? null : Base64.getMimeDecoder().decode(b64);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private User byDevice(String device) {
		for (User u : users.values())
			if (u.device.equals(device)) return u;
		return null;
	}

	private User byName(String name) {
		for (User u : users.values())
			if (u.name.equalsIgnoreCase(name)) return u;
		return null;
	}

	private static String userchat(User u) {
		return u.id + ";" + u.name + ";" + u.phone + ";" + u.balance;
	}

	private static String group6(Group g, String fromId, String fromName) {
		return g.id + ";" + clean(g.title) + ";" + clean(g.desc) + ";" + g.admin + ";" + fromId + ";" + clean(fromName);
	}

	/** The group's members as id;name;email records joined by "|" (what DetailGroupActivity reads). */
	private String members(Group g) {
		List<String> l = new ArrayList<>();
		for (String id : g.members) l.add(id + ";" + clean(users.get(id).name) + ";" + clean(users.get(id).email));
		return String.join("|", l);
	}

	private static String pair(String a, String b) {
		return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
	}

	private static String clean(String s) {
		return String.valueOf(s).replace(';', ',');
	}

	private static String digits(String s) {
		return String.valueOf(s).replaceAll("\\D", "").replaceFirst("^62", "0");
	}
}

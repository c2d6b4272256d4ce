// Stands in for the payment hosts the app calls over HTTPS, a billing service (member login/registration and balance,
// prepaid catalogue and purchase, postpaid products, bill inquiry and payment, transaction history): pay.example,
// www.pay.example, paygate.example, www.paygate.example, api.prepaid-provider.example, mobile-payments.example,
// api.ppob-gateway.example and shop-backend.example. State is seeded from stubs/server/payment-seed.txt; every answer
// is computed from it and from what the app sent before.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentServer implements HttpHandler {
	static final String[] HOSTS = { "pay.example", "www.pay.example", "paygate.example", "www.paygate.example",
			"mobile-payments.example", "api.prepaid-provider.example", "shop-backend.example", "api.ppob-gateway.example" };

	static final class Member {
		String username, password, name, email, hp, birthday, address, registered, bankid, bankaccount, banknumber;
		long balance;
		final List<String> prepaid = new ArrayList<>();
		final List<String[]> postpaid = new ArrayList<>(); // {msg, tgl}
	}

	/** Prepaid product: name and its denominations, code (price in thousands) to label. */
	static final class Prepaid {
		String name;
		final Map<String, String> denoms = new LinkedHashMap<>();
	}

	/** While a test sets it, the payment hosts answer this page instead of JSON, as a failing web server does. */
	public static volatile String page;
	private final Map<String, Member> members = new LinkedHashMap<>();
	private final Map<String, Prepaid> prepaid = new LinkedHashMap<>();
	private final Map<String, String[]> postpaid = new LinkedHashMap<>(); // kode -> {id, name}
	private final Map<String, String[]> bills = new HashMap<>(); // kode|rekening -> {nama, bln, jml, adm, meter, tag, stand}
	private final Map<String, String[]> inquiries = new HashMap<>(); // id -> {username, kode, rekening}
	private int nextInquiry;

	public PaymentServer() {
		reset();
	}

	/** Back to the seed: no registrations, purchases, inquiries or payments. */
	public synchronized void reset() {
		members.clear();
		prepaid.clear();
		postpaid.clear();
		bills.clear();
		inquiries.clear();
		nextInquiry = 1;
		page = null;
		try {
			for (String line : Files.readAllLines(Paths.get("stubs/server/payment-seed.txt"), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#")) continue;
				String[] f = line.split("\\|", -1);
				if (f[0].equals("member")) {
					Member m = new Member();
					m.username = f[1];
					m.password = f[2];
					m.name = f[3];
					m.email = f[4];
					m.hp = f[5];
					m.birthday = f[6];
					m.address = f[7];
					m.registered = f[8];
					m.balance = Long.parseLong(f[9]);
					members.put(m.username, m);
				} else if (f[0].equals("prepaid")) {
					Prepaid p = new Prepaid();
					p.name = f[2];
					for (String d : f[3].split(",")) p.denoms.put(d.split(":")[0], d.split(":")[1]);
					prepaid.put(f[1], p);
				} else if (f[0].equals("postpaid")) {
					postpaid.put(f[2], new String[] { f[1], f[3] });
				} else if (f[0].equals("pra")) {
					members.get(f[1]).prepaid.add(f[2]);
				} else if (f[0].equals("pasca")) {
					members.get(f[1]).postpaid.add(new String[] { f[2], f[3] });
				} else if (f[0].equals("bill")) {
					bills.put(f[1] + "|" + f[2], new String[] { f[3], f[4], f[5], f[6], f[7], f[8], f[9] });
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("payment seed: " + e, e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String reply;
		int status = 200;
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			synchronized (this) {
				if (page != null) {
					reply = page;
				} else if (path.equals("/mobile/saldo")) {
					Member m = linked(p.get("user"), p.get("hp"));
					status = m == null ? 404 : 200;
					reply = m == null ? fail("Member tidak ditemukan").toString() : new JSONArray().put(m.balance + "").toString();
				} else {
					reply = route(path, p).toString();
				}
			}
		} catch (JSONException e) {
			status = 500;
			reply = "{}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject route(String path, Map<String, String> p) throws JSONException {
		switch (path) {
			case "/mobile/login": return login(p.get("Username"), p.get("Password"));
			case "/mobile/register": return register(p);
			case "/mobile/pascahistory": return pascaHistory(members.get(p.get("username")));
			case "/mobile/prahistory": return praHistory(members.get(p.get("username")));
			case "/getdata/pulsaproduk": return prepaidProducts();
			case "/getdata/pulsaprodukkode": return denominations(prepaid.get(p.get("id")));
			case "/mobile/pratransaction": return buy(p);
			case "/getdata/produkprabyr": return postpaidProducts();
			case "/mobile/inquery": return inquire(p);
			case "/mobile/bayar": return pay(p);
			default: return fail("Tidak dikenal: " + path);
		}
	}

	private JSONObject login(String username, String password) throws JSONException {
		Member m = members.get(username);
		if (m == null || !m.password.equals(password)) return fail("Username atau password salah");
		JSONObject member = new JSONObject().put("username", m.username).put("name", m.name).put("email", m.email)
				.put("hp", m.hp).put("birthday", m.birthday).put("address", m.address).put("date_register", m.registered);
		return new JSONObject().put("code", 1).put("data", new JSONObject().put("Member", member));
	}

	private JSONObject register(Map<String, String> p) throws JSONException {
		String username = p.getOrDefault("Username", "");
		int bank = p.getOrDefault("bankid", "").matches("\\d{1,2}") ? Integer.parseInt(p.get("bankid")) : 0;
		if (username.isEmpty() || p.getOrDefault("Password", "").isEmpty()) return fail("Username dan password harus diisi");
		if (!p.get("Password").equals(p.get("password2"))) return fail("Password tidak sesuai");
		if (members.containsKey(username)) return fail("Username sudah terdaftar");
		if (bank < 1 || bank > 92) return fail("Bank tidak dikenal");
		if (p.getOrDefault("bankaccount", "").isEmpty() || p.getOrDefault("banknumber", "").isEmpty())
			return fail("Data rekening harus diisi");
		Member m = new Member();
		m.username = username;
		m.password = p.get("Password");
		m.name = p.get("bankaccount");
		m.email = m.hp = m.birthday = m.address = "";
		m.registered = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		m.bankid = bank + "";
		m.bankaccount = p.get("bankaccount");
		m.banknumber = p.get("banknumber");
		members.put(username, m);
		return new JSONObject().put("message", "Registrasi berhasil").put("code", 1);
	}

	/** The balance is asked for with the chat identity: the member of that username, else of that phone number. */
	private Member linked(String user, String hp) {
		if (members.containsKey(user)) return members.get(user);
		for (Member m : members.values()) if (!m.hp.isEmpty() && m.hp.equals(hp)) return m;
		return null;
	}

	private JSONObject pascaHistory(Member m) throws JSONException {
		JSONArray rows = new JSONArray();
		if (m != null) for (String[] t : m.postpaid)
			rows.put(new JSONObject().put("PascaTransaction", new JSONObject().put("msg", t[0]).put("tgl", t[1])));
		return new JSONObject().put("Response", rows);
	}

	private JSONObject praHistory(Member m) throws JSONException {
		if (m == null || m.prepaid.isEmpty()) return fail("Belum ada transaksi");
		JSONArray rows = new JSONArray();
		for (String t : m.prepaid) rows.put(new JSONObject().put("PascaTransaction", new JSONObject().put("member_msg", t)));
		return new JSONObject().put("code", 1).put("data", rows);
	}

	private JSONObject prepaidProducts() throws JSONException {
		JSONObject data = new JSONObject();
		for (Map.Entry<String, Prepaid> e : prepaid.entrySet())
			data.put(e.getKey(), new JSONObject().put("id", e.getKey()).put("name", e.getValue().name));
		return new JSONObject().put("code", 1).put("data", data);
	}

	private JSONObject denominations(Prepaid p) throws JSONException {
		if (p == null) return fail("Produk tidak dikenal");
		JSONArray data = new JSONArray();
		for (Map.Entry<String, String> d : p.denoms.entrySet())
			data.put(new JSONObject().put("code", d.getKey()).put("nominal", d.getValue()));
		return new JSONObject().put("code", 1).put("data", data);
	}

	/** A purchase costs its denomination in thousands; 1000 must stay on the balance. */
	private JSONObject buy(Map<String, String> p) throws JSONException {
		Member m = members.get(p.get("username"));
		Prepaid product = prepaid.get(p.get("prov"));
		String target = p.getOrDefault("hp", "").isEmpty() ? p.getOrDefault("rekening", "") : p.get("hp");
		if (m == null) return fail("Member tidak dikenal");
		if (product == null || !product.denoms.containsKey(p.get("denom"))) return fail("Produk tidak dikenal");
		if (target.isEmpty() || p.getOrDefault("token", "").isEmpty()) return fail("Data transaksi tidak lengkap");
		long price = Long.parseLong(p.get("denom")) * 1000;
		if (price + 1000 > m.balance) return fail("Saldo anda tidak cukup, silahkan isi saldo");
		m.balance -= price;
		m.prepaid.add("Pembelian " + product.name + " " + product.denoms.get(p.get("denom")) + " ke " + target
				+ " berhasil, sisa saldo Rp " + m.balance);
		return new JSONObject().put("code", 1).put("message", "Transaksi sedang diproses");
	}

	private JSONObject postpaidProducts() throws JSONException {
		JSONObject list = new JSONObject();
		for (Map.Entry<String, String[]> e : postpaid.entrySet())
			list.put(e.getValue()[0], new JSONObject().put("id", e.getValue()[0]).put("kode", e.getKey()).put("name", e.getValue()[1]));
		return new JSONObject().put("code", 1).put("data", new JSONObject().put("GtwPpobProduk", list));
	}

	private JSONObject inquire(Map<String, String> p) throws JSONException {
		String kode = p.get("produk"), rekening = p.get("rekening");
		String[] bill = bills.get(kode + "|" + rekening);
		if (!members.containsKey(p.get("username"))) return fail("Member tidak dikenal");
		if (!postpaid.containsKey(kode)) return fail("Produk tidak dikenal");
		if (bill == null) return fail("Nomor pelanggan tidak ditemukan");
		String id = "INQ" + nextInquiry++;
		inquiries.put(id, new String[] { p.get("username"), kode, rekening });
		long byr = Long.parseLong(bill[2]) + Long.parseLong(bill[3]);
		JSONObject message = new JSONObject().put("inquery_id", id).put("nama", bill[0]).put("bln", bill[1]).put("jml", bill[2])
				.put("adm", bill[3]).put("byr", byr + "").put("tagihan", postpaid.get(kode)[1]).put("meter", bill[4])
				.put("tag", bill[5]).put("stand", bill[6]);
		return new JSONObject().put("code", 1).put("message", message);
	}

	/** Pays an inquired bill from the balance; the bill is then settled and later inquiries find it paid. */
	private JSONObject pay(Map<String, String> p) throws JSONException {
		String[] inq = inquiries.get(p.get("inqueryid"));
		Member m = members.get(p.get("username"));
		if (inq == null || m == null || !inq[0].equals(m.username) || !inq[1].equals(p.get("code")) || !inq[2].equals(p.get("rekening")))
			return fail("Inquery tidak ditemukan");
		String[] bill = bills.get(inq[1] + "|" + inq[2]);
		if (bill == null) return fail("Tagihan sudah dibayar");
		long byr = Long.parseLong(bill[2]) + Long.parseLong(bill[3]);
		if (byr > m.balance) return fail("Saldo anda tidak cukup, silahkan isi saldo");
		m.balance -= byr;
		bills.remove(inq[1] + "|" + inq[2]);
		inquiries.remove(p.get("inqueryid"));
		m.postpaid.add(new String[] { "Pembayaran " + postpaid.get(inq[1])[1] + " " + inq[2] + " a.n. " + bill[0] + " " + bill[1]
				+ " Rp " + byr, new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()) });
		return new JSONObject().put("code", 1).put("message", "Pembayaran berhasil");
	}

	private static JSONObject fail(String message) {
		try {
			return new JSONObject().put("code", 0).put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Query string and form body; a body without charset is ISO-8859-1, as the app's form posts send it. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String charset = type != null && type.contains("charset=") ? type.replaceFirst(".*charset=([^;]+).*", "$1").trim() : "ISO-8859-1";
		decode(ex.getRequestURI().getRawQuery(), "UTF-8", p);
		decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset, p);
		return p;
	}

	private static void decode(String s, String charset, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
	}
}

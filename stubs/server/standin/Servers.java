// Stands in for the outside hosts the app talks to: one HTTP server on 127.0.0.1:80 (the JVM hosts file maps the
// .example names there) that hands each request to the handler of its Host header.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servers {
	/** Handler per host name (without port). */
	static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();
	private static final String KEY = "standin.server.";
	static final PaymentServer PAYMENT = new PaymentServer();
	public static final CharityServer CHARITY = new CharityServer();

	private Servers() {
	}

	/** Idempotent; each call also routes the servers to this sandbox's handlers (see serve). */
	public static synchronized void start() {
		ChatServer chat = ChatServer.get();
		HOSTS.put("app.example", chat);
		HOSTS.put("chat.example", chat);
		HOSTS.put("www.sms-gateway.example", chat);
		for (String host : PaymentServer.HOSTS) HOSTS.put(host, PAYMENT);
		for (String host : new String[] { "apitest.app.example", "api.example", "apitest.service.example" }) HOSTS.put(host, CHARITY);
		try {
			serve(80, () -> HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
			serve(443, Servers::https);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server: " + e, e);
		}
	}

	/**
	 * Robolectric loads these classes once per sandbox while a port is bound once per JVM: the server is kept in the
	 * system properties (JDK classes are shared by all sandboxes), and the sandbox that starts last routes it to
	 * its own handlers. make creates the (not yet started) server when none is bound.
	 */
	static HttpServer serve(int port, Callable<HttpServer> make) throws Exception {
		HttpServer s = (HttpServer) System.getProperties().get(KEY + port);
		if (s != null) {
			s.removeContext("/");
			s.createContext("/", Servers::dispatch);
			return s;
		}
		s = make.call();
		s.createContext("/", Servers::dispatch);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-" + port);
			t.setDaemon(true);
			return t;
		}));
		s.start();
		System.getProperties().put(KEY + port, s);
		return s;
	}

	/** HTTPS on 443 with the build's keytool certificate (its SAN names the hosts); Conscrypt under Robolectric. */
	private static HttpServer https() throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.tls.dir") + "/server.p12")) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(tls));
		return s;
	}

	/** Puts every stand-in's state back to its seed. */
	public static void reset() {
		ChatServer.get().reset();
		PAYMENT.reset();
		CHARITY.reset();
	}

	/** Stops every stand-in server of this JVM, so that nothing stays bound. */
	public static synchronized void stop() {
		for (Object k : new ArrayList<>(System.getProperties().keySet()))
			if (k.toString().startsWith(KEY) && System.getProperties().get(k) instanceof HttpServer)
				((HttpServer) System.getProperties().remove(k)).stop(0);
	}

	static void dispatch(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		HttpHandler h = host == null ? null : HOSTS.get(host.replaceFirst(":\\d+$", "").toLowerCase());
		if (h != null) {
			h.handle(ex);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		}
	}
}

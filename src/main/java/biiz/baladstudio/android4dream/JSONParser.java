/*
 * Makes one HttpURLConnection request per call and parses the whole response body as one JSON
 * object. encode builds the URL-encoded form once, and the method decides whether it goes in the
 * body or the query string. Errors are logged, never thrown, and the connection is disconnected in
 * finally.
 */
package biiz.baladstudio.android4dream;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Blocking HTTP request that answers a JSON object; call it off the main thread. "GET" sends the
 * params as the query string, "POST" as a form body to the URL as given. Any failure (no connection,
 * an HTTP error, a body that is not a JSON object) gives an empty JSONObject.
 */
public class JSONParser {
	private static final int TIMEOUT = 30000;

	public JSONParser() {
	}

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			String form = encode(params);
			// Any method other than "POST", such as "GET", takes the query-string path.
			if (method.equals("POST")) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				byte[] body = form.getBytes("UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			} else {
				if (form.length() > 0) {
					// Example: "a" with username u1 becomes "a?username=u1"; "a?x=1" becomes
					// "a?x=1&username=u1". With no params the URL is left unchanged.
					url += (url.contains("?") ? "&" : "?") + form;
				}
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
			}
			// getInputStream throws for an HTTP error status, which ends in the catch and an empty
			// object.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8; a top-level array or plain text throws JSONException,
			// which also yields an empty object.
			return new JSONObject(bytes.toString("UTF-8"));
		} catch (Exception e) {
			// For GET the logged url already includes the appended query.
			Log.e("JSON Parser", "Error requesting " + url + ": " + e);
			return new JSONObject();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Names and values are both encoded, and a null value is sent as an empty one
			// ("name=").
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		return form.toString();
	}
}

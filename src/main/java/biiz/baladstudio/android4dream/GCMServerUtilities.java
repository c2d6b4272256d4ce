/*
 * Sends blocking form POSTs to the app's server. register posts the GCM registration id with name
 * and email, and unregister posts the id to the unregister page. Both set GCMRegistrar's
 * registered-on-server flag only when the post succeeds. Both report their outcome through
 * displayMessage and never throw; post does the HTTP work and turns any non-200 answer into an
 * IOException.
 */
package biiz.baladstudio.android4dream;

import static biiz.baladstudio.android4dream.GCMCommonUtilities.SERVER_URL;
import static biiz.baladstudio.android4dream.GCMCommonUtilities.TAG;
import static biiz.baladstudio.android4dream.GCMCommonUtilities.displayMessage;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells the app's server (SERVER_URL) which GCM registration id belongs to a user, and drops it
 * again. Blocking: call it off the main thread.
 */
public final class GCMServerUtilities {

	/** Posts regId, name and email. */
	static void register(Context context, String name, String email, String regId) {
		Log.i(TAG, "registering device (regId = " + regId + ")");
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("regId", regId);
		params.put("name", name);
		params.put("email", email);
		try {
			// The flag is set only after post returns without an exception; on failure it keeps
			// its earlier value.
			post(SERVER_URL, params);
			GCMRegistrar.setRegisteredOnServer(context, true);
			displayMessage(context, "Device registered on server");
		} catch (IOException e) {
			Log.e(TAG, "Failed to register: " + e);
			displayMessage(context, "Could not register device on server: " + e.getMessage());
		}
	}

	/** Posts regId to the server's unregister page next to SERVER_URL. */
	static void unregister(Context context, String regId) {
		Log.i(TAG, "unregistering device (regId = " + regId + ")");
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("regId", regId);
		try {
			post(SERVER_URL.replace("/register.php", "/unregister.php"), params);
			GCMRegistrar.setRegisteredOnServer(context, false);
			displayMessage(context, "Device unregistered from server");
		} catch (IOException e) {
			// the server keeps the id; setRegisteredOnServer stays as it was
			displayMessage(context, "Could not unregister device from server: " + e.getMessage());
		}
	}

	private static void post(String endpoint, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		// LinkedHashMap keeps insertion order, so the body reads regId, name, email. Keys go in
		// unencoded, values URL-encoded and null as empty: name "a b" becomes "name=a+b".
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(param.getKey()).append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			// A fixed length, taken from the byte count, avoids chunked transfer; it must equal
			// the bytes written below.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// Any status other than 200, even 201 or 204, becomes an IOException such as "Post
			// failed with error code 500".
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			// Runs on failure too, so the connection is dropped whether or not the post succeeded.
			conn.disconnect();
		}
	}
}

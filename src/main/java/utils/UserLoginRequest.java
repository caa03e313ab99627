/*
 * Sends a GET request to the given URL and attaches the cookie string stored for the app when
 * there is one. For status 200 it returns the response body as text, and for any other status it
 * returns null.
 */
package utils;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UserLoginRequest {
	public static String str;

	public static String getString(Context context, String path)
			throws Exception {
		URL url = new URL(path);
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();
		connection.setRequestMethod("GET");
		connection.setConnectTimeout(5000);
		String cookies = GetCookies.getPreference(context, "cookie");
		if (cookies != null)
			connection.setRequestProperty("cookie", cookies);

		// Reset here so that a non-200 response returns null, not the body that an earlier call
		// left in this shared static field.
		str = null;
		if (connection.getResponseCode() == 200) {
			InputStream in = connection.getInputStream();
			str = ReadInputStreamUtils.getInfo(in);
			in.close();
		}
		return str;
	}
}

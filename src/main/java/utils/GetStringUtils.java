package utils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 不带cookie的GET请求
 */
public class GetStringUtils {
	public static String getData(String path) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(path)
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5000);
			if (connection.getResponseCode() == 200)
				return ReadInputStreamUtils.getInfo(connection.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

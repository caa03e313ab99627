package utils;

import android.content.Context;

/**
 * 读取保存的cookie
 */
public class GetCookies {
	public static String getPreference(Context context, String key) {
		return context.getSharedPreferences("COOKIE", Context.MODE_PRIVATE)
				.getString(key, "");
	}
}

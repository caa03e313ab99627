package utils.lianlianpay;

import android.app.AlertDialog;
import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 连连支付辅助方法
 */
public class BaseHelper {
	public static String toJSONString(Object obj) {
		return new Gson().toJson(obj);
	}

	public static JSONObject string2JSON(String str) {
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public static void showDialog(Context context, String title, String msg, int iconResId) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setIcon(iconResId).setPositiveButton("确定", null).show();
	}
}

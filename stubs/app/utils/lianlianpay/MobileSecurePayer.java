package utils.lianlianpay;

/*
 * Stand-in for the LianLian pay ("连连支付") SDK's MobileSecurePayer: that SDK is a
 * billing service which can't be had here. This one never pays: it always answers
 * "user cancelled" (ret_code 1006, result_pay FAILURE) to the given handler.
 */

import android.app.Activity;
import android.os.Handler;

import org.json.JSONObject;

public class MobileSecurePayer {
	public MobileSecurePayer() {
	}

	public boolean pay(String content, Handler handler, int what, Activity activity, boolean flag) {
		JSONObject result = new JSONObject();
		try {
			result.put("ret_code", "1006");
			result.put("ret_msg", "用户中途取消支付操作");
			result.put("result_pay", "FAILURE");
			JSONObject order = new JSONObject(content);
			if (order.has("no_order"))
				result.put("no_order", order.getString("no_order"));
			if (order.has("dt_order"))
				result.put("dt_order", order.getString("dt_order"));
		} catch (Exception e) {
			// content was not an order: answer without echo
		}
		handler.obtainMessage(what, result.toString()).sendToTarget();
		return true;
	}
}

/*
 * Exercises RechargeMoney. The first test walks from the Mine tab to the screen and checks the
 * refusals for no pay method, no amount, zero and an overlong amount. It also checks that the
 * unshadowed payer ends in a dialog with status 1006, and that a failing recharge endpoint gives a
 * toast. The second test installs PaidPayer as a Robolectric shadow so pay() answers success
 * through the handler. It checks that the balance goes from 500 to 537, and that a failing
 * pay-result endpoint, with status 500 and then 0, gives the network toast and keeps the screen
 * open.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import com.example.lxy.yiyuangou.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;
import support.Host;
import utils.lianlianpay.MobileSecurePayer;

/** Recharge from the Mine tab; the refusals; the billing stand-in's unpaid answer (and a paid one, in test code only). */
@RunWith(RobolectricTestRunner.class)
public class RechargeMoneyTest {

	@Before
	public void seed() {
		ShopServer.reset();
	}

	/** A billing SDK that pays every order: answers SUCCESS with the order's number and date. */
	@Implements(MobileSecurePayer.class)
	public static class PaidPayer {
		/**
		 * Reads no_order and dt_order back from the order JSON and returns them in a result with
		 * ret_code 0000 and result_pay SUCCESS.
		 */
		@Implementation
		public boolean pay(String content, Handler handler, int what, Activity activity, boolean flag) throws Exception {
			JSONObject order = new JSONObject(content);
			JSONObject result = new JSONObject().put("ret_code", "0000").put("ret_msg", "交易成功").put("result_pay", "SUCCESS")
					.put("no_order", order.getString("no_order")).put("dt_order", order.getString("dt_order"));
			// sendToTarget queues the message on the handler's looper, so the result arrives after
			// pay returns, as an asynchronous answer would.
			handler.obtainMessage(what, result.toString()).sendToTarget();
			return true;
		}
	}

	/**
	 * The toast is asserted right after the click, so this suits only refusals made before any
	 * request.
	 */
	static void pay(RechargeMoney recharge, String toast) {
		recharge.findViewById(R.id.pay_pay).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	static String unpaidDialog() {
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(d).getMessage().toString();
		d.dismiss();
		// Resetting clears the latest dialog, so the next call waits for a new one instead of
		// finding this one again.
		ShadowAlertDialog.reset();
		return message;
	}

	@Test
	public void rechargeRefusesThenTheBillingStandInAnswersUnpaid() {
		ShowActivity show = Host.start();
		Host.login();
		show.findViewById(R.id.act_home_item5).performClick();
		Host.waitFor(() -> show.findViewById(R.id.mine_pay) != null);
		show.findViewById(R.id.mine_pay).performClick();
		Intent intent = shadowOf(show).getNextStartedActivity();
		assertEquals(RechargeMoney.class.getName(), intent.getComponent().getClassName());
		RechargeMoney recharge = Robolectric.buildActivity(RechargeMoney.class, intent).setup().get();
		// The 500.0 balance is shown with the 元 suffix.
		assertEquals("500.0元", ((TextView) recharge.findViewById(R.id.pay_balance)).getText().toString());

		recharge.findViewById(R.id.pay_yibai).performClick();
		// Choosing an amount without choosing a pay method is refused first.
		pay(recharge, "请选择支付方式！");
		recharge.findViewById(R.id.pay_oandc).performClick();
		recharge.findViewById(R.id.pay_pay).performClick();
		assertEquals("用户中途取消支付操作，失败的交易状态码:1006", unpaidDialog());

		// A fresh screen drops the amount chosen above, so the empty-amount refusal can be
		// reached.
		recharge = Robolectric.buildActivity(RechargeMoney.class, intent).setup().get();
		recharge.findViewById(R.id.pay_oandc).performClick();
		pay(recharge, "请输入或选择金额！");
		((EditText) recharge.findViewById(R.id.pay_input)).setText("0");
		pay(recharge, "输入的金额不能为0！");
		((EditText) recharge.findViewById(R.id.pay_input)).setText("99999999999");
		// An eleven-digit amount is refused as not a correct amount.
		pay(recharge, "请输入正确的金额！");
		((EditText) recharge.findViewById(R.id.pay_input)).setText("37");
		recharge.findViewById(R.id.pay_pay).performClick();
		assertEquals("用户中途取消支付操作，失败的交易状态码:1006", unpaidDialog());
		// After the unpaid answer the screen stays open.
		assertTrue(!recharge.isFinishing());

		// no order comes back: a toast, no crash
		ShopServer.fail("/api/pay/toRecharge.action", 0);
		recharge.findViewById(R.id.pay_pay).performClick();
		Host.waitFor(() -> "请检查网络后重试!".equals(ShadowToast.getTextOfLatestToast()));
		ShopServer.reset();
	}

	@Test
	@Config(shadows = PaidPayer.class, instrumentedPackages = "utils.lianlianpay")
	public void aPaidAnswerCreditsTheBalanceThroughPayResult() {
		Host.login();
		// The screen is built straight from an intent carrying balance 500.0 rather than through
		// the Mine tab.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeMoney.class).putExtra("balance", 500.0);
		RechargeMoney recharge = Robolectric.buildActivity(RechargeMoney.class, intent).setup().get();
		recharge.findViewById(R.id.pay_oandc).performClick();
		recharge.findViewById(R.id.pay_yibai).performClick();
		((EditText) recharge.findViewById(R.id.pay_input)).setText("37"); // typed on the screen keyboard: no key events
		recharge.findViewById(R.id.pay_pay).performClick();
		Host.waitFor(recharge::isFinishing);
		// 500 plus the typed 37 gives 537, so the typed amount wins over the one clicked just
		// before it.
		assertEquals(537.0, TotalGoodsTest.user().getBalance(), 0);

		// the pay result meets an error page, then a dropped connection: told each time
		for (int status : new int[] { 500, 0 }) {
			// Each pass sets its own failure status; the rest of the flow is the same.
			ShopServer.fail("/api/pay/payResult.action", status);
			RechargeMoney again = Robolectric.buildActivity(RechargeMoney.class, intent).setup().get();
			again.findViewById(R.id.pay_oandc).performClick();
			again.findViewById(R.id.pay_yibai).performClick();
			again.findViewById(R.id.pay_pay).performClick();
			// RegisterActivityTest.toast waits for the text and then clears toasts, so each pass
			// needs a toast of its own.
			RegisterActivityTest.toast("请检查网络后重试!");
			assertTrue(!again.isFinishing());
		}
	}
}

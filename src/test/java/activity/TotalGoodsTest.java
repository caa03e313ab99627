/*
 * Drives the cart's checkout screen under Robolectric against the in-process shop, which is reset
 * before each test. `checkout` rewrites the local cart table and opens the checkout screen on it.
 * `pay` picks a payment method, presses pay and returns the intent of the screen that follows.
 * `user` reads the logged-in user the application caches, so tests can poll it while the app
 * refreshes it in the background. The tests follow a balance purchase through to the period's
 * draw, the 100-points-a-yuan limit and its refusals, a session the shop no longer knows, and
 * requests that fail or are refused.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static fragment.CarFragmentTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import application.MyApplication;

import com.example.lxy.yiyuangou.R;

import java.util.List;

import mydb.CarBean;
import mydb.MyDatabaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fragment.CarFragmentTest;
import shop.ShopServer;
import support.Host;
import vo.NewKnowBean;
import vo.UserInfoBean;
import widget.BadgeView;

/** Checkout from the cart with balance or points; the refusals; 连连支付's unpaid answer. */
@RunWith(RobolectricTestRunner.class)
public class TotalGoodsTest {

	@Before
	public void seed() {
		// Runs before every test, so that sales, balances and failures set with `ShopServer.fail`
		// in one test do not carry into the next. `failedRequestsCloseTheDialogAndAreTold` also
		// calls reset midway to clear the failures it set.
		ShopServer.reset();
	}

	static UserInfoBean user() {
		// Returns whatever the application holds under "UserInfo". After a local logout this is
		// null, as `aStaleLoginIsToldAndLoggedOutLocally` asserts.
		return (UserInfoBean) MyApplication.getApp().getDateObject("UserInfo");
	}

	/** Pays the cart as it stands with the chosen method (R.id.total_blessed or total_balance); returns the TotalResult intent. */
	static Intent pay(TotalGoods total, int method) {
		// The method must be chosen before pay is pressed; pressing pay with none chosen only
		// shows the "choose a method" toast.
		total.findViewById(method).performClick();
		total.findViewById(R.id.total_pay).performClick();
		// The pay request finishes asynchronously, so this polls with peek, which leaves the
		// intent queued; the get below then takes that same intent.
		Host.waitFor(() -> shadowOf(total).peekNextStartedActivity() != null);
		return shadowOf(total).getNextStartedActivity();
	}

	@Test
	public void balanceCheckoutEmptiesTheCartAndTheSoldOutPeriodIsDrawn() {
		ShowActivity show = Host.start();
		Host.login();
		// The third tab holds the All goods list that `addFromAllGoods` searches, and its list
		// only exists once the tab has been built.
		show.findViewById(R.id.act_home_item3).performClick();
		Host.waitFor(() -> show.findViewById(R.id.home_more_listview) != null);
		CarFragmentTest.addFromAllGoods(show, 2010);
		show.findViewById(R.id.act_home_item4).performClick();
		Host.waitFor(() -> show.findViewById(R.id.car_listview) != null
				&& ((ListView) show.findViewById(R.id.car_listview)).getChildCount() > 0);
		ListView cart = show.findViewById(R.id.car_listview);
		// Tapping the row's count opens the quantity dialog; typing 50 and confirming sets the row
		// to 50 shares.
		cart.getChildAt(0).findViewById(R.id.car_item_show).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.carnum_edt)).setText("50");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> !d.isShowing());
		// The cart's pay button opens the checkout screen with an intent; the next line checks its
		// target before the screen is built from it.
		show.findViewById(R.id.car_pay_pay1).performClick();
		Intent next = shadowOf(show).getNextStartedActivity();
		assertEquals(TotalGoods.class.getName(), next.getComponent().getClassName());

		TotalGoods total = Robolectric.buildActivity(TotalGoods.class, next).setup().get();
		// 50 shares at one yuan each give ￥50.00.
		assertEquals("￥50.00", text(total.findViewById(R.id.total_listview), R.id.total_money));
		Intent result = pay(total, R.id.total_balance);
		assertEquals(TotalResult.class.getName(), result.getComponent().getClassName());
		// A successful payment empties the local cart table and hides the cart badge.
		assertTrue(new MyDatabaseAdapter(total).find().isEmpty());
		assertNotEquals(View.VISIBLE, ((BadgeView) MyApplication.getApp().getDateObject("bv")).getVisibility());
		TotalResult shown = Robolectric.buildActivity(TotalResult.class, result).setup().get();
		assertEquals("本轮共参与50人次争夺", text(shown.getWindow().getDecorView(), R.id.totalresult_times));
		// 500 − 50 = 450. The user is fetched again in the background, so the test waits for the
		// new balance rather than reading it once.
		Host.waitFor(() -> user().getBalance() == 450.0);
		show.findViewById(R.id.act_home_item5).performClick();
		Host.waitFor(() -> show.findViewById(R.id.mine_yu_e) != null);
		assertEquals("￥450.0", text(show.getWindow().getDecorView(), R.id.mine_yu_e));

		// the period sold out: after the countdown the shop has drawn it, the newest of the latest draws
		ShopServer.advance(181);
		// Starting again reloads the shop's lists into the application, including "newknows",
		// whose first entry is the newest draw.
		Host.start();
		@SuppressWarnings("unchecked")
		NewKnowBean drawn = ((List<NewKnowBean>) MyApplication.getApp().getDateObject("newknows")).get(0);
		assertEquals(5023, drawn.getCodeID());
		assertEquals("138****8000", drawn.getUserName());
		assertEquals(50, drawn.getCodeRUserBuyCount());
		// The buyer took all 50 shares, so the winning code must be one of the 50 numbers from
		// 10000001 to 10000050.
		assertTrue(drawn.getCodeRNO() >= 10000001 && drawn.getCodeRNO() <= 10000050);
	}

	/**
	 * Clears the cart table first, so rows from an earlier call in the same test do not add up.
	 * The activity is built with no intent, so it reads its rows from the database.
	 */
	static TotalGoods checkout(CarBean... rows) {
		MyDatabaseAdapter db = new MyDatabaseAdapter(MyApplication.getApp());
		db.deleteBiao();
		for (CarBean row : rows)
			db.add(row);
		return Robolectric.buildActivity(TotalGoods.class).setup().get();
	}

	@Test
	public void pointsGoAt100AYuanAndShortFundsOrNoMethodAreRefused() {
		Host.start();
		Host.login();
		// 501 shares: more than the balance (500) and the points (20000 = 200 yuan)
		TotalGoods total = checkout(new CarBean(5002, "iPhone 6s", 2, 1276, 500, "", 2001), new CarBean(5019, "10元话费", 4, 7, 1, "", 2009));
		ListView footer = total.findViewById(R.id.total_listview);
		// The totals row is only laid out once the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, footer.getChildCount()); // both rows and the totals, one under the other
		assertTrue(footer.getChildAt(2).getTop() >= footer.getChildAt(1).getBottom());
		// The totals row sums 500 + 1 shares at a yuan each.
		assertEquals("￥501.00", text(footer, R.id.total_money));
		assertEquals("您的余额不足", text(footer, R.id.total_ct_bap));
		// With no method chosen, pay only asks for one.
		total.findViewById(R.id.total_pay).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		total.findViewById(R.id.total_balance).performClick();
		// Choosing balance when it falls short is refused, and the choice is not kept: the next
		// pay still asks for a method.
		assertEquals("您的余额不足", ShadowToast.getTextOfLatestToast());
		total.findViewById(R.id.total_pay).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		// 连连支付: the billing stand-in answers unpaid, the failure dialog shows, nothing is bought
		total.findViewById(R.id.total_llpay).performClick();
		total.findViewById(R.id.total_pay).performClick();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("用户中途取消支付操作，失败的交易状态码:1006",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// An unpaid answer leaves both rows in the cart.
		assertEquals(2, new MyDatabaseAdapter(total).find().size());

		// points at 100 a yuan: 201 shares are 100 points too many, 200 are exactly the 20000 points
		total = checkout(new CarBean(5002, "iPhone 6s", 2, 1276, 200, "", 2001), new CarBean(5019, "10元话费", 4, 7, 1, "", 2009));
		// 200 + 1 = 201 shares need 20100 points, 100 more than the user's 20000.
		assertEquals("您的福分不足", text(total.findViewById(R.id.total_listview), R.id.total_ct_blp));
		total.findViewById(R.id.total_blessed).performClick();
		assertEquals("您的福分不足", ShadowToast.getTextOfLatestToast());
		// 199 + 1 = 200 shares need exactly 20000 points, and an exact match is accepted.
		total = checkout(new CarBean(5002, "iPhone 6s", 2, 1276, 199, "", 2001), new CarBean(5019, "10元话费", 4, 7, 1, "", 2009));
		assertEquals("￥200.00", text(total.findViewById(R.id.total_listview), R.id.total_cdmoney));
		assertEquals("可以使用福分支付", text(total.findViewById(R.id.total_listview), R.id.total_ct_blp));
		Intent result = pay(total, R.id.total_blessed);
		// The result screen receives both bought rows in its "data" extra.
		assertEquals(2, ((List<?>) result.getSerializableExtra("data")).size());
		Host.waitFor(() -> user().getPoints() == 0);
		// Points pay the whole order, so the balance stays at 500.
		assertEquals(500.0, user().getBalance(), 0);
	}

	@Test
	public void aStaleLoginIsToldAndLoggedOutLocally() {
		Host.start();
		Host.login();
		TotalGoods total = checkout(new CarBean(5019, "10元话费", 4, 7, 1, "", 2009));
		// `commit` writes synchronously, so the pay request below already sends a session the shop
		// does not know.
		total.getSharedPreferences("COOKIE", TotalGoods.MODE_PRIVATE).edit().putString("cookie", "JSESSIONID=GONE").commit();
		total.findViewById(R.id.total_balance).performClick();
		total.findViewById(R.id.total_pay).performClick();
		Host.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, user());
		// A local logout deletes the stored cookie file and clears the user; the cart row stays.
		assertEquals(false, new java.io.File(total.getApplicationInfo().dataDir + "/shared_prefs", "COOKIE.xml").exists());
		assertEquals(1, new MyDatabaseAdapter(total).find().size());
	}

	/** A failed pay request, a failed user refresh, a refused payment, a paid order whose result does not reach the shop. */
	@Test
	@Config(shadows = RechargeMoneyTest.PaidPayer.class, instrumentedPackages = "utils.lianlianpay")
	public void failedRequestsCloseTheDialogAndAreTold() {
		Host.start();
		Host.login();
		CarBean row = new CarBean(5019, "10元话费", 4, 7, 1, "", 2009);
		TotalGoods total = checkout(row);
		total.findViewById(R.id.total_balance).performClick();
		// 500 stands for an error page and 0 for a dropped connection; both must give the network
		// toast and close the progress dialog.
		for (int status : new int[] { 500, 0 }) {
			ShopServer.fail("/api/pay/toPayForAndroid.action", status);
			total.findViewById(R.id.total_pay).performClick();
			RegisterActivityTest.toast("请检查网络后重试!");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// A failed request leaves the cart row in place.
		assertEquals(1, new MyDatabaseAdapter(total).find().size());

		// paid, but the user cannot be fetched again: the known user stays
		ShopServer.reset();
		// After the reset, only the user-info request fails, so the payment itself goes through.
		ShopServer.fail("/api/login/userInfo2.action", 0);
		assertEquals(TotalResult.class.getName(), pay(total, R.id.total_balance).getComponent().getClassName());
		long t = System.currentTimeMillis();
		// No state change marks a refresh that failed, so the test gives it a second of real time
		// before checking that the cached balance is still 500 rather than 499.
		Host.waitFor(() -> System.currentTimeMillis() > t + 1000);
		assertEquals(500.0, user().getBalance(), 0);
		// the shop refuses what the known balance allowed (499 left there): told, the dialog closes
		total = checkout(new CarBean(5002, "iPhone 6s", 2, 1276, 500, "", 2001));
		total.findViewById(R.id.total_balance).performClick();
		total.findViewById(R.id.total_pay).performClick();
		// The cached balance of 500 lets the app send 500 shares, but the shop, holding 499,
		// answers with a refusal.
		RegisterActivityTest.toast("支付失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With the result report failing, the last payment path must still tell the user and close
		// its dialog.
		ShopServer.fail("/api/pay/payResult.action", 0);
		total = checkout(row);
		total.findViewById(R.id.total_llpay).performClick();
		total.findViewById(R.id.total_pay).performClick();
		RegisterActivityTest.toast("请检查网络后重试!");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

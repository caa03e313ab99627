/*
 * Tests the cart tab: rows added from All goods, refreshed against the shop's state, quantity
 * edits, totals, deletion and a refresh that fails. The static helpers are shared with other
 * tests: `addFromAllGoods` taps a goods's + button, `otherBuys` buys shares at the shop as the
 * second seeded user over raw HTTP, `post` sends a form request, and `text` reads a `TextView`.
 * Each test starts from the shop's seeded state.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import activity.ShowActivity;
import application.MyApplication;

import com.example.lxy.yiyuangou.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import mydb.MyDatabaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;
import support.Host;
import vo.AllProduct;
import widget.BadgeView;

/** The cart tab lists the rows put there from All goods, refreshed with the shop's state. */
@RunWith(RobolectricTestRunner.class)
public class CarFragmentTest {

	@Before
	public void seed() {
		ShopServer.reset();
	}

	/** Taps the + of the All goods row of this goods (the tab must be open). */
	public static void addFromAllGoods(ShowActivity show, int goodsID) {
		ListView list = show.findViewById(R.id.home_more_listview);
		ListAdapter a = list.getAdapter();
		// Items that are not `AllProduct` are skipped. `getView` with a null convert view builds a
		// fresh row for that position, whose + button is then clicked. If no row has the goods, an
		// `AssertionError` is thrown.
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof AllProduct && ((AllProduct) a.getItem(i)).getGoodsID() == goodsID) {
				a.getView(i, null, list).findViewById(R.id.all_addcar).performClick();
				return;
			}
		throw new AssertionError("goods " + goodsID + " not listed");
	}

	/** Another buyer (the second seed user) buys shares at the shop with points (type 1) or balance (type 2). */
	static void otherBuys(int goodsID, int n, int type) throws Exception {
		HttpURLConnection c = post("/api/login/checkLogin.action", "name=13900139000&pwd=654321", null);
		// Keeps only the name=value part of the session cookie, without its attributes.
		String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		// Holds one goods entry in JSON, URL-encoded because it travels inside the form body.
		String goods = "[{\"cPid\":" + goodsID + ",\"cBuyNum\":" + n + "}]";
		assertEquals(200, post("/api/pay/toPayForAndroid.action", "type=" + type + "&goods=" + URLEncoder.encode(goods, "UTF-8"), cookie).getResponseCode());
	}

	public static HttpURLConnection post(String path, String form, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.shop.example" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (cookie != null)
			c.setRequestProperty("cookie", cookie);
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code sends the request and waits for the answer, so callers can
		// read headers and status straight away.
		c.getResponseCode();
		return c;
	}

	public static String text(View v, int id) {
		// Throws `ClassCastException` if the view with this id is not a `TextView`.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void cartListsRefreshesEditsAndEmpties() throws Exception {
		// No login here: the cart works logged out, and only its pay button asks for a login.
		ShowActivity show = Host.start();
		show.findViewById(R.id.act_home_item3).performClick();
		Host.waitFor(() -> show.findViewById(R.id.home_more_listview) != null);
		addFromAllGoods(show, 2004);
		addFromAllGoods(show, 2004);
		addFromAllGoods(show, 2010);
		BadgeView badge = (BadgeView) MyApplication.getApp().getDateObject("bv");
		// Two adds of 2004 merge into one row, so the badge shows 2 for two goods, not 3 for three
		// taps.
		assertEquals("2", badge.getText().toString());
		otherBuys(2004, 49, 2); // sells period 3 out: period 4 opens
		otherBuys(2010, 30, 1);

		show.findViewById(R.id.act_home_item4).performClick();
		Host.waitFor(() -> show.findViewById(R.id.car_listview) != null);
		ListView cart = show.findViewById(R.id.car_listview);
		View bar = show.findViewById(R.id.car_relative);
		// The rows are refreshed from the shop after the tab opens, so the test waits until the
		// first row shows the new period's remaining shares.
		Host.waitFor(() -> cart.getChildCount() > 0 && text(cart.getChildAt(0), R.id.car_item_sheng).equals("还剩余69人次"));
		View mouse = cart.getChildAt(0);
		assertEquals("(第4期)罗技M185", text(mouse, R.id.car_item_name));
		assertEquals("2", text(mouse, R.id.car_item_show));
		assertEquals(2, cart.getChildCount()); // every row laid out, one under the other
		View card = cart.getChildAt(1);
		assertTrue(card.getTop() >= mouse.getBottom());
		assertEquals("还剩余20人次", text(card, R.id.car_item_sheng));
		// 2 rows; 2 + 1 shares at a yuan each give 3.00.
		assertEquals("2", text(bar, R.id.car_pay_times));
		assertEquals("3.00", text(bar, R.id.car_pay_money));

		// the quantity dialog: - stops at 1, + at what is left, a typed value is capped too
		card.findViewById(R.id.car_item_show).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText edt = d.findViewById(R.id.carnum_edt);
		// - on a count of 1 leaves it at 1.
		d.findViewById(R.id.carnum_down).performClick();
		assertEquals("1", edt.getText().toString());
		edt.setText("19");
		d.findViewById(R.id.carnum_add).performClick();
		d.findViewById(R.id.carnum_add).performClick();
		// 19 + 1 gives 20, and the second + stays at the 20 still left.
		assertEquals("20", edt.getText().toString());
		assertEquals("最多可购买20人次", ((TextView) d.findViewById(R.id.carnum_residual)).getText().toString());
		edt.setText("25");
		d.findViewById(R.id.carnum_down).performClick();
		// 25 is capped to 20 before the -, giving 19.
		assertEquals("19", edt.getText().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> !d.isShowing());
		assertEquals("19", text(card, R.id.car_item_show));
		// 2 + 19 = 21.
		assertEquals("21.00", text(bar, R.id.car_pay_money));

		// an emptied field counts as 1, the least the - button leaves
		mouse.findViewById(R.id.car_item_show).performClick();
		AlertDialog m = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) m.findViewById(R.id.carnum_edt)).setText("");
		m.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> !m.isShowing());
		assertEquals("1", text(mouse, R.id.car_item_show));
		// 1 + 19 = 20.
		assertEquals("20.00", text(bar, R.id.car_pay_money));

		show.findViewById(R.id.car_pay_pay1).performClick();
		// Paying while logged out only shows the login toast.
		assertEquals("您还尚未登陆，请先登录···", ShadowToast.getTextOfLatestToast());

		mouse.findViewById(R.id.car_item_delete).performClick();
		// Polling a condition that is already true lets queued main-thread work run once.
		Host.waitFor(() -> true);
		assertEquals("1", badge.getText().toString());
		// After the mouse row is deleted, only the card's 19 shares remain.
		assertEquals("19.00", text(bar, R.id.car_pay_money));
		cart.getChildAt(0).findViewById(R.id.car_item_delete).performClick();
		Host.waitFor(() -> true);
		// With the last row gone, the empty view replaces the list and the badge hides.
		assertEquals(View.VISIBLE, show.findViewById(R.id.car_layoutview).getVisibility());
		assertEquals(View.GONE, show.findViewById(R.id.car_scrolview).getVisibility());
		assertFalse(badge.getVisibility() == View.VISIBLE);
		assertTrue(new MyDatabaseAdapter(show).find().isEmpty());
	}

	@Test
	public void aFailedRefreshClosesItsDialogAndTells() {
		ShowActivity show = Host.start();
		show.findViewById(R.id.act_home_item3).performClick();
		Host.waitFor(() -> show.findViewById(R.id.home_more_listview) != null);
		addFromAllGoods(show, 2004);
		for (int status : new int[] { 0, 500 }) { // a dropped connection, an error page
			ShopServer.fail("/api/allgoods/getCartStateJson.action", status);
			// Toasts are cleared so that the wait below sees this round's toast and not the last
			// one.
			ShadowToast.reset();
			// Leaving the cart tab and coming back makes it refresh again against the failing
			// endpoint.
			show.findViewById(R.id.act_home_item3).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			show.findViewById(R.id.act_home_item4).performClick();
			Host.waitFor(() -> "请检查网络后重试!".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Without fresh state the row keeps the period it was added in.
			assertEquals("(第3期)罗技M185", text(((ListView) show.findViewById(R.id.car_listview)).getChildAt(0), R.id.car_item_name));
		}
	}
}

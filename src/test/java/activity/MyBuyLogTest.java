/*
 * Checks MyBuyLog after the logged-in user buys two goods through the shop's pay endpoint. buy()
 * posts a one-item goods JSON with type=2 and the stored cookie. The test reads each row's name
 * prefix, count, state, remaining and progress, then clicks the first row and follows GoodsDetails
 * through to MyFightActivity. It ends by failing the buy-list endpoint and waiting for the network
 * toast. Rows are inflated straight from the adapter with no convertView.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static fragment.CarFragmentTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import application.MyApplication;

import com.example.lxy.yiyuangou.R;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;

import fragment.CarFragmentTest;
import shop.ShopServer;
import support.Host;
import utils.GetCookies;

/** The buy log lists the user's purchases with state and progress; a row opens the details with 我的号码. */
@RunWith(RobolectricTestRunner.class)
public class MyBuyLogTest {

	@Before
	public void seed() {
		ShopServer.reset();
	}

	/** The logged-in user buys shares with his balance, as TotalGoods asks the shop. */
	static void buy(int goodsID, int n) throws Exception {
		// Builds a one-element JSON array: goodsID 2009 and n 2 give
		// [{"cPid":2009,"cBuyNum":2,"cPeriod":0}], which is then URL-encoded as UTF-8 into the
		// form body.
		String goods = "[{\"cPid\":" + goodsID + ",\"cBuyNum\":" + n + ",\"cPeriod\":0}]";
		// The cookie saved by the login is sent along, so the purchase belongs to the logged-in
		// user.
		CarFragmentTest.post("/api/pay/toPayForAndroid.action", "type=2&goods=" + URLEncoder.encode(goods, "UTF-8"),
				GetCookies.getPreference(MyApplication.getApp(), "cookie"));
	}

	@Test
	public void listsThePurchasesJustMadeAndOpensTheDetailsWithMyNumbers() throws Exception {
		Host.start();
		Host.login();
		buy(2009, 2);
		buy(2013, 5);
		MyBuyLog log = Robolectric.buildActivity(MyBuyLog.class).setup().get();
		ListView list = log.findViewById(R.id.buylog_listview);
		Host.waitFor(() -> list.getAdapter() != null);

		// Row 0 shows the 5-share purchase, the last one made, so the newest purchase is listed
		// first.
		View qb = list.getAdapter().getView(0, null, list);
		assertTrue(text(qb, R.id.buylog_name), text(qb, R.id.buylog_name).startsWith("(第2期)"));
		assertEquals("您以参与5人次", text(qb, R.id.buylog_renci));
		assertEquals("正在揭晓", text(qb, R.id.buylog_state));
		// Buying 5 leaves 0 remaining and the bar at 100, and this row is expected to read 正在揭晓.
		assertEquals("0", text(qb, R.id.buylog_sheng));
		assertEquals(100, ((ProgressBar) qb.findViewById(R.id.buylog_pb)).getProgress());
		View phone = list.getAdapter().getView(1, null, list);
		assertTrue(text(phone, R.id.buylog_name), text(phone, R.id.buylog_name).startsWith("(第4期)"));
		assertEquals("您以参与2人次", text(phone, R.id.buylog_renci));
		assertEquals("进行中", text(phone, R.id.buylog_state));
		// Row 1 has 5 already joined and 5 remaining, so the bar shows 5 of 10, which is 50.
		assertEquals("5", text(phone, R.id.buylog_yican));
		assertEquals("5", text(phone, R.id.buylog_sheng));
		assertEquals(50, ((ProgressBar) phone.findViewById(R.id.buylog_pb)).getProgress());
		boolean announced = false;
		// Rows past the two new purchases only need one 已揭晓 among them; the |= keeps any earlier
		// match.
		for (int i = 2; i < list.getAdapter().getCount(); i++)
			announced |= text(list.getAdapter().getView(i, null, list), R.id.buylog_state).equals("已揭晓");
		assertTrue(announced);

		list.performItemClick(qb, 0, 0);
		// peek leaves the intent queued, so the get on the next line still returns it.
		Host.waitFor(() -> shadowOf(log).peekNextStartedActivity() != null);
		Intent details = shadowOf(log).getNextStartedActivity();
		assertEquals(GoodsDetails.class.getName(), details.getComponent().getClassName());
		// 0 is the default when the extra is absent, so a missing isShow fails against 5027.
		assertEquals(5027, details.getIntExtra("isShow", 0));
		GoodsDetails goods = Robolectric.buildActivity(GoodsDetails.class, details).setup().get();
		TextView name = goods.findViewById(R.id.goods_name);
		Host.waitFor(() -> name.getText().length() > 0);
		// The details are expected with a (第3期) prefix, while the clicked row showed (第2期).
		assertTrue(name.getText().toString(), name.getText().toString().startsWith("(第3期)"));
		assertEquals(View.VISIBLE, goods.findViewById(R.id.goods_myNum).getVisibility());
		goods.findViewById(R.id.goods_myNum).performClick();
		Intent mine = shadowOf(goods).getNextStartedActivity();
		assertEquals(MyFightActivity.class.getName(), mine.getComponent().getClassName());
		// The same 5027 reaches MyFightActivity as the code extra.
		assertEquals(5027, mine.getIntExtra("code", 0));

		ShopServer.fail("/api/my/getUserBuyList.action", 0); // the list can't be had: told, no crash
		Robolectric.buildActivity(MyBuyLog.class).setup();
		Host.waitFor(() -> "请检查网络后重试!".equals(ShadowToast.getTextOfLatestToast()));
	}
}

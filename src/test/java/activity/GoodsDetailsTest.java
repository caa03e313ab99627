/*
 * Tests the goods detail screen: the numbers it shows, its add-to-cart and buy buttons, the link
 * to past periods and the join-record list that loads a second page on scroll. The screen fetches
 * its data in the background and stores the period list in MyApplication under "Period". Tests
 * wait on that key before tapping. The cart is read back from the local database through
 * MyDatabaseAdapter. Failed requests are set on ShopServer to check that taps made before data
 * arrives do nothing.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;
import support.Host;
import widget.BadgeView;

/** The details of a goods, its cart button and its past periods. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsTest {

	@Before
	public void seed() {
		ShopServer.start();
		ShopServer.reset();
	}

	/** GoodsDetails as the goods lists open it, once its period list has come. */
	static GoodsDetails open(int goodsID) {
		// The "flages" value "1" and the goods "id" match the extras the goods lists put in their
		// intents.
		Intent intent = new Intent(MyApplication.getApp(), GoodsDetails.class).putExtra("flages", "1").putExtra("id", goodsID);
		GoodsDetails goods = Robolectric.buildActivity(GoodsDetails.class, intent).setup().get();
		// The detail screen stores the period list in the application under "Period"; waiting on
		// it means the taps below see loaded data.
		Host.waitFor(() -> MyApplication.getApp().getDateObject("Period") != null);
		return goods;
	}

	private static String text(GoodsDetails goods, int id) {
		return ((TextView) goods.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsMatchTheShopAndCartAndPastPeriods() {
		ShowActivity show = Host.start();
		while (shadowOf(show).getNextStartedActivity() != null)
			;
		GoodsDetails goods = open(2009); // 10元话费: period 4 selling, 3 of 10 sold; periods 1-3 announced
		assertEquals("(第4期)中国移动 话费充值卡 10元", text(goods, R.id.goods_name));
		// The three counts must agree: 3 sold plus 7 left equals the 10 total.
		assertEquals("3", text(goods, R.id.goods_yican));
		assertEquals("10", text(goods, R.id.goods_zong));
		assertEquals("7", text(goods, R.id.goods_sheng));
		// The progress is the sold share in percent: 3 * 100 / 10 = 30.
		assertEquals(30, ((ProgressBar) goods.findViewById(R.id.goods_pb)).getProgress());
		assertEquals("商品晒单(2)", text(goods, R.id.goods_bs));
		assertEquals("138****8000", text(goods, R.id.goods_uname));

		goods.findViewById(R.id.goods_addcar).performClick();
		goods.findViewById(R.id.goods_addcar).performClick();
		List<CarBean> cart = new MyDatabaseAdapter(goods).find();
		// Two taps on the same goods make one cart row, not two.
		assertEquals(1, cart.size());
		assertEquals(5019, cart.get(0).getCodeID());
		// The cart row is keyed by the selling period's code 5019; each tap adds one to its join
		// count, 1 + 1 = 2, and the residual count is kept at 7.
		assertEquals(2, cart.get(0).getJoinTime());
		assertEquals(7, cart.get(0).getResidualTime());
		// The badge counts cart rows, so it shows 1 after two taps on the same goods.
		assertEquals("1", ((BadgeView) MyApplication.getApp().getDateObject("bv")).getText().toString());

		goods.findViewById(R.id.goods_history).performClick();
		Intent past = shadowOf(goods).getNextStartedActivity();
		assertEquals(KnowResultActivity.class.getName(), past.getComponent().getClassName());
		// For goods 2009 the history button opens period 2, whose code is 5017.
		assertEquals(5017, past.getIntExtra("id", 0));
		assertEquals(2, past.getIntExtra("period", 0));
		goods.findViewById(R.id.goods_bask).performClick();
		assertEquals(2009, shadowOf(goods).getNextStartedActivity().getIntExtra("goodsID", 0));

		GoodsDetails first = open(2003); // 小新Air13: period 1
		first.findViewById(R.id.goods_history).performClick();
		assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
		// A goods still in its first period has no past period, so the tap only shows the toast.
		assertNull(shadowOf(first).getNextStartedActivity());

		first.findViewById(R.id.goods_buy).performClick();
		// Buy also adds a cart row, giving two rows in all, and closes the detail screen.
		assertEquals(2, new MyDatabaseAdapter(goods).find().size());
		assertEquals(true, first.isFinishing());
		show.onStart(); // back on the main screen: the cart tab
		assertEquals("购物车", ((TextView) show.findViewById(R.id.show_title)).getText().toString());
	}

	@Test
	public void failedRequestsAreToldAndTapsWaitForTheData() {
		ShowActivity show = Host.start();
		while (shadowOf(show).getNextStartedActivity() != null)
			;
		Intent intent = new Intent(MyApplication.getApp(), GoodsDetails.class).putExtra("flages", "1").putExtra("id", 2009);
		// Only the period request fails here; the details still load, so the history tap falls
		// back to the 暂无记录 toast.
		ShopServer.fail("/api/latestLottery/getGoodsByCodeID.action", 0);
		GoodsDetails noPeriods = Robolectric.buildActivity(GoodsDetails.class, intent).setup().get();
		GoToBaskActivityTest.told("请检查网络后重试!");
		noPeriods.findViewById(R.id.goods_history).performClick();
		assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(noPeriods).getNextStartedActivity());

		ShopServer.fail("/api/allgoods/getGoodsDetail.action", 0);
		GoodsDetails none = Robolectric.buildActivity(GoodsDetails.class, intent).setup().get();
		GoToBaskActivityTest.told("请检查网络后重试!");
		// With no goods data, none of these five buttons may start a screen or finish the
		// activity.
		for (int id : new int[] { R.id.goods_history, R.id.goods_join, R.id.goods_addcar, R.id.goods_buy, R.id.goods_myNum })
			none.findViewById(id).performClick();
		assertNull(shadowOf(none).getNextStartedActivity());
		assertFalse(none.isFinishing());
	}

	@Test
	public void joinRecordsLoadThePageOfTheScroll() throws Exception {
		Host.login();
		// Seeded with three purchases, period 5002 reaches 3 + 11 = 14 records: one page of 10 and
		// a second page of 4.
		for (int i = 0; i < 11; i++)
			MyBuyLogTest.buy(2001, 1); // period 5002: 3 + 11 purchases, two pages
		Intent intent = new Intent(MyApplication.getApp(), AllJoin.class).putExtra("codeId", 5002);
		ListView list = Robolectric.buildActivity(AllJoin.class, intent).setup().get().findViewById(R.id.alljoin);
		Host.waitFor(() -> list.getAdapter() != null);
		assertEquals(10, list.getAdapter().getCount());
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		synchronized (ShadowPausedSystemClock.class) { // holds the loader in its 3 s sleep
			// first 0 plus 10 visible equals the 10 total, so the list is at its end and asks for
			// the next page.
			scroll.onScroll(list, 0, 10, 10); // the end of the first page
			// Scrolling back up while the page loads must not cancel it or start another: the list
			// ends at 14, not at 10 or more than 14.
			scroll.onScroll(list, 0, 5, 10); // back up during the wait
		}
		Host.waitFor(() -> list.getAdapter().getCount() > 11);
		assertEquals(14, list.getAdapter().getCount());
	}
}

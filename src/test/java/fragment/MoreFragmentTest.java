/*
 * Drives the all-goods tab of a fully started app against the local shop server and checks it from
 * the outside through list adapters, popups, toasts and the cart database. The test follows one
 * path. The first page loads, a failed next-page fetch is retried, and reopening the tab starts
 * again from the first page. Then a category and a sort re-query the list, and the + button writes
 * cart rows. Network answers arrive on other threads, so each step that waits on them goes through
 * Host.waitFor rather than asserting at once.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import activity.ShowActivity;

import application.MyApplication;

import com.example.lxy.yiyuangou.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mydb.MyDatabaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;
import support.Host;
import vo.AllProduct;
import widget.BadgeView;

/** The all-goods tab: category and sort popups, paging, the + button. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

	/**
	 * Runs before each test, so the server is started and then reset before Host.start opens any
	 * screen.
	 */
	@Before
	public void seed() {
		ShopServer.start();
		ShopServer.reset();
	}

	/**
	 * Collects goods IDs in adapter order. Every row must be an AllProduct, or the cast throws
	 * ClassCastException.
	 */
	private static List<Integer> ids(Adapter rows) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++)
			ids.add(((AllProduct) rows.getItem(i)).getGoodsID());
		return ids;
	}

	/** Opens a popup by its label and picks a line of it. */
	private static void pick(ShowActivity show, int label, int list, int position) {
		// The click must open the popup first, because the popup is then found as the
		// application's latest one rather than by reference.
		show.findViewById(label).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lines = popup.getContentView().findViewById(list);
		// Clicks the visible child at that position, so the position must be on screen; the
		// position is also passed as the row id.
		lines.performItemClick(lines.getChildAt(position), position, position);
	}

	@Test
	public void categoryAndSortQueryAgainAndPlusFillsTheCart() {
		ShowActivity show = Host.start();
		show.findViewById(R.id.act_home_item3).performClick();
		Host.waitFor(() -> show.findViewById(R.id.home_more_listview) != null);
		ListView first = show.findViewById(R.id.home_more_listview);
		// The list carries a footer, so its adapter is a HeaderViewListAdapter and the goods rows
		// are read from the wrapped adapter; 10 is one page.
		Adapter firstRows = ((HeaderViewListAdapter) first.getAdapter()).getWrappedAdapter();
		assertEquals(10, firstRows.getCount());

		// the next page can't be had: the toast tells, and the loading row opens nothing when tapped
		ShopServer.fail("/api/allgoods/getGoodsList.action", 0);
		// Selecting row 9, the last of the 10 loaded rows, is what the test relies on to start the
		// next-page fetch.
		first.setSelection(9);
		Host.waitFor(() -> "请检查网络后重试!".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(show).clearNextStartedActivities();
		// Position 10 lies past the 10 goods rows, so it is the loading footer.
		first.performItemClick(null, 10, 0);
		assertNull(shadowOf(show).getNextStartedActivity());
		ShopServer.reset();
		first.setSelection(9); // the end of the first page again: the other 3 goods come
		// 13 is 10 from the first page plus 3 more. A footer count of 0 shows the list ends there.
		Host.waitFor(() -> firstRows.getCount() == 13 && first.getFooterViewsCount() == 0);

		// back to the tab later: the first page again, and paging goes on from it
		show.findViewById(R.id.act_main_item1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		show.findViewById(R.id.act_home_item3).performClick();
		// Waits for a different ListView instance, so the check runs against the rebuilt tab and
		// not the old one.
		Host.waitFor(() -> show.findViewById(R.id.home_more_listview) != first);
		ListView list = show.findViewById(R.id.home_more_listview);
		Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		list.setSelection(9);
		Host.waitFor(() -> rows.getCount() == 13 && list.getFooterViewsCount() == 0);
		// Advancing the main looper 100 ms lets posted work run before the popups are used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		pick(show, R.id.more_all, R.id.more_order_list, 1); // 手机数码
		Host.waitFor(() -> rows.getCount() == 2);
		pick(show, R.id.more_renqi, R.id.more_order_list2, 3); // 价值低到高
		// The sorted answer arrives asynchronously, so the assertion waits until 2002 is first
		// before comparing the whole order.
		Host.waitFor(() -> ids(rows).get(0) == 2002);
		assertEquals(List.of(2002, 2001), ids(rows));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The same row's + is clicked twice, so the two clicks must add to one cart row rather
		// than create a second.
		View plus = list.getChildAt(0).findViewById(R.id.all_addcar);
		plus.performClick();
		plus.performClick();
		list.getChildAt(1).findViewById(R.id.all_addcar).performClick();
		MyDatabaseAdapter db = new MyDatabaseAdapter(show);
		// Three clicks on two goods give two rows, one per goods.
		assertEquals(2, db.find().size());
		assertEquals(2, db.findOne(5004).getJoinTime());
		assertEquals(899 - 15, db.findOne(5004).getResidualTime()); // each row's own shares left
		assertEquals(5288 - 4012, db.findOne(5002).getResidualTime());
		// The badge kept in MyApplication under "bv" shows the number of cart rows, 2, not the 3
		// clicks.
		assertEquals("2", ((BadgeView) MyApplication.getApp().getDateObject("bv")).getText().toString());
	}
}

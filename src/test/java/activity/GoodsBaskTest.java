/*
 * Tests the list of shares reached from Home's 晒单 tile, the detail screen of one share and the
 * empty state for a goods with no shares. It starts the app through Host, follows the intents each
 * tap starts, and builds the next activity from them with Robolectric. Data comes from the seeded
 * ShopServer, which is reset before each test.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lxy.yiyuangou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;
import support.Host;

/** All shares from Home's 晒单 tile, one share's details, and a goods without shares. */
@RunWith(RobolectricTestRunner.class)
public class GoodsBaskTest {

	@Before
	public void seed() {
		ShopServer.start();
		ShopServer.reset();
	}

	@Test
	public void sharesOpenTheirDetailsAndAGoodsWithoutSharesShowsTheEmptyView() {
		ShowActivity show = Host.start();
		// Draining the started-activity queue drops what the home screen started on its own, so
		// the next read returns only the tile's intent.
		while (shadowOf(show).getNextStartedActivity() != null)
			;
		show.findViewById(R.id.home_layout_shaidan).performClick();
		GoodsBask all = Robolectric.buildActivity(GoodsBask.class, shadowOf(show).getNextStartedActivity()).setup().get();
		ListView list = all.findViewById(R.id.goodsbask_listview);
		Host.waitFor(() -> list.getAdapter() != null);
		// The seeded shop has four shares in all, so the empty view stays hidden.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(View.GONE, all.findViewById(R.id.car_layoutview).getVisibility());
		// Having an adapter does not mean rows are laid out yet, so the test waits for child views
		// before reading row 1.
		Host.waitFor(() -> list.getChildCount() > 0);
		int row = 1; // newest first: post 5, then post 2 (电饭煲, 3 pictures)
		assertEquals("电饭煲收到啦", ((TextView) list.getChildAt(row).findViewById(R.id.goodsbask_title_item)).getText().toString());
		// The row's view, position and id are all given as 1, so the click is seen as a tap on the
		// second share.
		list.performItemClick(list.getChildAt(row), row, row);
		Intent one = shadowOf(all).getNextStartedActivity();
		// The post id is passed as a String extra, not an int.
		assertEquals("2", one.getStringExtra("postID"));

		BaskDetails details = Robolectric.buildActivity(BaskDetails.class, one).setup().get();
		TextView title = details.findViewById(R.id.bd_title);
		Host.waitFor(() -> title.getText().length() > 0);
		assertEquals("电饭煲收到啦", title.getText().toString());
		// Both lines are built as a label plus the shop's number: period 1 and 150 joins.
		assertEquals("用户购买的期数:1期", ((TextView) details.findViewById(R.id.bd_period)).getText().toString());
		assertEquals("本云参与人次：150人次", ((TextView) details.findViewById(R.id.bd_cishu)).getText().toString());
		// A share with three pictures makes the third image view visible.
		assertEquals(View.VISIBLE, details.findViewById(R.id.bd_image3).getVisibility());
		ShopServer.fail("/api/allgoods/getShareDetail.action", 0); // the share can't be had: told, no crash
		// A second detail screen is built after the failure is set; it must show the toast and not
		// crash.
		Robolectric.buildActivity(BaskDetails.class, one).setup();
		Host.waitFor(() -> "请检查网络后重试!".equals(ShadowToast.getTextOfLatestToast()));

		GoodsBask none = Robolectric.buildActivity(GoodsBask.class,
				new Intent(show, GoodsBask.class).putExtra("goodsID", 2003)).setup().get();
		ListView empty = none.findViewById(R.id.goodsbask_listview);
		Host.waitFor(() -> empty.getAdapter() != null);
		assertEquals(0, empty.getAdapter().getCount());
		assertEquals(View.VISIBLE, none.findViewById(R.id.car_layoutview).getVisibility());
	}
}

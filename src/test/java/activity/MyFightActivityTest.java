/*
 * Tests MyFightActivity. Goods 2013 is bought twice (3, then 1) through MyBuyLogTest.buy, and the
 * screen is built with the period and code extras that GoodsDetails sends. Its list must show both
 * purchases in buying order. Clicking the first row opens a popup whose list lays the three codes
 * out two per row. An endpoint failure at the end must give the network toast.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static fragment.CarFragmentTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.lxy.yiyuangou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;
import support.Host;

/** My numbers lists my purchases in that period; a row shows its codes in the two-column popup. */
@RunWith(RobolectricTestRunner.class)
public class MyFightActivityTest {

	@Before
	public void seed() {
		ShopServer.reset();
	}

	@Test
	public void listsThePurchasesOfThePeriodAndShowsTheirCodes() throws Exception {
		Host.login();
		MyBuyLogTest.buy(2013, 3);
		MyBuyLogTest.buy(2013, 1);
		// as GoodsDetails opens it from the buy log: the period shown and the codeID of the row
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFightActivity.class).putExtra("period", 2).putExtra("code", 5027);
		MyFightActivity fight = Robolectric.buildActivity(MyFightActivity.class, intent).setup().get();
		ListView list = fight.findViewById(R.id.myfight_listview);
		Host.waitFor(() -> list.getAdapter() != null);
		// There is one row per purchase, in buying order: 3, then 1.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("购买个数:3个", text(first, R.id.myfight_item_num));
		// Only the 购买时间:20 prefix is fixed, so the rest of the timestamp may vary.
		assertTrue(text(first, R.id.myfight_item_time).startsWith("购买时间:20"));
		assertEquals("购买个数:1个", text(list.getAdapter().getView(1, null, list), R.id.myfight_item_num));

		list.performItemClick(first, 0, 0);
		// Robolectric records the most recent PopupWindow on the application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView codes = popup.getContentView().findViewById(R.id.myfight_num);
		// Three codes at two per row give two rows: 10000001 and 10000002, then 10000003 alone.
		assertEquals(2, codes.getAdapter().getCount());
		View row = codes.getAdapter().getView(0, null, codes);
		assertEquals("10000001", text(row, R.id.gride_num1));
		assertEquals("10000002", text(row, R.id.gride_num2));
		assertEquals("10000003", text(codes.getAdapter().getView(1, null, codes), R.id.gride_num1));
		// Passing the full first row as convertView checks that the second cell is emptied on
		// reuse rather than keeping 10000002.
		assertEquals("", text(codes.getAdapter().getView(1, row, codes), R.id.gride_num2)); // a recycled full row

		ShopServer.fail("/api/my/getDuoBao.action", 0);
		// The same intent is reused, so only the failing endpoint differs from the run above.
		Robolectric.buildActivity(MyFightActivity.class, intent).setup();
		Host.waitFor(() -> "请检查网络后重试!".equals(ShadowToast.getTextOfLatestToast()));
	}
}

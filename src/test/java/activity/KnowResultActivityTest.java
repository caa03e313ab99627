/*
 * Tests the screen for an announced result. It is opened from Home's announced list and from a
 * goods' history button, and its two arrows step through the goods' periods. Each step refetches
 * the period, so every check waits for the title's period prefix before reading other fields. A
 * failing lottery-detail request must end in the network toast.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lxy.yiyuangou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;
import support.Host;
import vo.NewKnowBean;

/** A past result opened from the announced list; the arrows move between the goods' periods. */
@RunWith(RobolectricTestRunner.class)
public class KnowResultActivityTest {

	@Before
	public void seed() {
		ShopServer.start();
		ShopServer.reset();
	}

	@Test
	public void arrowsMoveBetweenPeriods() {
		ShowActivity show = Host.start();
		// This tab loads the announced list in the background, so the test waits for the list view
		// to exist.
		show.findViewById(R.id.act_home_item2).performClick();
		Host.waitFor(() -> show.findViewById(R.id.home_new_listview2) != null);
		ListView announced = show.findViewById(R.id.home_new_listview2);
		Adapter rows = announced.getAdapter();
		int row = 0;
		// The row is found by code; code 5018 is period 3 of the 10元话费 goods.
		while (((NewKnowBean) rows.getItem(row)).getCodeID() != 5018) // 10元话费, period 3 of 3 announced
			row++;
		while (shadowOf(show).getNextStartedActivity() != null)
			;
		announced.performItemClick(announced.getChildAt(row), row, row);
		// The row tap may start the result screen only after asynchronous work, so the queue is
		// polled before reading it.
		Host.waitFor(() -> shadowOf(show).peekNextStartedActivity() != null);
		Intent open = shadowOf(show).getNextStartedActivity();
		assertEquals(KnowResultActivity.class.getName(), open.getComponent().getClassName());

		KnowResultActivity result = Robolectric.buildActivity(KnowResultActivity.class, open).setup().get();
		TextView title = result.findViewById(R.id.result_show);
		View down = result.findViewById(R.id.result_down), up = result.findViewById(R.id.result_add);
		Host.waitFor(() -> title.getText().toString().startsWith("(第3期)"));
		assertEquals("本轮获得者共参与7人次", ((TextView) result.findViewById(R.id.result_times)).getText().toString());
		assertEquals(View.VISIBLE, down.getVisibility());
		// On the newest announced period only the arrow down to older periods is shown.
		assertEquals(View.GONE, up.getVisibility());

		down.performClick();
		Host.waitFor(() -> title.getText().toString().startsWith("(第2期)"));
		assertEquals("本轮获得者共参与5人次", ((TextView) result.findViewById(R.id.result_times)).getText().toString());
		// Once an older period is shown, the arrow back up appears.
		assertEquals(View.VISIBLE, up.getVisibility());
		down.performClick();
		Host.waitFor(() -> title.getText().toString().startsWith("(第1期)"));
		// Period 1 is the oldest, so the down arrow is hidden there.
		assertEquals(View.GONE, down.getVisibility());
		result.findViewById(R.id.result_allbuy).performClick();
		// The all-buys link carries period 1's code 5016 as "codeId".
		assertEquals(5016, shadowOf(result).getNextStartedActivity().getIntExtra("codeId", 0));

		up.performClick();
		Host.waitFor(() -> title.getText().toString().startsWith("(第2期)"));
		// Coming back up to period 2 shows its lucky number in the title.
		assertTrue(title.getText().toString().contains("幸运码:1"));
	}

	@Test
	public void pastPeriodFromGoodsDetailsShowsThatGoodsPictures() {
		Host.start();
		GoodsDetails goods = GoodsDetailsTest.open(2009); // 10元话费, period 4 selling
		goods.findViewById(R.id.goods_history).performClick();
		Intent past = shadowOf(goods).getNextStartedActivity();
		KnowResultActivity result = Robolectric.buildActivity(KnowResultActivity.class, past).setup().get();
		// The goods icon opens NoNetWork with the goods' id 2009, not the period's code.
		result.findViewById(R.id.result_icon).performClick();
		Intent pictures = shadowOf(result).getNextStartedActivity();
		assertEquals(NoNetWork.class.getName(), pictures.getComponent().getClassName());
		assertEquals(2009, pictures.getIntExtra("goodsID", 0));

		ShopServer.fail("/api/latestLottery/getLotteryDetail.action", 0);
		// The same intent is opened again with the detail request failing; only the toast is
		// checked.
		Robolectric.buildActivity(KnowResultActivity.class, past).setup();
		GoToBaskActivityTest.told("请检查网络后重试!");
	}
}

package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import activity.GoodsDetails;
import activity.ShowActivity;
import application.MyApplication;

import com.example.lxy.yiyuangou.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;
import support.Host;
import vo.NewKnowBean;
import vo.newclick.NewDetails;

/** The latest-draws tab: drawing periods with countdowns, announced periods paged at the end of the list. */
@RunWith(RobolectricTestRunner.class)
public class NewFragmentTest {

	@Before
	public void seed() {
		ShopServer.start();
		ShopServer.reset();
	}

	/** Opens the latest-draws tab of a started app and returns it. */
	static ShowActivity latestTab() {
		ShowActivity show = Host.start();
		show.findViewById(R.id.act_home_item2).performClick();
		Host.waitFor(() -> show.findViewById(R.id.home_new_listview2) != null);
		return show;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void announcedListLoadsItsNextPageAndDrawingRowsCountDown() {
		ShowActivity show = latestTab();
		ListView drawing = show.findViewById(R.id.home_new_listview);
		ListView announced = show.findViewById(R.id.home_new_listview2);
		assertEquals(3, drawing.getAdapter().getCount());
		// 5010 is drawn 100 s after the start: a running mm:ss:cc countdown
		String time = ((TextView) drawing.getChildAt(0).findViewById(R.id.new1_time)).getText().toString();
		assertTrue(time, time.matches("0[01]:[0-5]\\d:\\d\\d"));

		// the whole first page shows, so the second (the 11th and oldest announced period) is fetched and shown
		Adapter rows = ((HeaderViewListAdapter) announced.getAdapter()).getWrappedAdapter();
		Host.waitFor(() -> rows.getCount() == 11 && announced.getFooterViewsCount() == 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(11, announced.getChildCount());
		assertEquals(5026, ((NewKnowBean) rows.getItem(0)).getCodeID());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(11, rows.getCount());

		// 5010 is drawn while the tab stays open; the refresh thread fetches the new list, then takes it up
		ShopServer.advance(101);
		HomeFragmentTest.refreshNow();
		Host.waitFor(() -> ((List<?>) MyApplication.getApp().getDateObject("news")).size() == 2);
		Object fetched = MyApplication.getApp().getDateObject("news");
		HomeFragmentTest.refreshNow();
		Host.waitFor(() -> MyApplication.getApp().getDateObject("news") != fetched);
		while (shadowOf(show).getNextStartedActivity() != null)
			;
		drawing.performItemClick(drawing.getChildAt(0), 0, 0); // the row still shows 5010
		Host.waitFor(() -> shadowOf(show).peekNextStartedActivity() != null);
		Intent details = shadowOf(show).getNextStartedActivity();
		assertEquals(GoodsDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("2", details.getStringExtra("flages"));
		List<NewDetails> opened = (List<NewDetails>) MyApplication.getApp().getDateObject("newDetailses");
		assertTrue(opened.stream().anyMatch(period -> period.getCodeID() == 5010));

		// an announced row whose goods can't be fetched: the dialog closes and the toast tells
		ShopServer.fail("/api/latestLottery/getGoodsByCodeID.action", 0);
		announced.performItemClick(announced.getChildAt(0), 0, 0);
		Host.waitFor(() -> "请检查网络后重试!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

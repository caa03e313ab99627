package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import activity.GoodsDetails;
import activity.ShowActivity;
import application.MyApplication;

import com.example.lxy.yiyuangou.R;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;
import support.Host;
import vo.BaskSingleBean;
import vo.HomeNew;
import vo.MyThread;
import vo.PopularityBean;
import vo.newclick.NewDetails;

/** Home shows the shop's latest draws, popular goods and shares; a popular goods opens its details. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Before
	public void seed() {
		ShopServer.start();
		ShopServer.reset();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void homeShowsTheShopAndOpensAPopularGoods() throws Exception {
		ShowActivity show = Host.start();
		RecyclerView popular = show.findViewById(R.id.renqiid_recycler);
		refreshed(); // Home refreshes itself when it starts
		List<HomeNew> news = (List<HomeNew>) MyApplication.getApp().getDateObject("news");
		List<PopularityBean> renqi = (List<PopularityBean>) MyApplication.getApp().getDateObject("renqi");
		List<BaskSingleBean> bask = (List<BaskSingleBean>) MyApplication.getApp().getDateObject("bask");

		GridView grid = show.findViewById(R.id.newgid);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(3, news.size());
		String cell = ((TextView) grid.getChildAt(0).findViewById(R.id.new_text)).getText().toString();
		assertTrue(cell, cell.contains(news.get(0).getGoodsSName()));

		assertEquals(6, popular.getAdapter().getItemCount());
		assertEquals(3, bask.size());
		assertEquals(bask.get(2).getPostTitle(), ((TextView) show.findViewById(R.id.shai_tvthree)).getText());

		popular.getChildAt(0).performClick();
		Intent details = shadowOf(show).getNextStartedActivity();
		assertEquals(GoodsDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(renqi.get(0).getGoodsID(), details.getIntExtra("id", 0));
		GoodsDetails goods = Robolectric.buildActivity(GoodsDetails.class, details).setup().get();
		TextView name = goods.findViewById(R.id.goods_name);
		Host.waitFor(() -> name.getText().length() > 0);
		assertTrue(name.getText().toString(), name.getText().toString().startsWith("(第"));

		// the first drawing is announced while Home stays open; the refresh thread brings the new list
		int firstCell = news.get(0).getCodeID();
		ShopServer.advance(Integer.parseInt(news.get(0).getSeconds()) + 1);
		CarFragmentTest.otherBuys(2006, 60, 2); // and 飞科剃须刀 becomes the most popular
		refreshNow();
		Host.waitFor(() -> ((List<HomeNew>) MyApplication.getApp().getDateObject("news")).size() == 2);
		Object fetched = MyApplication.getApp().getDateObject("news");
		refreshNow();
		Host.waitFor(() -> MyApplication.getApp().getDateObject("news") != fetched);
		MyApplication.getApp().setDateObject("newDetailses", null);
		grid.performItemClick(grid.getChildAt(0), 0, 0); // the cell still shows the first drawing
		Host.waitFor(() -> MyApplication.getApp().getDateObject("newDetailses") != null);
		List<NewDetails> opened = (List<NewDetails>) MyApplication.getApp().getDateObject("newDetailses"); // the goods' periods
		assertTrue(opened.stream().anyMatch(period -> period.getCodeID() == firstCell));
		popular.getChildAt(0).performClick(); // the row still shows the goods it was built with
		assertEquals(renqi.get(0).getGoodsID(), shadowOf(show).getNextStartedActivity().getIntExtra("id", 0));

		// a pull to refresh builds the tab again from the shop's answers
		Object built = popular.getAdapter();
		((SwipeRefreshLayout) show.findViewById(R.id.id_swipe_ly)).setRefreshing(true);
		((HomeFragment) show.getSupportFragmentManager().getFragments().get(0)).onRefresh();
		refreshed();
		assertTrue(popular.getAdapter() != built);
		assertFalse(((SwipeRefreshLayout) show.findViewById(R.id.id_swipe_ly)).isRefreshing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		popular.getChildAt(0).performClick();
		assertEquals(2006, shadowOf(show).getNextStartedActivity().getIntExtra("id", 0));
	}

	/** Lets Home's refresh, asked for a second ago, run: AsyncTask runs its tasks in turn, so a task queued now ends after it. */
	static void refreshed() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AtomicBoolean done = new AtomicBoolean();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				done.set(true);
			}
		}.execute();
		Host.waitFor(done::get);
	}

	/** Ends the refresh thread's 20-second sleep, so it posts its refresh now. */
	static void refreshNow() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof MyThread)
				thread.interrupt();
	}
}

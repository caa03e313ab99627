/*
 * Opens SearchActivity from the main screen's search image and runs several searches. Blank input
 * is refused, spaces are stripped from the keyword, and an unknown keyword empties the list and
 * shows a toast. A two-hit search lets a row add its goods to the cart, which raises both the
 * shared badge and the search screen's own. A failed search endpoint gives the network toast, and
 * the cart icon finishes the screen so ShowActivity shows the cart tab.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import application.MyApplication;

import com.example.lxy.yiyuangou.R;

import mydb.MyDatabaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;
import support.Host;
import vo.AllProduct;
import widget.BadgeView;

/** Search from the main screen; the cart icon returns to the cart tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void seed() {
		ShopServer.start();
		ShopServer.reset();
	}

	private static void search(SearchActivity search, String key) {
		// Clearing toasts first means each check reads only the toast of this search.
		ShadowToast.reset();
		((EditText) search.findViewById(R.id.search_edt)).setText(key);
		search.findViewById(R.id.search_search).performClick();
	}

	@Test
	public void keywordFindsGoodsEmptyOrUnknownGivesAToast() {
		ShowActivity show = Host.start();
		// Drains any activities ShowActivity started on launch, so the next one read is the search
		// screen.
		while (shadowOf(show).getNextStartedActivity() != null)
			;
		show.findViewById(R.id.show_image).performClick();
		Intent open = shadowOf(show).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		ListView list = search.findViewById(R.id.search_listview);

		search(search, "   ");
		assertEquals("请输入搜索的信息", ShadowToast.getTextOfLatestToast());
		search(search, "i Pho ne"); // spaces removed
		Host.waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(2001, ((AllProduct) list.getAdapter().getItem(0)).getGoodsID());
		search(search, "不存在的商品");
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("哎呀，没有您所查询的商品", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());

		search(search, "元");
		Host.waitFor(() -> list.getAdapter().getCount() == 2);
		// Child views exist only after layout, and the add button must be clicked on a real child.
		Host.waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(1).findViewById(R.id.all_addcar).performClick();
		// The add writes to the local cart table, which now holds exactly one row.
		assertEquals(1, new MyDatabaseAdapter(search).find().size());
		assertEquals("1", ((BadgeView) MyApplication.getApp().getDateObject("bv")).getText().toString());
		// The search screen's badge is taken as the second child of the cart icon's parent.
		BadgeView own = (BadgeView) ((ViewGroup) search.findViewById(R.id.search_car).getParent()).getChildAt(1);
		assertEquals("1", own.getText().toString()); // the search screen's badge too, after any search

		ShopServer.fail("/api/allgoods/getSearchList.action", 0);
		search(search, "元");
		Host.waitFor(() -> "请检查网络后重试!".equals(ShadowToast.getTextOfLatestToast()));
		search.findViewById(R.id.search_car).performClick();
		assertEquals(true, search.isFinishing());
		// onStart is called by hand so ShowActivity acts on the cart tab on its return.
		show.onStart();
		assertEquals("购物车", ((TextView) show.findViewById(R.id.show_title)).getText().toString());
	}
}

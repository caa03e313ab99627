/*
 * Tests ShowActivity, the main screen. With two cart rows stored before launch the badge reads 2,
 * a home grid cell opens GoodsDetails, the shortcut tiles and third tab swap the fragment and
 * title, and the search image starts SearchActivity. The back key asks before quitting. A server
 * version newer than the app's opens an upgrade dialog whose confirm button starts an ACTION_VIEW
 * intent. versionsCompareByTheirNumbers sets 1.9 against 1.10, so the comparison must be numeric,
 * not textual.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import application.MyApplication;

import com.example.lxy.yiyuangou.R;

import fragment.MoreFragment;
import fragment.NewFragment;

import mydb.CarBean;
import mydb.MyDatabaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;
import support.Host;
import widget.BadgeView;

/** The main screen's tabs, cart badge, upgrade dialog and back key. */
@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {

	@Before
	public void seed() {
		ShopServer.start();
		ShopServer.reset();
	}

	private static AlertDialog dialog() {
		// The dialog may appear only after work that finishes after start, so this waits for it.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void tabsSwapFragmentAndTitleAndTheBadgeCountsTheCart() {
		MyDatabaseAdapter db = new MyDatabaseAdapter(RuntimeEnvironment.getApplication());
		// Two rows are stored before start, and the badge is expected to show 2 for them on
		// launch.
		db.add(new CarBean(5002, "iPhone 6s", 2, 100, 1, "", 2001));
		db.add(new CarBean(5004, "红米Note3", 2, 100, 3, "", 2002));
		ShowActivity show = Host.start();
		BadgeView bv = (BadgeView) MyApplication.getApp().getDateObject("bv");
		assertEquals("2", bv.getText().toString());
		assertTrue(bv.isShown());

		// Drains the activities started on launch so the next one read is the details screen.
		while (shadowOf(show).getNextStartedActivity() != null)
			;
		// Home: a latest-draw cell opens the details of that goods (5010: 美的电饭煲, now in period 3)
		GridView grid = show.findViewById(R.id.newgid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// peek leaves the intent queued for the getNextStartedActivity on the next line.
		Host.waitFor(() -> shadowOf(show).peekNextStartedActivity() != null);
		GoodsDetails goods = Robolectric.buildActivity(GoodsDetails.class, shadowOf(show).getNextStartedActivity()).setup().get();
		TextView name = goods.findViewById(R.id.goods_name);
		Host.waitFor(() -> name.getText().length() > 0);
		assertEquals("(第3期)美的 智能电饭煲 MB-WFS4017", name.getText().toString());
		// the shortcut tiles: 购买记录 needs a login, 即将揭晓 opens the latest-draws tab
		show.findViewById(R.id.home_layout_gou).performClick();
		// Without a login the buy-log tile only shows a toast.
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());

		TextView title = show.findViewById(R.id.show_title);
		show.findViewById(R.id.home_layout_jiexiao).performClick();
		Host.waitFor(() -> show.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof NewFragment);
		assertEquals("最新揭晓", title.getText());
		show.findViewById(R.id.act_home_item3).performClick();
		Host.waitFor(() -> show.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MoreFragment);
		assertEquals("所有商品", title.getText());

		show.findViewById(R.id.show_image).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backKeyAsksAndCancelKeepsTheApp() {
		ShowActivity show = Host.start();
		// A volume key must not raise the exit dialog.
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = dialog();
		assertEquals("确定退出么?", shadowOf(ask).getMessage());
		// The negative button cancels, and the app keeps running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> true);
		assertFalse(show.isFinishing());

		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog again = dialog();
		// The positive button confirms, and the screen finishes.
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true);
		assertTrue(show.isFinishing());
	}

	@Test
	public void aNewerVersionOpensTheUpgradeDialog() {
		// The server reports 1.1, which the test expects to count as newer than the app.
		ShopServer.setVersion("1.1");
		ShowActivity show = Host.start();
		while (shadowOf(show).getNextStartedActivity() != null)
			;
		AlertDialog up = dialog();
		assertEquals("版本升级", shadowOf(up).getTitle());
		up.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true);
		Intent view = shadowOf(show).getNextStartedActivity();
		// Confirming the upgrade starts an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
	}

	@Test
	public void versionsCompareByTheirNumbers() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
		// Compared as text, 1.10 sorts before 1.9; compared by parts, 10 beats 9, so the dialog
		// appears only if the versions are compared numerically.
		ShopServer.setVersion("1.10");
		Host.start();
		assertEquals("版本升级", shadowOf(dialog()).getTitle());
	}
}

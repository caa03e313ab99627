/*
 * Tests the splash screen: it loads the shop's lists into MyApplication while its fade-in runs,
 * then starts the welcome pages on a first start and Home after that. The server is started once
 * for the class and never reset. The test runs the splash twice within one test, so the second run
 * sees the first start already recorded.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import application.MyApplication;

import com.example.lxy.yiyuangou.R;

import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fragment.HomeFragment;
import shop.ShopServer;
import support.Host;

/** The splash loads the shop's data while it fades in, then opens the welcome pages or Home. */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	@BeforeClass
	public static void shop() {
		ShopServer.start();
	}

	private Intent runSplash() {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// The connectivity broadcast reaches whatever the splash registered for network changes,
		// as on a device coming online.
		init.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// Three seconds of main-looper time let the fade-in and its delayed work finish without a
		// real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Host.waitFor(() -> MyApplication.getApp().getDateObject("all") != null
				&& MyApplication.getApp().getDateObject("Url") != null);
		// The splash must finish itself once it has started the next screen.
		assertTrue(init.isFinishing());
		return shadowOf(init).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsWelcomePagesThenHome() {
		Intent first = runSplash();
		assertEquals(WelcomeActivity.class.getName(), first.getComponent().getClassName());
		assertNotNull(ShadowToast.getTextOfLatestToast());
		for (String key : new String[] { "news", "renqi", "bask", "newknows", "all" })
			assertTrue(key, !((List<?>) MyApplication.getApp().getDateObject(key)).isEmpty());
		assertTrue(((String[]) MyApplication.getApp().getDateObject("Url")).length > 0);

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, first).setup().get();
		android.support.v4.view.ViewPager pager = welcome.findViewById(R.id.welcome_viewpager);
		// The start button is on the third page (index 2); idling lets the page change take effect
		// before the tap.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		welcome.findViewById(R.id.welcome_start).performClick();
		Intent home = shadowOf(welcome).getNextStartedActivity();
		assertEquals(ShowActivity.class.getName(), home.getComponent().getClassName());

		// A second splash run goes straight to ShowActivity, because the welcome pages were
		// finished above.
		assertEquals(ShowActivity.class.getName(), runSplash().getComponent().getClassName());
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class, home).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment container must hold HomeFragment, with the matching title.
		assertTrue(show.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof HomeFragment);
		assertEquals("首页", ((TextView) show.findViewById(R.id.show_title)).getText().toString());
	}
}

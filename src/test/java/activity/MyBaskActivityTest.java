/*
 * Drives MyBaskActivity under Robolectric against ShopServer after a Host login. shares() builds
 * the screen and waits for its list adapter, and share() finds a row by title while checking that
 * row's state text. The main test checks the three rows, then clicks the waiting one and expects
 * nothing to start. It then clicks the approved one, expects a BaskDetails intent with postID, and
 * builds BaskDetails until its title loads. The second test makes the share-list endpoint fail and
 * expects the network toast.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;
import support.Host;

/** My shares with their state; an approved one opens its details, a waiting one nothing. */
@RunWith(RobolectricTestRunner.class)
public class MyBaskActivityTest {

	@Before
	public void seed() {
		ShopServer.start();
		ShopServer.reset();
		Host.login();
	}

	static ListView shares() {
		MyBaskActivity act = Robolectric.buildActivity(MyBaskActivity.class).setup().get();
		ListView list = act.findViewById(R.id.mybask_listview);
		// The rows below can only be read once the activity has set an adapter, so this waits for
		// it.
		Host.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The position of the share titled title; its state text is checked against state. */
	static int share(ListView list, String title, String state) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes each row freshly inflated, so its texts belong to position
			// i and not to a recycled view.
			View v = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) v.findViewById(R.id.mybask_title_item)).getText().toString())) {
				// The title is used as the assertion message, so a wrong state names the share it
				// belongs to.
				assertEquals(title, state, ((TextView) v.findViewById(R.id.mybask_state_item)).getText().toString());
				return i;
			}
		}
		throw new AssertionError("no share " + title);
	}

	@Test
	public void mySharesWithTheirStateOpenTheApprovedOne() {
		ListView list = shares();
		// The list's context is the activity that shares() built, so its started intents can be
		// inspected through it.
		MyBaskActivity act = (MyBaskActivity) list.getContext();
		assertEquals(3, list.getAdapter().getCount());
		share(list, "话费到账了，太幸运了", "审核通过");
		int waiting = share(list, "鼠标很好用", "等待审核");
		int approved = share(list, "电饭煲收到啦", "审核通过");

		list.performItemClick(null, waiting, 0);
		// A waiting share starts no activity, so the next started activity is null.
		assertNull(shadowOf(act).getNextStartedActivity());
		list.performItemClick(null, approved, 0);
		Intent details = shadowOf(act).getNextStartedActivity();
		assertEquals(BaskDetails.class.getName(), details.getComponent().getClassName());
		// postID travels as a string extra, so "2" is compared as text.
		assertEquals("2", details.getStringExtra("postID"));
		BaskDetails bask = Robolectric.buildActivity(BaskDetails.class, details).setup().get();
		TextView title = bask.findViewById(R.id.bd_title);
		Host.waitFor(() -> "电饭煲收到啦".contentEquals(title.getText()));
	}

	@Test
	public void aFailedListIsTold() {
		// Status 0 is the dropped-connection case, as RechargeMoneyTest's loop also uses it.
		ShopServer.fail("/api/my/getMyShareList.action", 0);
		Robolectric.buildActivity(MyBaskActivity.class).setup();
		GoToBaskActivityTest.told("请检查网络后重试!");
	}
}

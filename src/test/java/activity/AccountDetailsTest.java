package activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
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

/** The account details show the recharge records, and the consumption records on their tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailsTest {

	@Before
	public void seed() {
		ShopServer.start();
		ShopServer.reset();
		Host.login();
	}

	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			s.append(((TextView) v.findViewById(R.id.ad_type_item)).getText()).append(' ')
					.append(((TextView) v.findViewById(R.id.ad_money_item)).getText()).append(';');
		}
		return s.toString();
	}

	@Test
	public void rechargeAndConsumptionOnTheirTabs() {
		AccountDetails act = Robolectric.buildActivity(AccountDetails.class).setup().get();
		ListView list = act.findViewById(R.id.account_listview);
		Host.waitFor(() -> list.getAdapter() != null);
		assertEquals("连连支付充值 ￥50.00;连连支付充值 ￥200.00;连连支付充值 ￥100.00;", rows(list));

		ListAdapter recharge = list.getAdapter();
		act.findViewById(R.id.account_consume).performClick();
		Host.waitFor(() -> list.getAdapter() != recharge);
		assertEquals(View.VISIBLE, act.findViewById(R.id.account_view_consume).getVisibility());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.account_view_recharge).getVisibility());
		assertEquals("余额支付 ￥199.00;福分支付 ￥10.00;余额支付 ￥39.00;", rows(list));
	}
}

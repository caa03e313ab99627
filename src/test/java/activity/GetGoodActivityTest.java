package activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import adapter.GetGoodAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import application.MyApplication;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;
import support.Host;
import vo.GetGoodsBean;

/** Won goods, each order with its state button; address, receipt and share from there. */
@RunWith(RobolectricTestRunner.class)
public class GetGoodActivityTest {

	@Before
	public void seed() {
		ShopServer.start();
		ShopServer.reset();
		Host.login();
	}

	static ListView orders() {
		GetGoodActivity act = Robolectric.buildActivity(GetGoodActivity.class).setup().get();
		ListView list = act.findViewById(R.id.getgoods_listview);
		Host.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The rows of the orders whose state1 or visible state2 reads text (built as the list builds them). */
	static List<View> rows(ListView list, String text) {
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (text.equals(state(v, 1)) || v.findViewById(R.id.mine_get_state2).getVisibility() == View.VISIBLE && text.equals(state(v, 2)))
				rows.add(v);
		}
		return rows;
	}

	static View row(ListView list, String text) {
		List<View> rows = rows(list, text);
		assertEquals(text, 1, rows.size());
		return rows.get(0);
	}

	static String state(View row, int n) {
		return ((TextView) row.findViewById(n == 1 ? R.id.mine_get_state1 : R.id.mine_get_state2)).getText().toString();
	}

	@Test
	public void wonGoodsMoveOnFromTheirStateButtons() {
		ShowActivity show = Host.start();
		show.findViewById(R.id.act_home_item5).performClick();
		Host.waitFor(() -> show.findViewById(R.id.mine_getgoods) != null);
		show.findViewById(R.id.mine_getgoods).performClick();
		Intent open = shadowOf(show).getNextStartedActivity();
		assertEquals(GetGoodActivity.class.getName(), open.getComponent().getClassName());
		ListView list = orders();
		assertEquals(8, list.getAdapter().getCount());
		for (String s : new String[] { "提交收货地址", "正在备货", "确认收货", "交易完成", "去晒单", "等待审核", "审核未通过", "已晒单" })
			row(list, s);

		// 去晒单 → GoToBaskActivity of that order's period
		GetGoodActivity act = (GetGoodActivity) list.getContext();
		row(list, "去晒单").findViewById(R.id.mine_get_state2).performClick();
		Intent bask = shadowOf(act).getNextStartedActivity();
		assertEquals(GoToBaskActivity.class.getName(), bask.getComponent().getClassName());
		assertEquals(5018, bask.getIntExtra("codeId", 0));

		// 提交收货地址 → ManageArea in submit mode → 提交: the shop prepares the goods
		row(list, "提交收货地址").findViewById(R.id.mine_get_state1).performClick();
		Intent submit = shadowOf(act).getNextStartedActivity();
		assertEquals(ManageArea.class.getName(), submit.getComponent().getClassName());
		assertEquals(30011, MyApplication.getApp().getDateObject("orderNo"));
		ManageArea manage = Robolectric.buildActivity(ManageArea.class, submit).setup().get();
		ListView areas = manage.findViewById(R.id.manage_listview);
		Host.waitFor(() -> areas.getAdapter() != null);
		View button = manage.findViewById(R.id.manage_submit);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Host.waitFor(manage::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		list = orders();
		assertEquals(2, rows(list, "正在备货").size());
		assertEquals(0, rows(list, "提交收货地址").size());

		// 确认收货 → received; the same button again → 您已经收货了
		act = (GetGoodActivity) list.getContext();
		View receipt = row(list, "确认收货").findViewById(R.id.mine_get_state1);
		ShopServer.fail("/api/my/confimShip.action", 0); // no answer: a toast, no crash
		receipt.performClick();
		Host.waitFor(() -> "请检查网络后重试!".equals(ShadowToast.getTextOfLatestToast()));
		ShopServer.reset();
		receipt.performClick();
		GetGoodActivity first = act;
		Host.waitFor(first::isFinishing);
		assertEquals("收货成功", ShadowToast.getTextOfLatestToast());
		assertEquals(GetGoodActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		receipt.performClick();
		Host.waitFor(() -> "您已经收货了".equals(ShadowToast.getTextOfLatestToast()));
		list = orders();
		assertEquals(0, rows(list, "确认收货").size());
		assertEquals(2, rows(list, "去晒单").size());

	}

	/** A recycled row takes the buttons of its new order's state: clickable only where the state offers an action. */
	@Test
	public void recycledRowsFollowTheOrderState() {
		GetGoodActivity act = Robolectric.buildActivity(GetGoodActivity.class).setup().get();
		List<GetGoodsBean> beans = new Gson().fromJson("[{orderState:1,orderNo:1},{orderState:2},{orderState:4,isPostSingle:-1,codeID:7}"
				+ ",{orderState:4,isPostSingle:2},{orderState:10,isPostSingle:2},{orderState:3},{orderState:4,isPostSingle:1,codeID:8}"
				+ ",{orderState:4,isPostSingle:0}]", new TypeToken<List<GetGoodsBean>>() {
				}.getType());
		GetGoodAdapter adapter = new GetGoodAdapter(act, beans);
		String[] texts = { "提交收货地址", "正在备货", "已收货 去晒单", "已收货 已晒单", "交易完成", "确认收货", "已收货 审核未通过", "已收货 等待审核" };
		boolean[][] clickable = { { true, false }, { false, false }, { false, true }, { false, false }, { false, false }, { true, false },
				{ false, true }, { false, false } };
		View v = null;
		for (int i = 0; i < beans.size(); i++) {
			v = adapter.getView(i, v, null);
			View s1 = v.findViewById(R.id.mine_get_state1), s2 = v.findViewById(R.id.mine_get_state2);
			boolean shown = s2.getVisibility() == View.VISIBLE;
			assertEquals(texts[i], texts[i], state(v, 1) + (shown ? " " + state(v, 2) : ""));
			assertEquals(texts[i], clickable[i][0], s1.isClickable());
			assertEquals(texts[i], clickable[i][1], shown && s2.isClickable());
			if (clickable[i][1]) {
				s2.performClick();
				assertEquals(beans.get(i).getCodeID(), shadowOf(act).getNextStartedActivity().getIntExtra("codeId", 0));
			}
		}
	}

	/** The adapter's own reload closes its progress dialog when the list fails or the login is stale. */
	@Test
	public void adapterReloadClosesItsDialog() {
		GetGoodActivity act = Robolectric.buildActivity(GetGoodActivity.class).setup().get();
		GetGoodAdapter adapter = new GetGoodAdapter(act, new ArrayList<>());
		ShopServer.fail("/api/my/getMyOrderList.action", 0);
		adapter.getGoods();
		Dialog failed = ShadowDialog.getLatestDialog();
		Host.waitFor(() -> !failed.isShowing());
		assertEquals("请检查网络后重试!", ShadowToast.getTextOfLatestToast());
		ShopServer.reset();
		act.getSharedPreferences("COOKIE", GetGoodActivity.MODE_PRIVATE).edit().putString("cookie", "JSESSIONID=GONE").commit();
		adapter.getGoods();
		Dialog stale = ShadowDialog.getLatestDialog();
		Host.waitFor(() -> !stale.isShowing());
		assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Tests the address list and the add form: adding an address through the area wheels, making it
 * the default, and deleting a non-default address while the default refuses deletion. A submit
 * mode sends the current default. Rows are found by consignee name among the list's laid-out
 * children, and each row's checkbox text shows whether it is the default. Changes go through
 * ShopServer, so each result is waited for.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import application.MyApplication;

import com.example.lxy.yiyuangou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;
import support.Host;
import widget.area.WheelView;

/** The addresses: add one on the wheels, set it as default, delete a non-default one, not the default. */
@RunWith(RobolectricTestRunner.class)
public class ManageAreaTest {

	@Before
	public void seed() {
		ShopServer.start();
		ShopServer.reset();
		Host.login();
	}

	static ListView addresses(Intent intent) {
		ManageArea manage = Robolectric.buildActivity(ManageArea.class, intent).setup().get();
		ListView list = manage.findViewById(R.id.manage_listview);
		// Waiting until every adapter item has a child view lets row find any address; the list is
		// short enough to lay out in full.
		Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		return list;
	}

	/** The shown row of the address whose consignee is name. */
	static View row(ListView list, String name) {
		// Only laid-out children are searched; a name not among them fails the test with an
		// AssertionError.
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(text(list.getChildAt(i), R.id.manage_item_name)))
				return list.getChildAt(i);
		throw new AssertionError("no row " + name);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static CheckBox mark(ListView list, String name) {
		return row(list, name).findViewById(R.id.manage_item_istrue);
	}

	/** Taps the lower third of a wheel, as a user picks the item under the current one. */
	static String tapNext(WheelView wheel) {
		long t = SystemClock.uptimeMillis();
		// The tap lands at five sixths of the wheel's height, in its lower third, where the item
		// below the current one is drawn.
		float y = wheel.getHeight() * 5 / 6f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Down and up at the same point 50 ms apart make a tap, not a drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		// After the tap the wheel shows the picked item in its second child, which is read as the
		// choice.
		return ((TextView) wheel.getChildAt(1)).getText().toString();
	}

	@Test
	public void addSetDefaultAndDelete() {
		ListView list = addresses(new Intent(MyApplication.getApp(), ManageArea.class));
		ManageArea manage = (ManageArea) list.getContext();
		// Without the "flage" extra the submit button stays hidden.
		assertEquals(View.GONE, manage.findViewById(R.id.manage_submit).getVisibility());
		assertEquals(2, list.getChildCount());
		assertEquals("默认地址", mark(list, "张三").getText().toString());
		assertEquals("设为默认地址", mark(list, "李四").getText().toString());

		manage.findViewById(R.id.manage_add).performClick();
		// The add button closes the list and starts the form; the saved form later starts a fresh
		// list.
		assertTrue(manage.isFinishing());
		AddArea add = Robolectric.buildActivity(AddArea.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.addarea_consignee)).setText("王小二");
		((EditText) add.findViewById(R.id.addarea_phone)).setText("13800138002");
		add.findViewById(R.id.addarea_save).performClick();
		// Consignee and phone alone are not enough; the area and street address are needed too.
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals("浙江省", tapNext(add.findViewById(R.id.addarea_province)));
		// Moving the province resets the city wheel to that province's first city.
		assertEquals("杭州市", ((TextView) ((WheelView) add.findViewById(R.id.addarea_city)).getChildAt(1)).getText());
		assertEquals("宁波市", tapNext(add.findViewById(R.id.addarea_city)));
		assertEquals("江北区", tapNext(add.findViewById(R.id.addarea_district)));
		((EditText) add.findViewById(R.id.addarea_address)).setText("中山路8号");
		ShopServer.fail("/api/my/addAddress.action", 0); // not saved: told, the form stays
		add.findViewById(R.id.addarea_save).performClick();
		Host.waitFor(() -> "请检查网络后重试!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		ShopServer.reset();
		add.findViewById(R.id.addarea_save).performClick();
		Host.waitFor(add::isFinishing);

		// The intent the form started after saving opens a new list with the added address.
		list = addresses(shadowOf(add).getNextStartedActivity());
		assertEquals(3, list.getChildCount());
		// The area is shown as province, city, district and street address joined by single
		// spaces.
		assertEquals("浙江省 宁波市 江北区 中山路8号", text(row(list, "王小二"), R.id.manage_item_area));
		assertEquals("设为默认地址", mark(list, "王小二").getText().toString());

		mark(list, "王小二").performClick();
		// A second reference is kept for the waits because list is reassigned above and so cannot
		// be used inside a lambda.
		ListView shown = list;
		Host.waitFor(() -> "默认地址".equals(mark(shown, "王小二").getText().toString()));
		assertEquals("设为默认地址", mark(list, "张三").getText().toString());
		// Only one address is the default at a time: setting a new one unchecks the old.
		assertFalse(mark(list, "张三").isChecked());

		row(list, "李四").findViewById(R.id.manage_item_delete).performClick();
		Host.waitFor(() -> shown.getChildCount() == 2);
		row(list, "王小二").findViewById(R.id.manage_item_delete).performClick();
		// The default address cannot be deleted; the toast says so and the count stays 2.
		Host.waitFor(() -> "默认地址不能被删除！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list.getAdapter().getCount());
	}

	/** 提交 sends the address that is the default now, also after the default changed on this screen. */
	@Test
	public void submitTakesTheCurrentDefault() {
		// The submit mode reads order number 30011 from the application, so it is set before the
		// list opens.
		MyApplication.getApp().setDateObject("orderNo", 30011);
		ListView list = addresses(new Intent(MyApplication.getApp(), ManageArea.class).putExtra("flage", "submit"));
		ManageArea manage = (ManageArea) list.getContext();
		mark(list, "李四").performClick();
		Host.waitFor(() -> mark(list, "李四").isChecked() && !mark(list, "张三").isChecked());
		// 张三 can be deleted once it is no longer the default, leaving only 李四.
		row(list, "张三").findViewById(R.id.manage_item_delete).performClick();
		Host.waitFor(() -> list.getChildCount() == 1);
		manage.findViewById(R.id.manage_submit).performClick();
		Host.waitFor(manage::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedListIsTold() {
		// The list is opened with no extras and only the network toast is expected.
		ShopServer.fail("/api/my/getAddressList.action", 0);
		Robolectric.buildActivity(ManageArea.class).setup();
		Host.waitFor(() -> "请检查网络后重试!".equals(ShadowToast.getTextOfLatestToast()));
	}
}

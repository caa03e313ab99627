/*
 * Tests logging in from the Mine tab and what the app keeps afterwards. After a login it stores
 * the session cookie in shared preferences and the user object through SPSavaObject. The Mine tab
 * reads these back on a later start. Each failure is set on ShopServer and must show the network
 * toast while the login screen stays open.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import application.MyApplication;

import com.example.lxy.yiyuangou.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fragment.MineFragmentTest;
import shop.ShopServer;
import support.Host;
import utils.GetCookies;
import utils.SPSavaObject;
import vo.UserInfoBean;

/** Login from the Mine tab keeps the session and the user; the Mine tab shows the user, also after a new start. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Sets both fields and taps login; idling the main looper runs what the tap posted, though
	 * server replies may still need waiting for.
	 */
	static void fill(LoginActivity login, String phone, String pw) {
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_pw)).setText(pw);
		login.findViewById(R.id.login_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginFromTheMineTabShowsTheUser() throws Exception {
		ActivityController<ShowActivity> c = MineFragmentTest.mineTab();
		ShowActivity show = c.get();
		show.findViewById(R.id.mine_login).performClick();
		Intent intent = shadowOf(show).getNextStartedActivity();
		MineFragmentTest.away(c, () -> {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
			fill(login, "13800138000", "");
			// An empty password is refused at once, with no wait and no request.
			assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
			fill(login, "", "123456");
			assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
			fill(login, "13800138000", "654321");
			Host.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
			// A wrong password is told and the screen stays open for a retry.
			assertFalse(login.isFinishing());
			fill(login, "13800138000", "123456");
			Host.waitFor(login::isFinishing);
		});
		// The session cookie is stored as JSESSIONID followed by upper-case hex digits, in a
		// preferences file named COOKIE.
		assertTrue(GetCookies.getPreference(show, "cookie").matches("JSESSIONID=[0-9A-F]+"));
		assertTrue(new File(show.getApplicationInfo().dataDir + "/shared_prefs", "COOKIE.xml").exists());
		assertEquals("13800138000", ((UserInfoBean) SPSavaObject.readOAuth(show, "UserInfo")).getPhone());
		assertTrue(MineFragmentTest.loggedIn(show));
		assertEquals("13800138000", ((TextView) show.findViewById(R.id.mine_phone)).getText().toString());

		// the app starts again: the saved login is read back
		MyApplication.getApp().setDateObject("UserInfo", null);
		ShowActivity again = MineFragmentTest.mineTab().get();
		assertTrue(MineFragmentTest.loggedIn(again));
		assertEquals("￥500.0", ((TextView) again.findViewById(R.id.mine_yu_e)).getText().toString());

		// the user can't be fetched after the login: a toast, the login screen stays, the saved user stays
		ShopServer.fail("/api/login/userInfo2.action", 500);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, "13900139000", "654321");
		Host.waitFor(() -> "请检查网络后重试!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// The failed login must not overwrite the user saved by the earlier login.
		assertEquals("13800138000", ((UserInfoBean) SPSavaObject.readOAuth(show, "UserInfo")).getPhone());

		// the login itself fails, dropped or with an error page: told, the screen stays
		for (int status : new int[] { 0, 500 }) {
			ShopServer.fail("/api/login/checkLogin.action", status);
			// The toast is reset each time so the wait cannot match the toast from the run before.
			ShadowToast.reset();
			fill(login, "13900139000", "654321");
			Host.waitFor(() -> "请检查网络后重试!".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(login.isFinishing());
		}
		ShopServer.reset();
	}
}

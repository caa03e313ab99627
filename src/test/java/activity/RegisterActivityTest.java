/*
 * Covers RegisterActivity's three steps: the phone with an optional referrer, the SMS code read
 * back through ShopServer.lastSms, and the password pair. The helpers type, click, shown and toast
 * are also used by other tests. click idles the main looper after clicking, and toast waits for a
 * text and then clears toasts. registerThenLogIn stops LoginActivity while registering, then
 * resumes it to find the phone and password filled in, and logs in to get a JSESSIONID cookie. The
 * other tests check the input rules, failed endpoints, and the resend after the countdown.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.example.lxy.yiyuangou.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;
import support.Host;
import utils.GetCookies;

/** A new phone is registered with the SMS code, then logs in; a taken phone, an unknown referrer, a wrong code are refused. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private static final String PHONE = "13500135000";

	@Before
	public void seed() {
		ShopServer.start();
		ShopServer.reset();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs the work the click posted before the caller checks any result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void toast(String text) {
		Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing after a match lets the next toast() call wait for a fresh toast, even one with
		// the same text.
		ShadowToast.reset();
	}

	/** The register screen as the login screen opens it. */
	static RegisterActivity open(Activity login) {
		click(login, R.id.login_register);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	/** Phone (and referrer) → the SMS code → the password step. */
	static void toPasswords(RegisterActivity reg, String referrer, boolean wrongCodeFirst) {
		type(reg, R.id.register_phone, PHONE);
		type(reg, R.id.register_choose, referrer);
		click(reg, R.id.register_next);
		Host.waitFor(() -> shown(reg, R.id.ll_verify));
		// The code is read from the server's SMS record for this phone.
		String code = ShopServer.lastSms(PHONE);
		if (wrongCodeFirst) {
			// Appending 0 makes the code one digit longer, so it can never equal the real code.
			type(reg, R.id.verify_num, code + "0");
			click(reg, R.id.verify_next);
			toast("验证码错误!");
		}
		type(reg, R.id.verify_num, code);
		click(reg, R.id.verify_next);
		Host.waitFor(() -> shown(reg, R.id.ll_success));
	}

	@Test
	public void registerThenLogIn() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		RegisterActivity reg = open(login);
		// Login is paused and stopped while the register screen is on top, so the later restart
		// and resume run its return path.
		c.pause().stop();
		// The test expects this phone to be registered already.
		type(reg, R.id.register_phone, "13800138000");
		click(reg, R.id.register_next);
		toast("该手机号已被注册!");
		type(reg, R.id.register_phone, PHONE);
		type(reg, R.id.register_choose, "13111111111");
		click(reg, R.id.register_next);
		toast("推荐码不存在!");
		// 13900139000 is accepted as a referrer, and a wrong code is tried before the right one.
		toPasswords(reg, "13900139000", true);
		type(reg, R.id.register_pw, "abc123");
		type(reg, R.id.register_spw, "abc123");
		click(reg, R.id.register_success);
		Host.waitFor(reg::isFinishing);
		c.restart().resume();
		// Back on the login screen, the fields hold what was just registered.
		assertEquals(PHONE, ((EditText) login.findViewById(R.id.login_phone)).getText().toString());
		assertEquals("abc123", ((EditText) login.findViewById(R.id.login_pw)).getText().toString());
		click(login, R.id.login_btn);
		Host.waitFor(login::isFinishing);
		assertTrue(GetCookies.getPreference(login, "cookie").startsWith("JSESSIONID="));
	}

	@Test
	public void phoneLengthAndPasswordMatchAreChecked() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Ten digits are refused locally: no verify step is shown and no SMS is recorded.
		type(reg, R.id.register_phone, "1350013500");
		click(reg, R.id.register_next);
		assertEquals("请重新输入手机号!", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(reg, R.id.ll_verify));
		assertNull(ShopServer.lastSms("1350013500"));

		// two different passwords: nothing is sent, the account is not made
		toPasswords(reg, "", false);
		type(reg, R.id.register_pw, "abc123");
		type(reg, R.id.register_spw, "abc124");
		click(reg, R.id.register_success);
		assertFalse(reg.isFinishing());
		assertTrue(shown(reg, R.id.ll_success));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Logging in with the intended password proves no account was made.
		LoginActivityTest.fill(login, PHONE, "abc123");
		toast("用户名或密码错误");
	}

	@Test
	public void failedRequestsAreToldAndResendSendsANewCode() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		ShopServer.fail("/api/register/checkPhone.action", 0);
		type(reg, R.id.register_phone, PHONE);
		click(reg, R.id.register_next);
		toast("请检查网络后重试!");
		assertFalse(shown(reg, R.id.ll_verify));
		ShopServer.reset();
		type(reg, R.id.register_phone, PHONE);
		click(reg, R.id.register_next);
		Host.waitFor(() -> shown(reg, R.id.ll_verify));
		// 重新发送 after the countdown sends a new code
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		// The wait below relies on this reset leaving no code recorded for the phone, so it only
		// passes once the resend records one.
		ShopServer.reset();
		click(reg, R.id.verify_agin);
		Host.waitFor(() -> ShopServer.lastSms(PHONE) != null);
		type(reg, R.id.verify_num, ShopServer.lastSms(PHONE));
		click(reg, R.id.verify_next);
		Host.waitFor(() -> shown(reg, R.id.ll_success));
		ShopServer.fail("/api/register/checkPwd.action", 0);
		type(reg, R.id.register_pw, "abc123");
		type(reg, R.id.register_spw, "abc123");
		click(reg, R.id.register_success);
		toast("请检查网络后重试!");
		assertFalse(reg.isFinishing());
		// Any dialog the failed request showed must be dismissed afterwards.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

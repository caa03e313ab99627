package activity;

import static activity.RegisterActivityTest.click;
import static activity.RegisterActivityTest.shown;
import static activity.RegisterActivityTest.toast;
import static activity.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.lxy.yiyuangou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;
import support.Host;
import utils.GetCookies;

/** A new password through the SMS code, then a login with it; an unknown phone and a wrong code are refused. */
@RunWith(RobolectricTestRunner.class)
public class FindPassWordTest {
	private static final String PHONE = "13700137000";

	@Before
	public void seed() {
		ShopServer.start();
		ShopServer.reset();
	}

	private static FindPassWord open() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_findpw);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(FindPassWord.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FindPassWord.class, intent).setup().get();
	}

	@Test
	public void newPasswordThenLogIn() {
		FindPassWord find = open();
		type(find, R.id.find_phone, "13111111111");
		click(find, R.id.find_next);
		toast("该手机尚未注册");
		type(find, R.id.find_phone, PHONE);
		click(find, R.id.find_next);
		Host.waitFor(() -> shown(find, R.id.ll_findverify));
		String code = ShopServer.lastSms(PHONE);
		type(find, R.id.findverify_num, code + "0");
		click(find, R.id.findverify_next);
		toast("验证码不正确");
		type(find, R.id.findverify_num, code);
		click(find, R.id.findverify_next);
		Host.waitFor(() -> shown(find, R.id.ll_findsuccess));
		type(find, R.id.find_pw, "222222");
		type(find, R.id.find_spw, "222222");
		click(find, R.id.find_success);
		Host.waitFor(find::isFinishing);
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginActivityTest.fill(login, PHONE, "111111");
		toast("用户名或密码错误");
		LoginActivityTest.fill(login, PHONE, "222222");
		Host.waitFor(login::isFinishing);
		assertTrue(GetCookies.getPreference(login, "cookie").startsWith("JSESSIONID="));
	}

	@Test
	public void phoneLengthAndPasswordMatchAreChecked() {
		FindPassWord find = open();
		type(find, R.id.find_phone, "137001370000");
		click(find, R.id.find_next);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(find, R.id.ll_findverify));
		ShopServer.fail("/api/register/backPwd.action", 500); // an error page: told, the step stays
		type(find, R.id.find_phone, PHONE);
		click(find, R.id.find_next);
		toast("请检查网络后重试!");
		assertFalse(shown(find, R.id.ll_findverify));
		ShopServer.reset();

		type(find, R.id.find_phone, PHONE);
		click(find, R.id.find_next);
		Host.waitFor(() -> shown(find, R.id.ll_findverify));
		type(find, R.id.findverify_num, ShopServer.lastSms(PHONE));
		click(find, R.id.findverify_next);
		Host.waitFor(() -> shown(find, R.id.ll_findsuccess));
		type(find, R.id.find_pw, "222222");
		type(find, R.id.find_spw, "222223");
		click(find, R.id.find_success);
		assertEquals("请重新输入", ShadowToast.getTextOfLatestToast());
		type(find, R.id.find_pw, "");
		type(find, R.id.find_spw, "");
		click(find, R.id.find_success);
		assertEquals("请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(find.isFinishing());
		Host.login(PHONE, "111111");
	}
}

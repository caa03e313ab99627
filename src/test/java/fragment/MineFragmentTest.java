/*
 * Tests the Mine tab logged out and logged in. `mineTab` starts the app and opens the tab with a
 * controller, so `away` can stop the screen, run an action such as a login, and restart it the way
 * returning from another screen would. `press` clicks a dialog button and idles the looper,
 * because the click arrives through it. The tests cover entries gated behind login, nickname and
 * avatar changes through the camera, gallery and crop screens, logout and a second user's login,
 * and a session the shop no longer knows.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import activity.AccountDetails;
import activity.GetGoodActivity;
import activity.LoginActivity;
import activity.ManageArea;
import activity.MyBaskActivity;
import activity.MyBuyLog;
import activity.Protocol;
import activity.RechargeMoney;
import activity.ShowActivity;
import application.MyApplication;

import com.example.lxy.yiyuangou.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;
import support.Host;
import utils.GetCookies;
import utils.SPSavaObject;
import utils.UserLoginRequest;
import vo.UserInfoBean;

/** The Mine tab logged out and logged in: entries, nickname, avatar, logout, and a stale login. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

	/** The app started as the program does, with the Mine tab open; the controller lets a test stop and restart it. */
	public static ActivityController<ShowActivity> mineTab() {
		Host.start();
		// A second `ShowActivity` is built here, so the caller holds a controller for the instance
		// it tests.
		ActivityController<ShowActivity> c = Robolectric.buildActivity(ShowActivity.class).setup();
		c.get().findViewById(R.id.act_home_item5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clears whatever the start queued, so tests only see the screens their own clicks open.
		shadowOf(c.get()).clearNextStartedActivities();
		return c;
	}

	/** Another screen covers the main one while the action runs, as when a screen is opened from it. */
	public static void away(ActivityController<ShowActivity> c, Runnable action) {
		c.pause().stop();
		action.run();
		// The restart and resume let the tab redraw from the new state, and idling lets that
		// redraw finish.
		c.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static boolean loggedIn(Activity show) {
		// Logged in means the logged-in panel is shown and the login panel is gone; either one
		// alone does not count.
		return show.findViewById(R.id.mine_logined).getVisibility() == View.VISIBLE
				&& show.findViewById(R.id.mine_logining).getVisibility() == View.GONE;
	}

	/** Clicks a button of the latest dialog (its click arrives through the main looper). */
	public static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Before
	public void seed() {
		ShopServer.start();
		ShopServer.reset();
	}

	@Test
	public void entriesAskForLoginThenOpenTheirScreens() {
		ActivityController<ShowActivity> c = mineTab();
		ShowActivity show = c.get();
		assertFalse(loggedIn(show));
		int[] entries = { R.id.mine_pay, R.id.mine_buy, R.id.mine_getgoods, R.id.mine_address, R.id.mine_account,
				R.id.mine_mybask, R.id.show_out };
		for (int id : entries) {
			ShadowToast.reset();
			show.findViewById(id).performClick();
			// Each entry, logout included, only shows the login toast and opens nothing.
			assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(show).getNextStartedActivity());
		}
		// The login and phone entries work without a login.
		show.findViewById(R.id.mine_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
		show.findViewById(R.id.mine_tophone).performClick();
		Intent call = shadowOf(show).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// The login happens while the screen is stopped; the resume shows the new state.
		away(c, Host::login);
		assertTrue(loggedIn(show));
		assertEquals("13800138000", text(show, R.id.mine_phone));
		assertEquals("云购小将", text(show, R.id.mine_jibie));
		assertEquals("福分：20000", text(show, R.id.mine_fufen));
		assertEquals("经验值：1250", text(show, R.id.mine_jingyan));
		assertEquals("￥500.0", text(show, R.id.mine_yu_e));
		Class<?>[] screens = { RechargeMoney.class, MyBuyLog.class, GetGoodActivity.class, ManageArea.class,
				AccountDetails.class, MyBaskActivity.class, Protocol.class };
		int[] ids = { R.id.mine_pay, R.id.mine_buy, R.id.mine_getgoods, R.id.mine_address, R.id.mine_account,
				R.id.mine_mybask, R.id.mine_protocol };
		for (int i = 0; i < ids.length; i++) {
			show.findViewById(ids[i]).performClick();
			Intent next = shadowOf(show).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The recharge screen receives the current balance as an extra.
			if (i == 0)
				assertEquals(500.0, next.getDoubleExtra("balance", 0), 0);
		}
	}

	@Test
	public void nicknameAndAvatarChangeWhatIsShown() throws Exception {
		Host.login();
		ShowActivity show = mineTab().get();
		assertTrue(loggedIn(show));

		show.findViewById(R.id.mine_phone).performClick();
		// Confirming with an empty name is refused with a toast.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		show.findViewById(R.id.mine_phone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.mine_edt_name)).setText("小明");
		press(DialogInterface.BUTTON_NEGATIVE);
		Host.waitFor(() -> "小明".equals(text(show, R.id.mine_phone)));
		// The new nickname is also stored in the saved user's phone field, so it survives a
		// restart.
		assertEquals("小明", ((UserInfoBean) SPSavaObject.readOAuth(show, "UserInfo")).getPhone());

		// the camera writes its picture where the app asked, then the crop screen takes it
		show.findViewById(R.id.mine_head).performClick();
		// The positive button takes a photo and the negative button opens the gallery.
		press(DialogInterface.BUTTON_POSITIVE);
		IntentForResult camera = shadowOf(show).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera returns no data; the photo is found at the `EXTRA_OUTPUT` location, which the
		// crop screen then receives.
		shadowOf(show).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(show).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());

		// the gallery hands back a picture, the crop screen the cut face; it is uploaded and shown
		show.findViewById(R.id.mine_head).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		IntentForResult pick = shadowOf(show).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(show).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(show).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		Bitmap face = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		face.eraseColor(0xff3366cc);
		// The crop screen hands back a 300×300 bitmap in its "data" extra, which the app uploads.
		shadowOf(show).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", face));
		Host.waitFor(() -> ((UserInfoBean) MyApplication.getApp().getDateObject("UserInfo")).getFaceImg().contains("/img/face1001_"));
		String url = ((UserInfoBean) MyApplication.getApp().getDateObject("UserInfo")).getFaceImg();
		assertEquals(url, ((UserInfoBean) SPSavaObject.readOAuth(show, "UserInfo")).getFaceImg());
		// The cached user, the saved user and the shop's user info must all carry the same new
		// face URL.
		assertTrue(UserLoginRequest.getString(show, "http://www.shop.example/api/login/userInfo2.action").contains(url));

		// the face can't be written, then the shop answers an error page: each is told
		File blocked = new File(Environment.getExternalStorageDirectory(), "srcs/usericon.jpg/x");
		blocked.getParentFile().delete();
		// Turning the face file's path into a directory makes writing the cropped face fail.
		blocked.mkdirs();
		newFace(show, picked, face);
		assertEquals("更改失败", ShadowToast.getTextOfLatestToast());
		blocked.delete();
		ShopServer.fail("/api/my/updateFace.action", 500);
		newFace(show, picked, face);
		Host.waitFor(() -> "请检查网络后重试!".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks a picture from the gallery; the crop screen hands back this face. */
	private static void newFace(ShowActivity show, Uri picked, Bitmap face) {
		show.findViewById(R.id.mine_head).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		// The first result answers the gallery with the picture and the second answers the crop
		// screen with the face.
		shadowOf(show).receiveResult(shadowOf(show).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(show).receiveResult(shadowOf(show).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", face));
	}

	@Test
	public void logoutReturnsToTheLoggedOutPanel() {
		Host.login();
		ActivityController<ShowActivity> c = mineTab();
		ShowActivity show = c.get();
		assertTrue(loggedIn(show));
		show.findViewById(R.id.show_out).performClick();
		// The positive button confirms the logout.
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(loggedIn(show));
		assertNull(MyApplication.getApp().getDateObject("UserInfo"));
		assertFalse(new File(show.getApplicationInfo().dataDir + "/shared_prefs", "COOKIE.xml").exists());
		assertEquals("", GetCookies.getPreference(show, "cookie")); // not the old one still held in memory
		away(c, () -> {
		});
		assertFalse(loggedIn(show));
		// A freshly started tab also shows the logged-out panel.
		assertFalse(loggedIn(mineTab().get()));

		// another user logs in after the logout: the new session replaces the old one
		away(c, () -> Host.login("13900139000", "654321"));
		assertTrue(loggedIn(show));
		// This user's nickname is shown in place of the phone number.
		assertEquals("幸运星", text(show, R.id.mine_phone));
		assertTrue(loggedIn(mineTab().get()));
	}

	@Test
	public void aStaleLoginIsDroppedWhenTheShopRefusesIt() {
		Host.login();
		ActivityController<ShowActivity> c = mineTab();
		ShowActivity show = c.get();
		// Overwrites the session with one the shop does not know before the buy log asks for its
		// data.
		show.getSharedPreferences("COOKIE", Activity.MODE_PRIVATE).edit().putString("cookie", "JSESSIONID=GONE").commit();
		show.findViewById(R.id.mine_buy).performClick();
		Intent log = shadowOf(show).getNextStartedActivity();
		away(c, () -> {
			MyBuyLog buy = Robolectric.buildActivity(MyBuyLog.class, log).setup().get();
			// The buy log learns from the shop that the session is gone, tells the user, and
			// clears the cached user, the saved user and the cookie.
			Host.waitFor(() -> "请登陆".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(MyApplication.getApp().getDateObject("UserInfo"));
			assertFalse(new File(buy.getApplicationInfo().dataDir + "/shared_prefs", "UserInfo.xml").exists());
			assertEquals("", GetCookies.getPreference(buy, "cookie")); // not the old one still held in memory
		});
		// Back on the main screen, the tab shows the logged-out panel.
		assertFalse(loggedIn(show));
	}
}

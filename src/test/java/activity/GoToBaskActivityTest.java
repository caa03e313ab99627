/*
 * Tests the screen for sharing a received order, driving it as a user would through Robolectric
 * against the local ShopServer. Each picture slot opens a dialog whose two buttons start the
 * gallery or the camera for a result. The test feeds a picture back and waits for the next slot to
 * appear. It then reads the saved post back from the shop with UserLoginRequest and checks the
 * result through the shares and orders screens of MyBaskActivityTest and GetGoodActivityTest.
 * Failures are set per endpoint on ShopServer and must be cleared with reset before the next
 * request is expected to pass.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import application.MyApplication;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import shop.ShopServer;
import support.Host;
import utils.UserLoginRequest;

/** Post a share of a received order: pictures from the gallery and the camera, title and text. */
@RunWith(RobolectricTestRunner.class)
public class GoToBaskActivityTest {

	@Before
	public void seed() {
		// The server is started, then reset, then a user is logged in, so each test begins from
		// the seeded shop data with a session, which posting a share needs.
		ShopServer.start();
		ShopServer.reset();
		Host.login();
	}

	/** Taps a picture slot, picks the source in the dialog and hands back a picture as the host's app would. */
	static void picture(GoToBaskActivity act, int slot, int button, String action) {
		// The default result puts a 120x80 bitmap under the "data" extra, the form the camera
		// intent uses for a thumbnail; the gallery path in the first test is fed the same extra.
		picture(act, slot, button, action, new Intent().putExtra("data", Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888)));
	}

	static void picture(GoToBaskActivity act, int slot, int button, String action, Intent result) {
		act.findViewById(slot).performClick();
		// The slot click shows an AlertDialog; the latest one is the source chooser this click
		// just opened.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// Idling the main looper lets the button's handler run, so the activity has started its
		// picking intent before it is read below.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult asked = shadowOf(act).getNextStartedActivityForResult();
		// This ties the button to the source: BUTTON_NEGATIVE must start ACTION_GET_CONTENT and
		// BUTTON_POSITIVE must start ACTION_IMAGE_CAPTURE, as the tests pass them.
		assertEquals(action, asked.intent.getAction());
		// receiveResult delivers RESULT_OK with the given intent to the activity's
		// onActivityResult, as if the picking app had returned.
		shadowOf(act).receiveResult(asked.intent, Activity.RESULT_OK, result);
	}

	/** Waits until the screen's progress dialog is gone and the toast told the failure. */
	static void told(String toast) {
		// Both parts must hold at once: the latest dialog is hidden and the latest toast equals
		// the expected text.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && toast.equals(ShadowToast.getTextOfLatestToast()));
		// The toast is cleared so that a later told or getTextOfLatestToast check cannot match
		// this same toast again.
		ShadowToast.reset();
	}

	@Test
	public void postAShareWithTwoPictures() throws Exception {
		Intent intent = new Intent(MyApplication.getApp(), GoToBaskActivity.class).putExtra("codeId", 5018);
		GoToBaskActivity act = Robolectric.buildActivity(GoToBaskActivity.class, intent).setup().get();
		picture(act, R.id.bask_image1, DialogInterface.BUTTON_NEGATIVE, Intent.ACTION_GET_CONTENT);
		// A slot's picture is handled off the main thread, so the next slot is waited for rather
		// than checked at once.
		Host.waitFor(() -> act.findViewById(R.id.bask_image2).getVisibility() == View.VISIBLE);
		picture(act, R.id.bask_image2, DialogInterface.BUTTON_POSITIVE, MediaStore.ACTION_IMAGE_CAPTURE);
		Host.waitFor(() -> act.findViewById(R.id.bask_image3).getVisibility() == View.VISIBLE);

		act.findViewById(R.id.bask_submit).performClick();
		// Submitting with both title and message empty is refused with this toast.
		assertEquals("请输入信息!", ShadowToast.getTextOfLatestToast());
		((EditText) act.findViewById(R.id.bask_title)).setText("鼠标到手了");
		ShadowToast.reset();
		act.findViewById(R.id.bask_submit).performClick();
		// A title alone is still refused with the same toast, and the screen stays open.
		assertEquals("请输入信息!", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		((EditText) act.findViewById(R.id.bask_message)).setText("包装完好，很好用。");
		act.findViewById(R.id.bask_submit).performClick();
		// Submitting succeeds only once the message is set too; the screen then finishes on its
		// own.
		Host.waitFor(act::isFinishing);
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());

		ListView shares = MyBaskActivityTest.shares();
		MyBaskActivityTest.share(shares, "鼠标到手了", "等待审核");
		ListView orders = GetGoodActivityTest.orders();
		// After posting, no order row is left with the 去晒单 action, and two rows show 等待审核.
		assertEquals(0, GetGoodActivityTest.rows(orders, "去晒单").size());
		assertEquals(2, GetGoodActivityTest.rows(orders, "等待审核").size());
		JsonObject post = new Gson().fromJson(UserLoginRequest.getString(act,
				"http://www.shop.example/api/allgoods/getShareDetail.action?postID=6&action=getPostSingleDetail"), JsonObject.class);
		// postAllPic holds the post's picture URLs joined by commas; two slots filled give two
		// URLs.
		String[] pics = post.getAsJsonObject("Rows").get("postAllPic").getAsString().split(",");
		assertEquals(2, pics.length);
		assertTrue(pics[1], pics[1].startsWith("http://www.shop.example/img/share1001_"));
	}

	@Test
	public void galleryUriPictureReplacedPictureAndFailures() throws Exception {
		Intent intent = new Intent(MyApplication.getApp(), GoToBaskActivity.class).putExtra("codeId", 5018);
		GoToBaskActivity act = Robolectric.buildActivity(GoToBaskActivity.class, intent).setup().get();
		Uri uri = Uri.parse("content://media/external/images/media/7"); // the gallery hands back only this
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The registered PNG bytes let the activity open the content URI through its resolver, as
		// a real gallery result would need.
		shadowOf(act.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		picture(act, R.id.bask_image1, DialogInterface.BUTTON_NEGATIVE, Intent.ACTION_GET_CONTENT, new Intent().setData(uri));
		Host.waitFor(() -> act.findViewById(R.id.bask_image2).getVisibility() == View.VISIBLE);
		// A second picture in slot 1 replaces the first: the post read back at the end holds one
		// URL, not two.
		picture(act, R.id.bask_image1, DialogInterface.BUTTON_POSITIVE, MediaStore.ACTION_IMAGE_CAPTURE); // picked again
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The picture upload for slot 2 is made to fail, so only the toast is expected and slot 2
		// adds no picture.
		ShopServer.fail("/api/my/shareImage.action", 0);
		picture(act, R.id.bask_image2, DialogInterface.BUTTON_POSITIVE, MediaStore.ACTION_IMAGE_CAPTURE);
		told("请检查网络后重试!");

		ShopServer.reset();
		((EditText) act.findViewById(R.id.bask_title)).setText("鼠标到手了");
		((EditText) act.findViewById(R.id.bask_message)).setText("包装完好，很好用。");
		// Now the submit request itself fails; the screen keeps its fields, and a second submit
		// after reset goes through.
		ShopServer.fail("/api/my/setShare.action", 0);
		act.findViewById(R.id.bask_submit).performClick();
		told("请检查网络后重试!");
		ShopServer.reset();
		act.findViewById(R.id.bask_submit).performClick();
		Host.waitFor(act::isFinishing);
		JsonObject post = new Gson().fromJson(UserLoginRequest.getString(act,
				"http://www.shop.example/api/allgoods/getShareDetail.action?postID=6&action=getPostSingleDetail"), JsonObject.class);
		// One URL is saved: the replaced picture in slot 1 and the failed upload in slot 2 are
		// both left out.
		assertEquals(1, post.getAsJsonObject("Rows").get("postAllPic").getAsString().split(",").length);

		// the order is shared now: the shop answers a code other than 0
		GoToBaskActivity again = Robolectric.buildActivity(GoToBaskActivity.class, intent).setup().get();
		picture(again, R.id.bask_image1, DialogInterface.BUTTON_POSITIVE, MediaStore.ACTION_IMAGE_CAPTURE);
		Host.waitFor(() -> again.findViewById(R.id.bask_image2).getVisibility() == View.VISIBLE);
		((EditText) again.findViewById(R.id.bask_title)).setText("再晒一次");
		((EditText) again.findViewById(R.id.bask_message)).setText("还是很好用。");
		again.findViewById(R.id.bask_submit).performClick();
		// The shop's refusal for an order already shared is shown with the same network toast as a
		// dropped request.
		told("请检查网络后重试!");
		assertFalse(again.isFinishing());
	}
}

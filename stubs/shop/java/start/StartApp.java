package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import activity.InitActivity;
import activity.ShowActivity;
import application.MyApplication;

import com.example.lxy.yiyuangou.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;

/**
 * The start command (README): starts the shop's stand-in and the app in its host (Robolectric), runs the
 * splash through to the Home tab and prints what Home shows. Start infrastructure, not part of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShopServer.start();
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		long end = System.currentTimeMillis() + 10000;
		Intent next;
		while ((next = shadowOf(init).getNextStartedActivity()) == null
				|| MyApplication.getApp().getDateObject("bask") == null) {
			if (next != null)
				shadowOf(init).getNextStartedActivity();
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("the splash did not finish");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		System.out.println("Splash done, next: " + next.getComponent().getShortClassName());
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		System.out.println("== " + ((TextView) show.findViewById(R.id.show_title)).getText());
		System.out.println("Banner: " + String.join(", ", (String[]) MyApplication.getApp().getDateObject("Url")));
		print(show.findViewById(R.id.fragment), "");
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + (v.getId() == View.NO_ID ? "" : " "));
	}
}

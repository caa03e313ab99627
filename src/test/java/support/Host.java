package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.EditText;

import activity.InitActivity;
import activity.LoginActivity;
import activity.ShowActivity;
import application.MyApplication;

import com.example.lxy.yiyuangou.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import shop.ShopServer;

/** Runs the main looper of the host until a condition holds (network answers come on other threads). */
public final class Host {
	private Host() {
	}

	/** Starts the app as the program does: the splash loads the shop's data, then the main screen opens. */
	public static ShowActivity start() {
		ShopServer.start();
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		shadowOf(init).getNextStartedActivity(); // the splash's own start (Welcome or Home): Home is opened below
		waitFor(() -> {
			for (String key : new String[] { "Url", "news", "renqi", "bask", "newknows", "all" })
				if (MyApplication.getApp().getDateObject(key) == null)
					return false;
			return true;
		});
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return show;
	}

	/** Logs in through the login screen, as a user does; returns when the user is saved and the screen closed. */
	public static void login(String phone, String password) {
		ShopServer.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_pw)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
	}

	public static void login() {
		login("13800138000", "123456");
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}

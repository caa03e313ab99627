/*
 * Splash screen that fades in a bitmap. When the fade starts it begins fetching the banner URLs
 * and passes five home-data addresses to InternetGetDataUtils. When the fade ends it opens
 * WelcomeActivity if the "isFirst" preference is true (the default) and ShowActivity otherwise,
 * then finishes. A connectivity receiver, registered in onCreate and unregistered in onDestroy,
 * shows a toast with the network state while the screen exists.
 */
package activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import application.MyApplication;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.BitmapUtil;
import utils.GetStringUtils;
import utils.InternetGetDataUtils;

/**
 * 启动页面
 * <p>
 * 初始化
 */
public class InitActivity extends BaseActivity implements BaseInteface {

	private ImageView iv;
	/**
	 * Banner image addresses from the "Rows" src fields, shared through MyApplication under "Url".
	 */
	private String[] urls;
	private AlphaAnimation malphaAnimation;
	/**
	 * Kept so onDestroy can recycle the splash bitmap.
	 */
	private Bitmap bitmap;
	private NetworkChangeReceiver networkChangeReceiver;
	private IntentFilter intentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_init);
		initViews();
		initDatas();
		initViewOper();
		// The receiver is registered here and unregistered in onDestroy, so it only reacts while
		// this screen exists.
		intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		networkChangeReceiver = new NetworkChangeReceiver();
		registerReceiver(networkChangeReceiver, intentFilter);
	}

	@Override
	public void initViews() {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		iv = (ImageView) findViewById(R.id.init_iv);
		bitmap = BitmapUtil.readBitMap(this, R.drawable.initimage);
		iv.setImageBitmap(bitmap);
		malphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(this,
				R.anim.init_alpha);
		iv.setAnimation(malphaAnimation);
	}

	@Override
	public void initDatas() {
	}

	@Override
	public void initViewOper() {
		malphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Starting the loads with the animation lets them run during the fade instead of
				// after it.
				getIndexImageUrls();
				InternetGetDataUtils.getHomeNew("http://www.shop.example/api/home/getAllLottery.action");
				InternetGetDataUtils.getHomeRenQi("http://www.shop.example/api/home/getListHomePage.action");
				InternetGetDataUtils.gethomeBask("http://www.shop.example/api/home/getListOrderShows.action");
				InternetGetDataUtils.getNew("http://www.shop.example/api/latestLottery/getLatestLottery.action");
				InternetGetDataUtils.getAllProduct("http://www.shop.example/api/allgoods/getGoodsList.action");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// This screen only reads "isFirst" and never writes it.
				Intent intent = new Intent(InitActivity.this, getSharedPreferences("first", MODE_PRIVATE)
						.getBoolean("isFirst", true) ? WelcomeActivity.class : ShowActivity.class);
				startActivity(intent);
				InitActivity.this.finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	private void getIndexImageUrls() {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Runs off the UI thread; params[0] is the single URL passed to execute.
				return GetStringUtils.getData(params[0]);
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				// A null result skips parsing, so "Url" is not stored.
				if (s != null) {
					try {
						JSONArray array = new JSONObject(s)
								.getJSONArray("Rows");
						// "Url" is stored only after the loop, so a JSONException on any row
						// leaves it unset.
						urls = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							urls[i] = json.getString("src");
							Log.i("Log", "url ==" + urls[i]);
						}
						MyApplication.getApp().setDateObject("Url", urls);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute("http://www.shop.example/api/home/getIndexImg.action");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkChangeReceiver);
		bitmap.recycle();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null active network or an unavailable one shows the no-network toast; a connected
			// type other than Wi-Fi or mobile shows nothing.
			ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectionManager
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					Toast.makeText(context, "WIFI 已连接放心使用",
							Toast.LENGTH_LONG).show();
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					Toast.makeText(context, "数据流量 已连接注意流量",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, "没有网络", Toast.LENGTH_LONG).show();
			}
		}
	}
}

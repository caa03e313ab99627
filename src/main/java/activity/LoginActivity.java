/*
 * Sends the entered phone number and password to the login endpoint through OkHttp. The reply body
 * and the Set-Cookie header travel to mHandler together as a two-element String array. On code 0
 * with a cookie present, the handler stores the cookie's first segment in the "COOKIE" preferences
 * under "cookie" and then calls getUserInfo. Otherwise it shows the server's msg. onResume fills
 * the fields from the "loginfo" object held by MyApplication, and the two text links open
 * registration and password recovery.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

import utils.InternetGetDataUtils;

/**
 * 登录Activity
 */
public class LoginActivity extends BaseActivity implements BaseInteface,
		View.OnClickListener {

	private ImageView back;
	private EditText phone, pw;
	private Button login;
	private TextView register, findpw;
	private OkHttpClient client;
	private Gson gson;
	private static final int LOGIN = 0;

	/**
	 * The OkHttp callbacks run off the main thread, so both post here. Each path sends a String[2]
	 * holding [body, Set-Cookie]. On failure both are null, which the case treats the same as an
	 * error page.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN:
				// obj: 返回内容和Set-Cookie头
				String[] result = (String[]) msg.obj;
				JsonObject ob = InternetGetDataUtils.parseAnswer(result[0], "code");
				if (ob == null) {// 请求失败或返回错误页
					Toast.makeText(LoginActivity.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
					break;
				}
				int code = gson.fromJson(ob.get("code"), Integer.class);
				// Both conditions are needed. A code 0 reply without a Set-Cookie header falls
				// through to the else branch and shows msg.
				if (code == 0 && result[1] != null) {
					// Keeps only the name=value part before the first ';' and drops the cookie
					// attributes. For example, "sid=abc; Path=/" is stored as "sid=abc".
					String cookie = result[1].split(";")[0];
					// commit() writes synchronously, so the cookie is saved before getUserInfo is
					// called.
					getSharedPreferences("COOKIE", MODE_PRIVATE).edit()
							.putString("cookie", cookie).commit();
					InternetGetDataUtils.getUserInfo(LoginActivity.this);
				} else {
					Toast.makeText(LoginActivity.this,
							gson.fromJson(ob.get("msg"), String.class),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		initViews();
		initDatas();
		initViewOper();
	}

	@Override
	public void initViews() {
		back = (ImageView) findViewById(R.id.login_back);
		phone = (EditText) findViewById(R.id.login_phone);
		pw = (EditText) findViewById(R.id.login_pw);
		login = (Button) findViewById(R.id.login_btn);
		register = (TextView) findViewById(R.id.login_register);
		findpw = (TextView) findViewById(R.id.login_findpw);
		InternetGetDataUtils.initSystemBar(this);
	}

	@Override
	public void initDatas() {
		// A single client is created per screen and reused for every login attempt.
		client = new OkHttpClient();
		gson = new Gson();
	}

	@Override
	public void initViewOper() {
		back.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		findpw.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册成功后带回手机号和密码
		Map<String, String> loginfo = (Map<String, String>) MyApplication
				.getApp().getDateObject("loginfo");
		if (loginfo != null) {
			phone.setText(loginfo.get("name"));
			pw.setText(loginfo.get("pw"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.login_btn:
			String name = phone.getText().toString().trim();
			String pwd = pw.getText().toString().trim();
			// Both fields are trimmed first, so whitespace-only input is rejected before any
			// request is built.
			if (name.length() == 0 || pwd.length() == 0) {
				toastS("请输入手机号和密码");
				break;
			}
			FormEncodingBuilder builder = new FormEncodingBuilder();
			builder.add("name", name);
			builder.add("pwd", pwd);
			Request request = new Request.Builder().post(builder.build())
					.url("http://www.shop.example/api/login/checkLogin.action")
					.build();
			Call call = client.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					Log.i("Log", "失败" + request);
					mHandler.obtainMessage(LOGIN, new String[] { null, null }).sendToTarget();
				}

				@Override
				public void onResponse(Response response) throws IOException {
					Message msg = new Message();
					// body().string() reads the whole body on the callback thread. header() gives
					// null when the reply sets no cookie, and the handler checks for that.
					msg.obj = new String[] { response.body().string(),
							response.header("Set-Cookie") };
					msg.what = LOGIN;
					mHandler.sendMessage(msg);
				}
			});
			break;
		case R.id.login_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.login_findpw:
			startActivity(new Intent(this, FindPassWord.class));
			break;
		}
	}
}

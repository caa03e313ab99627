/*
 * Runs a three-step password reset on one screen, each step shown as one of three layouts: enter
 * the phone number, enter the verification code, then enter the new password twice. Each step
 * posts a form through InternetGetDataUtils.findPW with the stored cookie, mHandler and a step
 * tag. mHandler switches on that tag, reads the reply's state field, and either moves to the next
 * layout or shows a toast. The phone from step one and the sign from step two are kept in fields
 * and sent again with the final request, so the steps must run in order. After a code is sent, a
 * two-minute timer keeps the resend button disabled.
 */
package activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;

import utils.GetCookies;
import utils.InternetGetDataUtils;

public class FindPassWord extends BaseActivity implements BaseInteface,
		View.OnClickListener {

	private Button fnext, vnext, vagain, fs;
	private ImageView back;
	private LinearLayout find, findverify, findsuccess;
	private EditText num, phone, pw, spw;
	/**
	 * sign comes from the code-check reply and is sent with the password change.
	 */
	private String cookies, sign;
	private OkHttpClient client;
	private Gson gson;
	/**
	 * Read from the input only by the first step's button. Later steps send this saved value even
	 * if the field is edited afterwards.
	 */
	private String phoneStr;
	/**
	 * Step tags passed to findPW and matched against msg.what, so each reply is handled by the
	 * step that sent it.
	 */
	private static final int FIRST = 0;
	private static final int TWO = 1;
	private static final int THREE = 2;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This is checked before the switch, so all three steps share the same network-error
			// toast and none of them reads a missing state.
			JsonObject answer = InternetGetDataUtils.parseAnswer((String) msg.obj, "state");
			if (answer == null) {// 错误页或没有结果
				Toast.makeText(FindPassWord.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
				return;
			}
			switch (msg.what) {
			case FIRST:
				int code = gson.fromJson(answer.get("state"), Integer.class);
				// State 0 means the code was sent, so the verify layout is shown and the countdown
				// starts. State 1 means the phone is not registered; any other state changes
				// nothing.
				if (code == 0) {
					find.setVisibility(View.GONE);
					findsuccess.setVisibility(View.GONE);
					findverify.setVisibility(View.VISIBLE);
					runtime();
				} else if (code == 1)
					Toast.makeText(FindPassWord.this, "该手机尚未注册",
							Toast.LENGTH_SHORT).show();
				break;
			case TWO:
				int code2 = gson.fromJson(answer.get("state"), Integer.class);
				// sign is stored before state is checked, so every code-check reply overwrites it,
				// including a failed one.
				sign = gson.fromJson(answer.get("sign"), String.class);
				if (code2 == 0) {
					find.setVisibility(View.GONE);
					findsuccess.setVisibility(View.VISIBLE);
					findverify.setVisibility(View.GONE);
				} else if (code2 == 1)
					Toast.makeText(FindPassWord.this, "验证码不正确",
							Toast.LENGTH_SHORT).show();
				break;
			case THREE:
				String str3 = (String) msg.obj;
				Log.i("Log", "str3=" + str3);
				int code3 = gson.fromJson(answer.get("state"), Integer.class);
				// Only state 0 counts as success and closes the screen; any other value keeps the
				// user on the password layout.
				if (code3 == 0) {
					Toast.makeText(FindPassWord.this, "更改成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else
					Toast.makeText(FindPassWord.this, "更改失败",
							Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_find_pw);
		initViews();
		initDatas();
		initViewOper();

	}

	@Override
	public void initViews() {

		find = (LinearLayout) findViewById(R.id.ll_find);
		findverify = (LinearLayout) findViewById(R.id.ll_findverify);
		findsuccess = (LinearLayout) findViewById(R.id.ll_findsuccess);
		phone = (EditText) findViewById(R.id.find_phone);
		num = (EditText) findViewById(R.id.findverify_num);
		pw = (EditText) findViewById(R.id.find_pw);
		spw = (EditText) findViewById(R.id.find_spw);
		back = (ImageView) findViewById(R.id.find_back);
		fnext = (Button) findViewById(R.id.find_next);
		vnext = (Button) findViewById(R.id.findverify_next);
		vagain = (Button) findViewById(R.id.findverify_agin);
		fs = (Button) findViewById(R.id.find_success);
		back.setOnClickListener(this);
		fnext.setOnClickListener(this);
		vnext.setOnClickListener(this);
		vagain.setOnClickListener(this);
		fs.setOnClickListener(this);
		InternetGetDataUtils.initSystemBar(this);

	}

	@Override
	public void initDatas() {
		// The cookie is read once here and attached to every request in the flow.
		cookies = GetCookies.getPreference(this, "cookie");
		client = new OkHttpClient();
		gson = new Gson();
	}

	@Override
	public void initViewOper() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_back:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so the dialog closes only through one of its two buttons.
			builder.setCancelable(false);
			builder.setTitle("提示");
			builder.setMessage("确定退出么？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
			break;

		case R.id.find_next:
			// Trimmed here before first() checks that it is exactly 11 characters.
			phoneStr = phone.getText().toString().trim();
			first();
			break;

		case R.id.findverify_next:
			String vn = num.getText().toString().trim();
			if (vn == null || vn.length() == 0) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				// The code check sends the saved phone together with the entered code, under the
				// keys phone and sn.
				FormEncodingBuilder form = new FormEncodingBuilder();
				form.add("phone", phoneStr);
				form.add("sn", vn);
				InternetGetDataUtils.findPW(
						"http://www.shop.example/api/register/checkBackPwd.action",
						cookies, TWO, client, mHandler, form);
			}
			break;

		case R.id.findverify_agin:
			// Resend repeats the first request with the saved phone and restarts the countdown
			// directly.
			first();
			runtime();
			break;

		case R.id.find_success:
			String p1 = pw.getText().toString().trim();
			String p2 = spw.getText().toString().trim();
			// Accepts only a non-empty password that is typed identically in both fields.
			if (p1 == null || p1.length() == 0 || !p1.equals(p2)) {
				Toast.makeText(this, "请重新输入", Toast.LENGTH_SHORT).show();
			} else {
				FormEncodingBuilder fe = new FormEncodingBuilder();
				// The final request identifies the user by the saved phone under the key str,
				// together with the sign from step two.
				fe.add("str", phoneStr);
				fe.add("pwd", p1);
				fe.add("sign", sign);
				InternetGetDataUtils.findPW(
						"http://www.shop.example/api/register/changePwd.action",
						cookies, THREE, client, mHandler, fe);
			}
			break;
		}
	}

	public void first() {
		// Only the length is checked: any 11-character entry is sent, and anything else shows a
		// toast and sends nothing.
		if (phoneStr == null || phoneStr.length() != 11) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		} else {
			FormEncodingBuilder fbuilder = new FormEncodingBuilder();
			fbuilder.add("phone", phoneStr);
			InternetGetDataUtils.findPW(
					"http://www.shop.example/api/register/backPwd.action", cookies,
					FIRST, client, mHandler, fbuilder);

		}
	}

	public void runtime() {
		// Counts down 120 seconds in one-second ticks; with 45000 ms left, the label starts with
		// 45.
		new CountDownTimer(120000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				vagain.setText("" + millisUntilFinished / 1000 + "秒后重新发送");
				// While the timer ticks the button is grey and cannot be clicked; onFinish makes
				// it clickable again and restores its drawable background.
				vagain.setClickable(false);
				vagain.setBackgroundColor(Color.GRAY);
			}

			@Override
			public void onFinish() {
				vagain.setText("重新发送");
				vagain.setClickable(true);
				vagain.setBackgroundResource(R.drawable.button_sel_select);
			}
		}.start();
	}

}

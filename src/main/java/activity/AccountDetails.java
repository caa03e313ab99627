/*
 * Shows the user's account history as one list with two tabs, recharge records and consumption
 * records. onCreate binds the views, creates the shared progress dialog and loads the recharge tab
 * first. Tapping a tab moves its underline indicator and fetches that tab's records. Both fetches
 * run a background request and pass the raw text to getJson, which fills the list or handles a
 * login-expired code, then closes the dialog.
 */
package activity;

import adapter.AccountDetailsAdapter;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import utils.InternetGetDataUtils;
import utils.ProgressDialogUtils;
import utils.UserLoginRequest;

import vo.AccountDetailsBean;

public class AccountDetails extends BaseActivity implements BaseInteface,
		View.OnClickListener {

	private ImageView back;
	private TextView recharge, consume;
	private View recharge_view, consume_view;
	private ListView mListView;
	private List<AccountDetailsBean> data;
	private AccountDetailsAdapter adapter;
	/**
	 * Created once in initDatas and shared by both fetches: each fetch shows it before its
	 * request, and getJson dismisses it.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account);
		initViews();
		initDatas();
		initViewOper();
	}

	@Override
	public void initViews() {

		back = (ImageView) findViewById(R.id.account_back);
		recharge = (TextView) findViewById(R.id.account_recharge);
		consume = (TextView) findViewById(R.id.account_consume);
		recharge_view = (View) findViewById(R.id.account_view_recharge);
		consume_view = (View) findViewById(R.id.account_view_consume);
		mListView = (ListView) findViewById(R.id.account_listview);
		InternetGetDataUtils.initSystemBar(this);
	}

	@Override
	public void initDatas() {
		// The dialog must exist before reCharge runs, because reCharge shows it at once.
		dialog = ProgressDialogUtils.getPd(this);
		reCharge();
	}

	@Override
	public void initViewOper() {
		back.setOnClickListener(this);
		recharge.setOnClickListener(this);
		consume.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_back:
			finish();
			break;
		case R.id.account_recharge:
			// Only the selected tab's indicator stays visible; INVISIBLE keeps the other one's
			// space in the layout.
			recharge_view.setVisibility(View.VISIBLE);
			consume_view.setVisibility(View.INVISIBLE);
			reCharge();
			break;
		case R.id.account_consume:
			recharge_view.setVisibility(View.INVISIBLE);
			consume_view.setVisibility(View.VISIBLE);
			consume();
			break;

		default:
			break;
		}

	}

	/**
	 * Fetches recharge records for index range 0 to 30 on a background thread. Any exception
	 * leaves the result null, which getJson treats as no data while still closing the dialog.
	 */
	public void reCharge() {
		dialog.show();
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String json = null;
				try {
					json = UserLoginRequest.getString(AccountDetails.this,
							params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return json;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				getJson(s);

			}
		};
		task.execute("http://www.shop.example/api/my/getUserRechange.action?action=getUserRecharge&FIdx=0&EIdx=30&isCount=1");
	}

	/**
	 * Same flow as reCharge but against the consumption endpoint. Both tabs replace the list
	 * through getJson, so whichever response arrives last is what the list shows.
	 */
	public void consume() {
		dialog.show();
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String json = null;
				try {
					json = UserLoginRequest.getString(AccountDetails.this,
							params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return json;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				getJson(s);

			}
		};
		task.execute("http://www.shop.example/api/my/getUserConsumption.action?action=getUserConsumption&FIdx=0&EIdx=30&isCount=1");
	}

	public void getJson(String s) {
		if (s != null) {
			Gson gson = new Gson();
			JsonObject ob = gson.fromJson(s, JsonObject.class);
			Type listType = new TypeToken<List<AccountDetailsBean>>() {
			}.getType();
			// Gson gives a null Integer when "code" is absent, and String.valueOf on that null
			// reference returns the text "null", which the check below compares against.
			String code = String.valueOf(gson.fromJson(ob.get("code"),
					Integer.class));
			// no "code" in the response means the list was returned
			if (("null").equals(code)) {
				// Each response gets a new adapter, so switching tabs replaces the whole list
				// rather than appending to it.
				data = gson.fromJson(ob.get("listItems"), listType);
				adapter = new AccountDetailsAdapter(this, data);
				mListView.setAdapter(adapter);
			} else if ("999".equals(code)) {
				Toast.makeText(this, "请重新登陆", Toast.LENGTH_SHORT).show();
				InternetGetDataUtils.deleteInfo(this);
			}
		}
		// This also runs for null input, so a failed request still closes the dialog.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}

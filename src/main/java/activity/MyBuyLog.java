/*
 * Loads the user's purchase list with a progress dialog shown, reading it through UserLoginRequest
 * in an AsyncTask. It builds BuyLogAdapter from the list plus a map of each row's sold percentage.
 * Tapping a row requests goods details for that row's codeID with AsyncHttpClient. The parsed
 * NewDetails list is stored in MyApplication under "newDetailses", and GoodsDetails opens with
 * extras "flages" = "2" and "isShow" = codeID.
 */
package activity;

import adapter.BuyLogAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import application.MyApplication;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.InternetGetDataUtils;
import utils.ProgressDialogUtils;
import utils.UserLoginRequest;

import vo.BuyLogBean;
import vo.newclick.NewDetails;

/**
 * 购买记录
 */
public class MyBuyLog extends BaseActivity implements BaseInteface {

	private ListView mListView;
	private ImageView back;
	private ProgressDialog dialog;
	private BuyLogAdapter adapter;
	private List<BuyLogBean> data;
	/**
	 * Maps list position to percentage sold, filled in onPostExecute and read by BuyLogAdapter.
	 */
	private Map<Integer, Float> map;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_buylog);
		initViews();
		initDatas();
		initViewOper();
	}

	@Override
	public void initViews() {
		mListView = (ListView) findViewById(R.id.buylog_listview);
		back = (ImageView) findViewById(R.id.buylog_back);
		InternetGetDataUtils.initSystemBar(this);
	}

	@Override
	public void initDatas() {
		dialog = ProgressDialogUtils.getPd(this);
		map = new HashMap<Integer, Float>();
		getDatas();
	}

	@Override
	public void initViewOper() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Declared final so the anonymous response handler below can put it in the Intent.
				final int codeID = data.get(position).getCodeID();
				String newUrl = "http://www.shop.example/api/latestLottery/getGoodsByCodeID.action?&codeID=" + codeID;
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(newUrl, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Gson gson = new Gson();
						JsonObject object = gson.fromJson(content, JsonObject.class);
						Type listType = new TypeToken<List<NewDetails>>() {
						}.getType();
						// The detail rows sit under the "Rows" key of the reply and are parsed as
						// a list of NewDetails.
						List<NewDetails> newDetailses = gson.fromJson(object.get("Rows"), listType);
						// The list is stored before startActivity, so GoodsDetails can read it
						// from the application object when it starts.
						MyApplication.getApp().setDateObject("newDetailses", newDetailses);
						Intent intent = new Intent(MyBuyLog.this, GoodsDetails.class);
						intent.putExtra("flages", "2");
						intent.putExtra("isShow", codeID);
						startActivity(intent);
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});
			}
		});
	}

	public void getDatas() {
		dialog.show();
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String s = null;
				try {
					// Any exception is printed and s stays null. Gson then parses null to a null
					// JsonObject, which triggers the network toast in onPostExecute.
					s = UserLoginRequest.getString(MyBuyLog.this, params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Gson gson = new Gson();
				JsonObject json = gson.fromJson(result, JsonObject.class);
				if (json == null) {
					dialog.dismiss();
					Toast.makeText(MyBuyLog.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
					return;
				}
				Type type = new TypeToken<List<BuyLogBean>>() {
				}.getType();
				// Success means the reply has no "code" member. Gson returns a null Integer, and
				// concatenation turns it into the string "null". Any code that is present,
				// including 0, takes the re-login branch.
				Integer information = gson.fromJson(json.get("code"), Integer.class);
				String infor = information + "";
				if ("null".equals(infor)) {
					data = gson.fromJson(json.get("listItems"), type);
					for (int i = 0; i < data.size(); i++) {
						float sales = data.get(i).getCodeSales();
						float quantity = data.get(i).getCodeQuantity();
						// The division uses floats, so no truncation occurs. For example, 30 sold
						// of 120 gives 25.0.
						map.put(i, (sales / quantity) * 100);
					}
					adapter = new BuyLogAdapter(MyBuyLog.this, data, map);
					mListView.setAdapter(adapter);
				} else {
					Toast.makeText(MyBuyLog.this, "请登陆", Toast.LENGTH_SHORT).show();
					InternetGetDataUtils.deleteInfo(MyBuyLog.this);
				}
				// The null-reply path has already dismissed the dialog and returned early. This
				// dismisses it after either the list or the re-login branch.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		}.execute("http://www.shop.example/api/my/getUserBuyList.action?action=getUserBuyList&FIdx=0&EIdx=20&isCount=1");
	}
}

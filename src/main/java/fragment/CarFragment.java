/*
 * Shows the shopping cart. On each start it loads the saved cart items from the local database and
 * shows either the list or the empty layout. When items exist, it posts their goods ids to the
 * server. The JSON reply comes back through a main-thread Handler, which copies each item's period
 * and remaining count into the shown list and the database, then refreshes the adapter. A progress
 * dialog covers the request. The reply handler or its failure branch closes it.
 */
package fragment;

import adapter.HomeCarAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mydb.CarBean;
import mydb.MyDatabaseAdapter;

import utils.ListViewHeight;
import utils.ProgressDialogUtils;

import vo.CarUpdataBean;

/***
 * 首页购物车Fragment
 * 
 * 
 */
public class CarFragment extends Fragment implements BaseInteface {
	private ListView mListView;// 列表
	private BaseActivity act;
	private RelativeLayout showMoney;
	private HomeCarAdapter adapter;
	private List<CarBean> data;
	private List<Integer> list;// 购物车id数组
	private ScrollView sv;
	private LinearLayout ll;
	private MyDatabaseAdapter mdb;
	private CarBean bean;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must extend BaseActivity; otherwise this cast throws. Its layout inflater and
		// views are used throughout.
		this.act = (BaseActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_car, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews looks up views through the activity. They exist by now because onCreateView's
		// layout is attached before onActivityCreated.
		initViews();
		initDatas();
		initViewOper();
	}

	@Override
	public void initViews() {
		mListView = (ListView) act.findViewById(R.id.car_listview);
		sv = (ScrollView) act.findViewById(R.id.car_scrolview);
		ll = (LinearLayout) act.findViewById(R.id.car_layoutview);
		showMoney = (RelativeLayout) act.findViewById(R.id.car_relative);
	}

	@Override
	public void initDatas() {
		mdb = new MyDatabaseAdapter(act);
	}

	@Override
	public void initViewOper() {
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to the cart reloads it from the database.
		data = mdb.find();
		if (data!=null) {
			list = new ArrayList<Integer>();
			if (data.size()!=0) {
				for (int i = 0; i < data.size(); i++) {
					// Ids are collected in cart order, and the reply is later matched back to the
					// items by that order.
					list.add(data.get(i).getGoodsID());
				}
				// The request only queues here. Its reply is handled later on the main thread,
				// after the adapter below is set, so notifyDataSetChanged has an adapter to
				// refresh.
				getInternet();
				sv.setVisibility(View.VISIBLE);
				showMoney.setVisibility(View.VISIBLE);
				ll.setVisibility(View.GONE);
				adapter = new HomeCarAdapter(act, data, sv, ll, showMoney);
				mListView.setAdapter(adapter);
				// The list sits inside a ScrollView, so its height is fixed to fit all rows.
				ListViewHeight.setListViewHeightBasedOnChildren(mListView);
			}else{
				// An empty cart and a missing result both show the empty layout and hide the list
				// and the money bar.
				ll.setVisibility(View.VISIBLE);
				sv.setVisibility(View.GONE);
				showMoney.setVisibility(View.GONE);
			}
		}else{
			ll.setVisibility(View.VISIBLE);
			sv.setVisibility(View.GONE);
			showMoney.setVisibility(View.GONE);
		}
		
	}

	private final int SUCCESS_CODE = 0x01;// 成功
	private AlertDialog dialog;
	private List<CarUpdataBean> updatas;

	/**
	 * Created on the main thread with the fragment, so handleMessage runs there and may touch
	 * views and the dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS_CODE:
				String str = (String) msg.obj;
				Log.i("Log","CARFRAGMENT"+str);
				// Both the failure callback and a non-success response send this message with a
				// null obj.
				if (str == null) {// 请求失败或服务器返回错误页
					dialog.dismiss();
					Toast.makeText(act, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
					break;
				}
				Gson gson = new Gson();
				JsonObject jo = gson.fromJson(str,
						JsonObject.class);
				Type listType = new TypeToken<List<CarUpdataBean>>() {
				}.getType();
				// The "list" array is parsed into one update per cart item.
				updatas = gson.fromJson(jo.get("list"), listType);
				// Entries are paired by index, so updates.get(i) is applied to data.get(i) in the
				// order the ids were sent.
				for (int i = 0; i < data.size(); i++) {
					data.get(i).setPeriod(updatas.get(i).getProductPeriod());
					data.get(i).setResidualTime(
							updatas.get(i).getSpellbuyCount());
					// The stored row is fetched by its code id, given the same two values, and
					// written back, so the database matches the screen.
					bean=mdb.findOne(data.get(i).getCodeID());
					bean.setResidualTime(updatas.get(i).getSpellbuyCount());
					bean.setPeriod(updatas.get(i).getProductPeriod());
					mdb.update(bean, bean.getCodeID());
				}
				adapter.notifyDataSetChanged();
				// The dialog stays up for one more second after the refresh, then onFinish closes
				// it.
				new CountDownTimer(1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						dialog.dismiss();
					}
				}.start();
				break;
			}
		}
	};

	public void getInternet() {
		// Shown before the call and closed only in the handler, on either the null branch or the
		// timer.
		dialog = ProgressDialogUtils.getPd(act);
		dialog.show();
		Gson gson=new Gson();
		// The ids go out as a JSON array in one form field, for example [12, 15].
		String result=gson.toJson(list);
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("goodsIds", result);
		RequestBody body = builder.build();
		Request request = new Request.Builder().post(body)
				.url("http://www.shop.example/api/allgoods/getCartStateJson.action")
				.build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				Log.i("Log", "失败" + request);
				// An empty message has a null obj, so the handler treats it as the failure case.
				mHandler.sendEmptyMessage(SUCCESS_CODE);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				Message msg = new Message();
				// This runs on OkHttp's background thread. The body is read here as a string, and
				// only that string is passed to the handler.
				msg.obj = response.isSuccessful() ? response.body().string() : null;
				msg.what = SUCCESS_CODE;
				mHandler.sendMessage(msg);
			}
		});
	}
}

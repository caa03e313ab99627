/*
 * Lists the user's purchase records for one code and period, and shows a record's numbers in a
 * pop-up when its row is tapped. initDatas reads "period" and "code" from the intent and fetches
 * only when both are non-zero. The reply's "duoBaoListItem" array fills both the list, through
 * MyFightAdapter, and the data field read by the row taps. The pop-up view and window are built
 * once in initViews, and only the pop-up's adapter changes per tap.
 */
package activity;

import adapter.MyFightGride;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import utils.UserLoginRequest;

import vo.MyNum;

public class MyFightActivity extends BaseActivity implements BaseInteface{

	private ListView mListView,listviewPop;
	private ImageView back;
	private MyFightGride adapterPop;
	/**
	 * Inflated pop-up content that holds listviewPop.
	 */
	private View v;
	private PopupWindow mPopupWindow;

	private List<MyNum> data;
	private int period,code;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myfight);
		initViews();
		initDatas();
		initViewOper();
	}

	@Override
	public void initViews() {
		mListView = (ListView) findViewById(R.id.myfight_listview);
		back = (ImageView) findViewById(R.id.myfight_back);
		v = getLayoutInflater().inflate(R.layout.act_mynum, null);
		listviewPop = (ListView) v.findViewById(R.id.myfight_num);
		// Full-size window; the white background together with focus lets it take touches and
		// close on back or an outside tap.
		mPopupWindow = new PopupWindow(v,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		mPopupWindow.setFocusable(true); 
		InternetGetDataUtils.initSystemBar(this);
	}

	@Override
	public void initDatas() {
		Intent intent = getIntent();
		period = intent.getIntExtra("period", 0);
		code = intent.getIntExtra("code", 0);
		// With either extra missing or zero, nothing loads and the list stays empty.
		if(period!=0&&code!=0){
			getData();
		}
	}

	@Override
	public void initViewOper() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Builds a new adapter from the tapped record's random numbers each time and
				// anchors the pop-up under the tapped row.
				adapterPop = new MyFightGride(MyFightActivity.this, data.get(position).getRandomNumber());
				listviewPop.setAdapter(adapterPop);
				mPopupWindow.showAsDropDown(view);  
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void getData(){
		new AsyncTask<String, Void, String>(){

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					result = UserLoginRequest.getString(MyFightActivity.this, params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("Log", "s:"+result);
				Gson gson = new Gson();
				JsonObject json = gson.fromJson(result, JsonObject.class);
				// A null result from a failed request parses to null and ends here.
				if (json == null) {
					Toast.makeText(MyFightActivity.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
					return;
				}
				Type type = new TypeToken<List<MyNum>>(){}.getType();
				data = gson.fromJson(json.get("duoBaoListItem"), type);
				mListView.setAdapter(new MyFightAdapter(MyFightActivity.this, data));
			}
			
		}.execute("http://www.shop.example/api/my/getDuoBao.action?codeID="+code+"&codePeriod="+period);
	}
}

/*
 * Shows the drawing result for one period of a goods item and lets the user step to neighbouring
 * periods. initDatas reads the start code id, period and goods id from the intent, fixes max to
 * the start period, sets the arrows and calls getData. getData posts the code id to the server and
 * fills the winner photo, goods picture, times, IP address, lucky code and the winner's code list
 * from the reply. The map stored in the application under "Period" turns a period number into the
 * code id that getData needs, and the arrows and the all-joined link read it. Views must be bound
 * before initDatas, since show and getData use them.
 */
package activity;

import adapter.ResultAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import utils.ImageLoaderutils;
import utils.InternetGetDataUtils;
import utils.ProgressDialogUtils;

import vo.KnowResult.GetInfo;
import vo.KnowResult.WinnerCode;

import widget.MyImageView;

public class KnowResultActivity extends BaseActivity implements BaseInteface{

	private ImageView image,back,down,add;
	private MyImageView head;
	private LinearLayout allJoin,icond;
	private TextView address,ktime,btime,times,show;
	private ListView mListView;
	private ResultAdapter adapter;
	private DisplayImageOptions imageOptions;
	private DisplayImageOptions userIcon;
	private ImageLoader loader;
	private ProgressDialog dialog;
	/**
	 * Last parsed "Rows2" block, replaced on every successful load.
	 */
	private GetInfo getinfo;
	/**
	 * codeId and period track the result on screen; max is the period the screen opened with and
	 * is the upper bound for the add arrow.
	 */
	private int codeId,period,goodsID,max;
	/**
	 * Period number to code id, shared through the application object; every arrow press and the
	 * all-joined link look up the current period here.
	 */
	private Map<Integer, Integer> map;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_know_result);
		initViews();
		initDatas();
		initViewOper();
	}

	@Override
	public void initViews() {
		image = (ImageView) findViewById(R.id.result_image);
		back = (ImageView) findViewById(R.id.result_back);
		down = (ImageView) findViewById(R.id.result_down);
		add = (ImageView) findViewById(R.id.result_add);
		head = (MyImageView) findViewById(R.id.result_head);
		address = (TextView) findViewById(R.id.result_address);
		ktime = (TextView) findViewById(R.id.result_knowtime);
		btime = (TextView) findViewById(R.id.result_buytime);
		times = (TextView) findViewById(R.id.result_times);
		show = (TextView) findViewById(R.id.result_show);
		mListView = (ListView) findViewById(R.id.result_list);
		allJoin = (LinearLayout) findViewById(R.id.result_allbuy);
		icond = (LinearLayout)findViewById(R.id.result_icon);
		InternetGetDataUtils.initSystemBar(this);
	}

	@Override
	public void initDatas() {
		dialog = ProgressDialogUtils.getPd(this);
		map = (Map<Integer, Integer>) MyApplication.getApp().getDateObject("Period");
		imageOptions = ImageLoaderutils.getOpt();
		userIcon = ImageLoaderutils.getOpt2();
		loader = ImageLoaderutils.getInstance(this);
		Intent intent = getIntent();
		codeId = intent.getIntExtra("id", 0);
		period = intent.getIntExtra("period", 0);
		goodsID = intent.getIntExtra("goodsID", 0);
		// The opening period is taken as the newest, so the add arrow starts hidden and forward
		// steps can never pass it; for example opening at period 5 gives max 5.
		max = period;
		Log.i("Log", "codeId:"+codeId);
		Log.i("Log", "period:"+period);
		Log.i("Log", "goodsID:"+goodsID);
		// Arrows are set before the first load, so only the allowed directions show while the
		// dialog is up.
		show(period);
		getData(codeId);
	}

	@Override
	public void initViewOper() {
		 back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 
		 //点击跳转其它中奖号
		 down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Step back one period and reload; period 5 becomes 4 and the code id for 4 comes
				// from the map, then show refreshes the arrows for the new period.
				period--;
				codeId = map.get(period);
				getData(codeId);
				show(period);
			}
		});
		 add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Step forward; show hides this arrow again once period reaches max.
				period++;
				codeId = map.get(period);
				getData(codeId);
				show(period);
			}
		});
		 allJoin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("Log", "period:"+period);
				Intent intent = new Intent(KnowResultActivity.this,AllJoin.class);
				// Sends the code id for the current period from the map, not the codeId field, to
				// the participants screen.
				intent.putExtra("codeId", map.get(period));
				startActivity(intent);
			}
		});
		 icond.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KnowResultActivity.this,NoNetWork.class);
				intent.putExtra("goodsID", goodsID);
				Log.i("Log", "跳转时:"+goodsID);
				startActivity(intent);
			}
		});
	}
	//获取数据
	public void getData(int id){
		// The dialog stays up until onSuccess or onFailure dismisses it.
		dialog.show();
		String url = "http://www.shop.example/api/latestLottery/getLotteryDetail.action?action=getRaffleBaseInfo&codeID="+id;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Gson gson = new Gson();
				JsonObject json = gson.fromJson(content, JsonObject.class);
				Type type = new TypeToken<List<WinnerCode>>(){}.getType();
				// "Rows4" holds the winner's codes; its size is shown as the winner's number of
				// joins and the same list feeds the adapter.
				List<WinnerCode> data = gson.fromJson(json.get("Rows4"), type);
				getinfo = gson.fromJson(json.get("Rows2"), GetInfo.class);
				loader.displayImage(getinfo.getUserPhoto(), head,userIcon);
				loader.displayImage(getinfo.getCodeGoodsPic(), image, imageOptions);
				// The + "" turns each value into text before setText, whatever its type.
				ktime.setText(getinfo.getCodeRTime()+"");
				btime.setText(getinfo.getCodeRBuyTime()+"");
				address.setText(getinfo.getCodeRIpAddr()+"");
				show.setText("(第"+getinfo.getCodePeriod()+"期) 幸运码:"+getinfo.getCodeRNO());
				times.setText("本轮获得者共参与"+data.size()+"人次");
				adapter = new ResultAdapter(KnowResultActivity.this, data);
				mListView.setAdapter(adapter);
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				dialog.dismiss();
				Toast.makeText(KnowResultActivity.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	/**
	 * Hides down at period 1 or below and add at max or above; with max 5, period 1 shows only
	 * add, period 3 shows both and period 5 shows only down.
	 */
	public void show(int period){
		if(period<=1){
			down.setVisibility(View.GONE);
		}else{
			down.setVisibility(View.VISIBLE);
		}
		if(period>=max){
			add.setVisibility(View.GONE);
		}else{
			add.setVisibility(View.VISIBLE);
		}
	}
}

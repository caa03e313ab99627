/*
 * Shows one goods period's details and lets the user add it to the local cart or buy it. onCreate
 * binds the views, reads the launch intent and starts getData. getData's success callback fills
 * the screen, sets details, img and bean, and chains initGoods, which fills map with
 * period-to-codeID pairs for the same code. The click handlers read those fields, so most of them
 * only act once the details have arrived. The history button uses map to pick an earlier period,
 * and toCar writes the item to the cart database and then either finishes back to the cart or
 * updates the count badges.
 */
package activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mydb.CarBean;
import mydb.MyDatabaseAdapter;

import utils.ImageLoaderutils;
import utils.InternetGetDataUtils;
import utils.ProgressDialogUtils;

import vo.RenQiClick;
import vo.newclick.NewDetails;
import vo.renqiclick.GoodsPicture;
import vo.renqiclick.GoodsInfo;
import vo.renqiclick.BaskCount;

import widget.BadgeView;
import widget.MyImageView;

/*
 * 商品详情
 */
public class GoodsDetails extends BaseActivity implements BaseInteface,
		OnClickListener {

	private MyImageView head;
	private TextView name, money, sheng, zong, yi, uname, knoetime, buytime,
			intro, num, number, buy, addcar, bs;
	private ImageView image, back, showcar;
	private LinearLayout bask, winner, join, history, icond;
	private DisplayImageOptions imageOptions;
	private ImageLoader loader;
	private GoodsInfo details;
	private String img, flage;
	private ProgressBar pb;
	/**
	 * choose becomes 1 only when the "isShow" extra is nonzero; toCar then stays on this screen
	 * after a buy instead of finishing.
	 */
	private int percentInt, choose;
	private float percent, sold, total;
	private BadgeView bv, sbv;
	private MyDatabaseAdapter db;
	/**
	 * Cart rows read once in initDatas; toCar appends new rows, and list.size() is the number both
	 * badges show.
	 */
	private List<CarBean> list;
	/**
	 * Cart row for the current codeID, looked up after the details load; it stays null until then,
	 * or when that code is not in the cart yet.
	 */
	private CarBean bean;
	private ProgressDialog dialog;
	/**
	 * Keyed by period number, holding the codeID of that period; initGoods fills it and also
	 * shares it through MyApplication under "Period".
	 */
	private Map<Integer, Integer> map;
	private int codeID;
	private List<NewDetails> newDetailses;
	/**
	 * The buy and add-to-cart handlers set this just before calling toCar, and it selects which
	 * branch runs there.
	 */
	private boolean isBuy = true;
	private int showFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initDatas changes the visibility of num and winner, so initViews must run first;
		// initViewOper then installs the handlers.
		setContentView(R.layout.act_goods_details);
		initViews();
		initDatas();
		initViewOper();
	}

	/**
	 * Taken from the intent (flag "1") or from the first stored NewDetails (flag "2"), then passed
	 * to the bask and icond screens and stored in new cart rows.
	 */
	private int goodsID;

	@Override
	public void initViews() {
		image = (ImageView) findViewById(R.id.goods_image);
		head = (MyImageView) findViewById(R.id.goods_head);
		name = (TextView) findViewById(R.id.goods_name);
		money = (TextView) findViewById(R.id.goods_money);
		yi = (TextView) findViewById(R.id.goods_yican);
		zong = (TextView) findViewById(R.id.goods_zong);
		sheng = (TextView) findViewById(R.id.goods_sheng);
		intro = (TextView) findViewById(R.id.goods_intro);
		uname = (TextView) findViewById(R.id.goods_uname);
		knoetime = (TextView) findViewById(R.id.goods_knowtime);
		buytime = (TextView) findViewById(R.id.goods_buytime);
		num = (TextView) findViewById(R.id.goods_myNum);
		number = (TextView) findViewById(R.id.goods_number);
		buy = (TextView) findViewById(R.id.goods_buy);
		addcar = (TextView) findViewById(R.id.goods_addcar);
		bs = (TextView) findViewById(R.id.goods_bs);
		winner = (LinearLayout) findViewById(R.id.goods_winner);
		join = (LinearLayout) findViewById(R.id.goods_join);
		history = (LinearLayout) findViewById(R.id.goods_history);
		bask = (LinearLayout) findViewById(R.id.goods_bask);
		icond = (LinearLayout) findViewById(R.id.goods_icond);
		back = (ImageView) findViewById(R.id.goods_back);
		showcar = (ImageView) findViewById(R.id.goods_showcar);
		pb = (ProgressBar) findViewById(R.id.goods_pb);
		InternetGetDataUtils.initSystemBar(this);
	}

	@Override
	public void initDatas() {
		// getData shows this dialog; it is dismissed when initGoods succeeds, or when either
		// request fails, so it stays up through both requests.
		dialog = ProgressDialogUtils.getPd(GoodsDetails.this);
		map = new HashMap<Integer, Integer>();
		imageOptions = ImageLoaderutils.getOpt();
		loader = ImageLoaderutils.getInstance(this);
		Intent intent = getIntent();
		flage = intent.getStringExtra("flages");
		showFlag = intent.getIntExtra("isShow", 0);
		Log.i("Log", "fs:" + showFlag);
		if (showFlag == 0) {
			num.setVisibility(View.GONE);
		} else {
			num.setVisibility(View.VISIBLE);
			choose = 1;
		}
		// With flag "1" the goods id comes from the "id" extra; with "2" it comes from the list
		// another screen put into MyApplication. Any other value loads nothing.
		if ("1".equals(flage)) {
			goodsID = intent.getIntExtra("id", 0);
			Log.i("Log", "1111goodsID=" + goodsID);
			// A zero id, which is also what a missing extra gives, returns here and skips the cart
			// and badge setup below.
			if (goodsID == 0) {
				return;
			}
			getData(goodsID);
		} else if ("2".equals(flage)) {
			winner.setVisibility(View.INVISIBLE);
			newDetailses = (List<NewDetails>) MyApplication.getApp()
					.getDateObject("newDetailses");
			goodsID = newDetailses.get(0).getGoodsID();
			getData(goodsID);
		}
		// getData's callback calls db.findOne, but that callback runs on the UI thread after
		// initDatas has returned, so db is set by then.
		db = new MyDatabaseAdapter(this);
		list = db.find();
		bv = new BadgeView(this, showcar);
		bv.setTextColor(Color.WHITE);
		bv.setTextSize(8f);
		bv.setBadgePosition(2);
		if (list != null && list.size() != 0) {
			bv.setText(list.size() + "");
			bv.show();
		}
		// sbv is a badge another screen stored under "bv"; toCar writes the same count to it as to
		// bv.
		sbv = (BadgeView) MyApplication.getApp().getDateObject("bv");
		sbv.setTextColor(Color.WHITE);
		sbv.setTextSize(8f);
		sbv.setBadgePosition(2);
	}

	@Override
	public void initViewOper() {
		history.setOnClickListener(this);
		join.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// details is set only when getData succeeds, so these handlers do nothing until that
				// request has finished.
				if (details == null) return;
				Intent intent = new Intent(GoodsDetails.this, AllJoin.class);
				intent.putExtra("codeId", details.getCodeID());
				startActivity(intent);
			}
		});
		icond.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsDetails.this, NoNetWork.class);
				intent.putExtra("goodsID", goodsID);
				startActivity(intent);
			}
		});
		bask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsDetails.this, GoodsBask.class);
				intent.putExtra("goodsID", goodsID);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsDetails.this.finish();
			}
		});
		addcar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isBuy = false;
				toCar();
			}
		});
		buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isBuy = true;
				toCar();
			}
		});
		showcar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the same "Flagedelete" value that a buy sets in toCar before finishing.
				MyApplication.getApp().setDateObject("Flagedelete", "toCar");
				GoodsDetails.this.finish();
			}
		});
		num.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (details == null) return;
				Intent intent = new Intent(GoodsDetails.this,
						MyFightActivity.class);
				intent.putExtra("period", details.getCodePeriod());
				intent.putExtra("code", showFlag);
				Log.i("Log", "fs:" + showFlag);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends the id in the query string. On success it reads RenQiClick's three row groups
	 * (pictures, details, bask count) into the views.
	 */
	public void getData(int id) {
		dialog.show();
		String url = "http://www.shop.example/api/allgoods/getGoodsDetail.action?&goodsID=" + id;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("Log", "content=" + content);
				Gson gson = new Gson();
				RenQiClick renQiClick = gson
						.fromJson(content, RenQiClick.class);
				details = renQiClick.getRows2();
				List<GoodsPicture> dimage = renQiClick.getRows1();
				// The first picture is shown as the main image and kept in img so toCar can store
				// it in a new cart row.
				img = dimage.get(0).getPicName();
				BaskCount baskCount = renQiClick.getRows3();
				Log.i("Log", "rows=" + baskCount);
				loader.displayImage(img, image, imageOptions);
				bs.setText("商品晒单(" + baskCount.getTopic() + ")");
				name.setText("(第" + details.getCodePeriod() + "期)"
						+ details.getGoodsName());
				money.setText("" + details.getCodePrice());
				zong.setText("" + details.getCodeQuantity());
				// Remaining equals quantity minus sales: 100 total and 37 sold shows 63.
				sheng.setText("" + (details.getCodeQuantity() - details.getCodeSales()));
				yi.setText("" + details.getCodeSales());
				sold = details.getCodeSales();
				total = details.getCodeQuantity();
				// under 1% sold still shows on the bar as 1
				percent = (sold / total) * 100;
				percentInt = (int) percent;
				// For example, 1 sold of 200 gives a percent of 0.5, so the bar gets 1; 37 of 100
				// gives 37. incrementProgressBy adds to the bar's current value.
				if (percent < 1 && percent != 0) {
					pb.incrementProgressBy(1);
				} else {
					pb.incrementProgressBy(percentInt);
				}
				intro.setText(details.getGoodsAltName());
				// The winner block is hidden for the first period, or when the details carry no
				// user name.
				if (details.getCodePeriod() == 1
						|| details.getUserName() == null) {
					winner.setVisibility(View.INVISIBLE);
				}
				uname.setText("" + details.getUserName());
				knoetime.setText("揭晓时间：" + details.getCodeRTime());
				buytime.setText("购买时间：" + details.getCodeRBuyTime());
				number.setText("幸运云购码" + details.getCodeRNO());
				loader.displayImage(details.getUserPhoto(), head,
						imageOptions);
				// The period list is fetched only after the details arrive, because its request
				// needs this codeID.
				initGoods(details.getCodeID());
				bean = db.findOne(details.getCodeID());
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				dialog.dismiss();
				Toast.makeText(GoodsDetails.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Only the history button is routed here. It picks which period to open in KnowResultActivity
	 * from codeState and map.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_history:
			if (details == null) break;
			Intent intent = new Intent(this, KnowResultActivity.class);
			Log.i("Log", "details:" + details);
			Log.i("Log", "判断ID:" + details.getCodeState());
			if (details.getCodeState() == 0) {
				// State 0 looks two periods back first, then one back. For example, at period 5
				// with map holding 3, it opens period 3 with map.get(3).
				if (details.getCodePeriod() > 2 && map.containsKey(details.getCodePeriod() - 2)) {
					codeID = map.get(details.getCodePeriod() - 2);
					intent.putExtra("period", details.getCodePeriod() - 2);
				} else if (details.getCodePeriod() > 1 && map.containsKey(details.getCodePeriod() - 1)) {
					codeID = map.get(details.getCodePeriod() - 1);
					intent.putExtra("period", details.getCodePeriod() - 1);
				} else {
					// break leaves the switch here, so no activity is started.
					Toast.makeText(this, "暂无记录", Toast.LENGTH_LONG).show();
					break;
				}
			} else if (details.getCodeState() == 2) {
				if (details.getCodePeriod() > 1 && map.containsKey(details.getCodePeriod() - 1)) {
					codeID = map.get(details.getCodePeriod() - 1);
					intent.putExtra("period", details.getCodePeriod() - 1);
				} else {
					Toast.makeText(this, "暂无记录", Toast.LENGTH_LONG).show();
					break;
				}
			} else if (details.getCodeState() == 1) {
				// State 1 opens the current period with its own codeID, without using map.
				codeID = details.getCodeID();
				intent.putExtra("period", details.getCodePeriod());
				Log.i("Log", "period:" + details.getCodePeriod());
			}
			intent.putExtra("id", codeID);
			intent.putExtra("goodsID", goodsID);
			Log.i("Log", "ID:" + codeID);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Posts the codeID and parses the "Rows" array of the JSON reply into NewDetails.
	 */
	public void initGoods(int cd) {
		String newUrl = "http://www.shop.example/api/latestLottery/getGoodsByCodeID.action?&codeID=" + cd;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(newUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("Log", "initGoods:" + content);
				Gson gson = new Gson();
				JsonObject object = gson.fromJson(content, JsonObject.class);
				Type listType = new TypeToken<List<NewDetails>>() {
				}.getType();
				newDetailses = gson.fromJson(object.get("Rows"), listType);

				// Going from the last entry down to the first means that, when two entries share a
				// period, the one earlier in the list is put last and wins.
				for (int i = newDetailses.size() - 1; i >= 0; i--) {
					map.put(newDetailses.get(i).getCodePeriod(), newDetailses
							.get(i).getCodeID());
				}
				MyApplication.getApp().setDateObject("Period", map);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.i("Log", "size:" + map.size());
				Log.i("Log", "size:" + map.get(details.getCodePeriod()));
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				dialog.dismiss();
				Toast.makeText(GoodsDetails.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void toCar() {
		if (details == null) return;
		// Remaining is quantity minus sales at the moment the button is pressed.
		int remaining = details.getCodeQuantity() - details.getCodeSales();
		if (bean != null) {
			// only a new item grows list, so the badges count distinct items
			bean.setJoinTime(bean.getJoinTime() + 1);
			// An existing row is updated in place under its own codeID, and its join count grows
			// by one.
			db.update(bean, bean.getCodeID());
		} else {
			bean = new CarBean(details.getCodeID(), details.getGoodsName(),
					details.getCodePeriod(), remaining, 1, img, goodsID);
			db.add(bean);
			list.add(bean);
		}
		if (isBuy) {
			// A buy goes back to the cart screen unless choose is 1; add-to-cart stays here and
			// refreshes both badges with the current list size.
			if (choose != 1) {
				MyApplication.getApp().setDateObject("Flagedelete", "toCar");
				finish();
			}
		} else {
			bv.setText(list.size() + "");
			bv.show();
			sbv.setText(list.size() + "");
			sbv.show();
		}
	}

}

/*
 * Shows a scrolling list of goods, each with a percent-sold value, lets the user pick a category
 * and a sort order from one shared popup, and loads further pages as the list reaches its end.
 * onActivityCreated runs initViews, initDatas and initViewOper in that order, since each needs the
 * views or data set up by the one before. The two pickers set order and order2 and call search,
 * which replaces the contents of data with the first page. The scroll listener fetches later pages
 * on a worker thread and passes the rows to mHandler, which appends them to that same list. The
 * finish and flash fields keep one page load at a time and count the pages loaded for the current
 * query.
 */
package fragment;

import activity.GoodsDetails;

import adapter.AllAdapter;
import adapter.MoreCategoryAdapter;
import adapter.MoreSortAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.InternetGetDataUtils;

import vo.AllProduct;

public class MoreFragment extends Fragment implements BaseInteface {

	private ListView mListView;
	private List<AllProduct> data;
	/**
	 * Row index to percent sold, filled by setDataPb and handed to AllAdapter.
	 */
	private Map<Integer, Float> map;
	/**
	 * Selection state of the eight category rows; exactly one entry is true after initDatas or a
	 * category click.
	 */
	private Map<Integer, Boolean> map1;
	/**
	 * Selection state of the five sort rows, kept the same way as map1.
	 */
	private Map<Integer, Boolean> map2;
	private AllAdapter adapter;
	private BaseActivity act;
	private ListView lv;
	private MoreCategoryAdapter adapter1;
	private TextView tv_all;
	private ListView lv2;
	private TextView tv_renqi;
	private MoreSortAdapter adapter2;
	private PopupWindow mPopupWindow;
	/**
	 * sortID sent in each query; 1000 is the first category row.
	 */
	private int order = 1000;
	/**
	 * orderFlag sent in each query; 10 is the first sort row.
	 */
	private int order2 = 10;
	/**
	 * First and last row index of the next page, recomputed on every onScroll.
	 */
	private int FIdx;
	private int EIdx;
	private View footer;// 底部布局
	private boolean finish = true;//是否已经刷新完毕
	/**
	 * Total goods count from the last response's "count"; used to derive the page count, 100 until
	 * a response sets it.
	 */
	private int Count = 100;
	/**
	 * Pages loaded for the current query: reset to 1 by each picker click, raised by the load
	 * thread, lowered again on failure.
	 */
	private int flash = 1;
	private View v;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must be a BaseActivity, or this cast throws ClassCastException.
		act = (BaseActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_more, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.initViews();
		this.initDatas();
		this.initViewOper();
	}

	@Override
	public void initViews() {
		// Views are looked up on the activity, so the fragment layout must already be attached
		// when onActivityCreated runs.
		mListView = (ListView) act.findViewById(R.id.home_more_listview);
		footer = View.inflate(act, R.layout.footer, null);
		tv_all = (TextView) act.findViewById(R.id.more_all);
		tv_renqi = (TextView) act.findViewById(R.id.more_renqi);
		v=act.getLayoutInflater().inflate(R.layout.more_popup_item, null);
		lv = (ListView) v.findViewById(R.id.more_order_list);
		lv2 = (ListView) v.findViewById(R.id.more_order_list2);
	
		// The popup covers the screen and takes focus; the touch interceptor returns false, so
		// every touch gets the popup's normal handling.
		mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable cd = new ColorDrawable(Color.parseColor("#ffffff"));
		mPopupWindow.setBackgroundDrawable(cd);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				return false;
			}

		});
	}

	@Override
	public void initDatas() {
		InternetGetDataUtils
				.getAllProduct("http://www.shop.example/api/allgoods/getGoodsList.action");
		// This list is shared: the adapter shows it, while search and mHandler change it in place.
		data = (List<AllProduct>) MyApplication.getApp().getDateObject("all");
		// The rows and labels start over at the first page of all goods, and so do the query
		// and the paging.
		order = 1000;
		order2 = 10;
		Count = 100;
		flash = 1;
		map = new HashMap<Integer, Float>();
		setDataPb();
		// 用于记录分类Item的点击状态
		map1 = new HashMap<Integer, Boolean>();
		for (int i = 0; i < 8; i++) {
			map1.put(i, false);
			if(i==0){
				map1.put(i, true);
			}
		}
		// 用于记录排序Item的点击状态
		map2 = new HashMap<Integer, Boolean>();
		for (int i = 0; i < 5; i++) {
			map2.put(i, false);
			if(i==0){
				map2.put(i, true);
			}
		}
		// Adding the footer before setAdapter makes the ListView wrap the adapter so footers can
		// be added and removed later; it stays hidden until a page load shows it.
		adapter = new AllAdapter(act, data, map);
		mListView.addFooterView(footer);
		mListView.setAdapter(adapter);
		mListView.removeFooterView(footer);
		mListView.setOnScrollListener(new MyOnScrollListener());// 为listview添加不间断滑动的监听器
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void initViewOper() {
		tv_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each picker shows only its own list in the shared popup; clicking again while
				// the popup is open just closes it.
				lv.setVisibility(View.VISIBLE);
				lv2.setVisibility(View.GONE);
				if(!mPopupWindow.isShowing()){
					// A new adapter is built on each opening so it reads the current map1.
					adapter1 = new MoreCategoryAdapter(act, map1);
					lv.setAdapter(adapter1);
					mPopupWindow.showAsDropDown(v);
				}else{
					mPopupWindow.dismiss();
				}
			}
		});
		tv_renqi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lv2.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				if(!mPopupWindow.isShowing()){
					adapter2 = new MoreSortAdapter(act, map2);
					lv2.setAdapter(adapter2);
					mPopupWindow.showAsDropDown(v);
				}else{
					mPopupWindow.dismiss();
				}
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				flash = 1;
				// Clicking position 3 leaves map1 as {3=true} with every other key false.
				for (int i = 0; i < 8; i++) {
					map1.put(i, false);
					if (i == position) {
						map1.put(i, true);
					}
				}
				adapter1.notifyDataSetChanged();
				
				// Positions do not map to sortID in order: position 4 sends 1008 and position 6
				// sends 1009.
				if (position == 0) {
					order=1000;
					tv_all.setText("全部分类");
				}
				if (position == 1) {
					order=1001;
					tv_all.setText("手机数码");

				}
				if (position == 2) {
					order=1002;
					tv_all.setText("电脑办公");

				}
				if (position == 3) {
					order=1003;
					tv_all.setText("家用电器");

				}
				if (position == 4) {
					order=1008;
					tv_all.setText("个性护肤");

				}
				if (position == 5) {
					order=1005;
					tv_all.setText("钟表首饰");

				}
				if (position == 6) {
					order=1009;
					tv_all.setText("记忆旅行");

				}
				if (position == 7) {
					order=1007;
					tv_all.setText("其他商品");

				}
				search();
			}
		});

		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				flash = 1;
				for (int i = 0; i < 5; i++) {
					map2.put(i, false);
					if (i == position) {
						map2.put(i, true);
					}
				}
				adapter2.notifyDataSetChanged();
				
				// For example, position 3 sends orderFlag 31.
				if (position == 0) {
					order2 = 10;
					tv_renqi.setText("人气");
				}
				if (position == 1) {
					order2 = 20;
					tv_renqi.setText("即将揭晓");
				}
				if (position == 2) {
					order2 = 30;
					tv_renqi.setText("价值由高到低");
				}
				if (position == 3) {
					order2 = 31;
					tv_renqi.setText("价值低到高");
				}
				if (position == 4) {
					order2 = 50;
					tv_renqi.setText("最新");
				}
				
				search();
			}

		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The loading footer sits at position data.size() and opens nothing.
				if (position < data.size()) {
					toDetails(position);
				}
			}
		});
	}
	
	/**
	 * Requests rows 0 to 9 for the current order and order2. On success it closes the popup and
	 * refills data; on failure it only logs, leaving the popup open and the list unchanged.
	 */
	public void search() {
		String url = "http://www.shop.example/api/allgoods/getGoodsList.action?brandID=0&sortID="+order+"&FIdx=0&EIdx=9&orderFlag="+order2+"&isCount=1&action=getGoodsPageList";
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Gson gson = new Gson();
				JsonObject object = gson.fromJson(content, JsonObject.class);

				Type listType = new TypeToken<List<AllProduct>>() {
				}.getType();
				List<AllProduct> product = gson
						.fromJson(object.get("Rows"), listType);
				
				// Refreshing Count changes how many pages the scroll listener will request.
				Count = gson.fromJson(object.get("count"), Integer.class);
				
				mPopupWindow.dismiss();
				// data is cleared and refilled rather than replaced because the adapter holds this
				// same list.
				data.clear();
				data.addAll(product);
				setDataPb();
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Log.i("Log", "error==" + error);
			}
		});
	}

	/**
	 * Opens GoodsDetails with "flages" set to "1" and the row's goods id; position must be below
	 * data.size().
	 */
	public void toDetails(int position) {
		Intent intent = new Intent(act, GoodsDetails.class);
		intent.putExtra("flages", "1");
		intent.putExtra("id", data.get(position).getGoodsID());
		act.startActivity(intent);
	}

	/**
	 * Percent is sales / quantity * 100 in float math, so 25 of 100 gives 25.0; a quantity of 0
	 * yields Infinity or NaN rather than an exception.
	 */
	public void setDataPb() {
		if (data != null) {

			for (int i = 0; i < data.size(); i++) {
				float sales = data.get(i).getCodeSales();
				float quantity = data.get(i).getCodeQuantity();
				float percent = (sales / quantity) * 100;
				map.put(i, percent);
			}
		}
	}

	private final class MyOnScrollListener implements
			android.widget.AbsListView.OnScrollListener {

		/**
		 * Rows per page, set from data.size() below when the list holds fewer than 10 rows.
		 */
		private int pageSize = 10;
		private int countPage;

		public MyOnScrollListener() {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// Example: firstVisibleItem 3 and visibleItemCount 7 give lastItem 10, currentPage 1,
			// nextPage 2, FIdx 10 and EIdx 19.
			int lastItem = firstVisibleItem + visibleItemCount;
			int currentPage = lastItem / pageSize;
			int nextPage = currentPage + 1;
			
			FIdx = (nextPage - 1) * pageSize;
			EIdx = (nextPage * pageSize) - 1;
			
			// Page count is Count / 10 rounded up: a Count of 95 or 100 gives 10.
			if (Count%10 == 0) {
				countPage = Count/10;
			}else {
				countPage = (Count/10) + 1;
			}

			// A pageSize change here only affects FIdx and EIdx from the next onScroll call on.
			if (data.size() < pageSize) {
				if (data.size() < 1) {
					pageSize = 1;
				}else {
					pageSize = data.size();
				}
			}else {
				pageSize = 10;
			}

			// 判断是否需要加载，1、界面显示最后一条数据；2、数据没有加载完
			if (flash <= (countPage - 1) && lastItem == totalItemCount
					&& nextPage <= countPage && finish) {
					// finish is cleared before the thread starts so repeated onScroll calls do not
					// start a second load. mHandler sets it back when the load ends.
					finish = false;
					// The footer shows while loading and is counted in totalItemCount, so lastItem
					// cannot equal it again until the footer is removed.
					mListView.addFooterView(footer);
					final int fIdx = FIdx, eIdx = EIdx; // this scroll's rows, before later scrolls move them
					new Thread() {
						public void run() {
							// The worker thread waits three seconds before sending the request.
							SystemClock.sleep(3000);

							// flash rises before the result is known; FAIL_GET_DATA lowers it
							// again.
							flash = flash + 1;

							String url = "http://www.shop.example/api/allgoods/getGoodsList.action?brandID=0&sortID="+order+"&FIdx="+fIdx+"&EIdx="+eIdx+"&orderFlag="+order2+"&isCount=1&action=getGoodsPageList";
							AsyncHttpClient client = new AsyncHttpClient();
							client.post(url, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String content) {
									super.onSuccess(content);
									Gson gson = new Gson();
									JsonObject object = gson.fromJson(content,
											JsonObject.class);
									Type listType = new TypeToken<List<AllProduct>>() {
									}.getType();

									Count = gson.fromJson(object.get("count"), Integer.class);

									Log.i("Log", "Count == ！" + Count);
									List<AllProduct> product = gson
											.fromJson(object.get("Rows"),
													listType);
									// Rows go through mHandler so data and the adapter change on
									// the handler's thread, not in the network callback.
									Message msg = new Message();
									msg.what = SUCCESS_GET_DATA;
									msg.obj = product;
									mHandler.sendMessage(msg);
								}

								@Override
								public void onFailure(Throwable error) {
									super.onFailure(error);
									Log.i("Log", "error==" + error);
									mHandler.sendEmptyMessage(FAIL_GET_DATA);
								}
							});
						};
					}.start();
				}
		}

	}

	/**
	 * Message codes that mHandler uses to pick its branch.
	 */
	private static final int SUCCESS_GET_DATA = 0;// 获取数据成功的标识
	private static final int FAIL_GET_DATA = 1;// 获取数据失败的标识
	// 加载完成后把新数据加入列表并刷新适配器
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS_GET_DATA:
				List<AllProduct> result = (List<AllProduct>) msg.obj;
				// New rows are appended after the current ones; setDataPb then recomputes the
				// percent for every row.
				data.addAll(result);
				setDataPb();
				adapter.notifyDataSetChanged();
				finish = true;
				// The footer is removed only if it is present, since it may already be gone.
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(footer);
				}
				break;
			case FAIL_GET_DATA:
				// The page was not loaded: it may be asked again on the next scroll.
				flash = flash - 1;
				finish = true;
				mListView.removeFooterView(footer);
				Toast.makeText(act, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

}

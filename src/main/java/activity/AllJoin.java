/*
 * Shows the purchase records for one item, chosen by the codeId intent extra, as a list that loads
 * ten more rows each time the user scrolls to its end. getData fetches the first page and the
 * total count, builds the adapter and installs the scroll listener. The listener then works out
 * the next index range and, after a three-second pause on a worker thread, fetches it. Page
 * results go through mHandler, which appends them, increments the loaded-page counter and allows
 * the next load. The finish flag keeps scroll-triggered requests to one at a time.
 */
package activity;

import adapter.JoinRecord;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import utils.InternetGetDataUtils;

import vo.JoinBean;

public class AllJoin extends BaseActivity implements BaseInteface {

	private ImageView back;
	private ListView mListView;
	private List<JoinBean> joiner;
	private JoinRecord adapter;
	/**
	 * True while no page request is pending. It is cleared when a scroll load starts, and both
	 * handler branches set it again.
	 */
	private boolean finish = true;
	private View footer;
	/**
	 * Requested index range, inclusive at both ends. It starts at 0 to 9 for the first page of
	 * ten, and the scroll listener rewrites it on every scroll event.
	 */
	private int EIdx = 9, FIdx;
	private int codeid;
	private static final int SUCCESS_GET_DATA = 0;
	private static final int FAIL_GET_DATA = 1;
	/**
	 * Total record count from the first response only; the page limit is derived from it.
	 */
	private int Count;
	/**
	 * Number of pages loaded so far. It starts at 1 for the page that getData fetches.
	 */
	private int flash = 1;

	/**
	 * Created on the main thread, so the list and adapter changes made here happen on that thread
	 * rather than in the network callbacks.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS_GET_DATA:
				List<JoinBean> result = (List<JoinBean>) msg.obj;
				joiner.addAll(result);
				adapter.notifyDataSetChanged();
				flash = flash + 1;
				finish = true;
				// The footer is removed only when present; the scroll listener adds it just before
				// a page request.
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(footer);
				}
				break;
			case FAIL_GET_DATA:
				finish = true;
				mListView.removeFooterView(footer);
				Toast.makeText(AllJoin.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_alljoin);
		initViews();
		initDatas();
		initViewOper();
	}

	@Override
	public void initViews() {

		back = (ImageView) findViewById(R.id.join_back);
		mListView = (ListView) findViewById(R.id.alljoin);
		footer = View.inflate(this, R.layout.footer, null);
		InternetGetDataUtils.initSystemBar(this);
	}

	@Override
	public void initDatas() {
		// Defaults to 0 when the extra is missing.
		codeid = getIntent().getIntExtra("codeId", 0);
		getData(codeid);

	}

	@Override
	public void initViewOper() {

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

	}

	public void getData(int id) {
		String url = "http://www.shop.example/api/allgoods/getGoodsRecordList.action?sortType=1&action=getUserBuyListByBarcode&codeID="
				+ id + "&FIdx=" + FIdx + "&EIdx=" + EIdx + "&isCount=1";
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {

				super.onSuccess(content);
				Log.i("Log", "conetnt:" + content);
				Gson gson = new Gson();
				JsonObject ob = gson.fromJson(content, JsonObject.class);
				Type listType = new TypeToken<List<JoinBean>>() {
				}.getType();
				joiner = gson.fromJson(ob.get("Rows"), listType);
				// Count is read only here; later page responses add rows but never update the
				// total.
				Count = gson.fromJson(ob.get("count"), Integer.class);

				adapter = new JoinRecord(AllJoin.this, joiner);
				// Adding a footer before setAdapter makes the ListView wrap its adapter, which
				// lets the scroll listener add footers later. It is removed at once so it does not
				// show yet.
				mListView.addFooterView(footer);
				mListView.setAdapter(adapter);
				mListView.removeFooterView(footer);
				// Installed only after the first page and Count are known, because the listener's
				// page arithmetic depends on both.
				mListView.setOnScrollListener(new MyOnScrollListener());

			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Toast.makeText(AllJoin.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// Loads the next page once the last loaded item becomes visible
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Ten rows per page, matching the first range of 0 to 9. countPage is recomputed from
		 * Count on every scroll event.
		 */
		private int pageSize = 10, countPage;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// One past the last visible row; when it equals totalItemCount, the end of the list is
			// on screen.
			int lastItem = firstVisibleItem + visibleItemCount;

			// Example with Count 25: countPage is 3. With rows 0 to 9 loaded and the end reached,
			// lastItem is 10, so page is 1, nextPage is 2 and the range becomes 10 to 19. After
			// that load flash is 2, and the next end gives 20 to 29. Once flash reaches 3, the
			// check below stops any further request.
			int page = lastItem / pageSize;
			int nextPage = page + 1;
			FIdx = (nextPage - 1) * pageSize;
			EIdx = nextPage * pageSize - 1;
			// Ceiling division, so a partly filled last page still counts as a page.
			if (Count % pageSize == 0)
				countPage = Count / pageSize;
			else
				countPage = Count / pageSize + 1;

			if (flash <= countPage - 1) {
				if (lastItem == totalItemCount) {
					// Clearing finish before the thread starts stops repeated scroll events from
					// launching a second request while this one waits.
					if (nextPage <= countPage && finish) {
						finish = false;
						mListView.addFooterView(footer);
						// the page of this scroll: scrolling on during the wait rewrites FIdx and EIdx
						final int f = FIdx, e = EIdx;
						new Thread() {

							public void run() {

								// The three-second pause runs on this worker thread, not the UI
								// thread, and the footer stays shown throughout.
								SystemClock.sleep(3000);
								String url = "http://www.shop.example/api/allgoods/getGoodsRecordList.action?sortType=1&action=getUserBuyListByBarcode&codeID="
										+ codeid
										+ "&FIdx="
										+ f
										+ "&EIdx="
										+ e
										+ "&isCount=1";
								AsyncHttpClient client = new AsyncHttpClient();
								client.post(url, new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {

										super.onSuccess(content);
										Gson gson = new Gson();
										JsonObject ob = gson.fromJson(content,
												JsonObject.class);
										Type listType = new TypeToken<List<JoinBean>>() {
										}.getType();
										List<JoinBean> rows = gson.fromJson(
												ob.get("Rows"), listType);
										// The rows are posted to mHandler instead of touching the
										// list here, so the append, the counter update and the
										// footer removal all run on the main thread.
										Message msg = new Message();
										msg.what = SUCCESS_GET_DATA;
										msg.obj = rows;
										mHandler.sendMessage(msg);
									}

									@Override
									public void onFailure(Throwable error) {
										super.onFailure(error);
										// On failure the handler re-enables loading, so a later
										// scroll to the end retries the same range.
										mHandler.sendEmptyMessage(FAIL_GET_DATA);
									}
								});

							};

						}.start();
					}
				}
			}
		}

	}
}

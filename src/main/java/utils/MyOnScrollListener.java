/*
 * Drives a one-shot page load for a ListView. When the list is scrolled to its last item while
 * loading is allowed, it adds a footer and, three seconds later, sends message what=1 to the
 * Handler, which loads the next page.
 */
package utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

public class MyOnScrollListener implements AbsListView.OnScrollListener {
	private ListView listview;
	private List<Object> data;
	private int countPage = 1;// 总页数
	private int pageSize = 10;// 每页显示的记录条数
	/**
	 * True while a load may start. onScroll sets it to false and nothing here sets it back, so
	 * each listener triggers at most one load.
	 */
	private boolean finish;
	private Handler mHandler;
	private View footer;

	public MyOnScrollListener(ListView listview, List<Object> data, View footer,
								   Handler mHandler,boolean finish) {
		this.listview = listview;
		this.data = data;
		this.footer = footer;
		this.mHandler = mHandler;
		this.finish = finish;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		Log.i("i", "  scrollState   " + scrollState);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

		Log.i("i", " firstVisibleItem:" + firstVisibleItem
				+ ",visibleItemCount:" + visibleItemCount + ",totalItemCount:"
				+ totalItemCount);

		int totalCount = (firstVisibleItem + visibleItemCount);// 当前总共显示的ITEM数量
		int currentPage = totalCount / pageSize;// 当前页码
		int nextPage = currentPage + 1;// 下一页页码

		// Since countPage is 1, the check passes only below 10 reached items. Example: first 0 and
		// visible 8 with total 8 gives page 0, next 1, so it loads; a totalCount of 12 gives next
		// 2, so it does not.
		if (totalCount == totalItemCount && nextPage <= countPage && finish) {
			// 滑到底部：显示footer，3秒后通知handler加载下一页
			finish = false;
			listview.addFooterView(footer);

			// The delay runs on its own thread so the UI is not blocked, and sendMessage hands the
			// signal to the handler's thread.
			new Thread() {
				@Override
				public void run() {
					SystemClock.sleep(3000);
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}.start();

		}

	}
}

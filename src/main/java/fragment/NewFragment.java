/*
 * Shows the latest-announced screen as two lists. The first is a countdown list built from the
 * cached "news" data. The second is an announced list from the cached "newknows" data, and it
 * grows page by page from the server as the user scrolls to its end. The TimeDonw thread ticks
 * every countdown and posts message 3 to mHandler, which refreshes the first list; MyThread is
 * handed mHandler and INTERNET_DATES, and those messages trigger a home-data request and a reread
 * of the cache. Paging state (flage, finish, Count) is shared by the scroll listener, its request
 * threads and mHandler. Setup runs onAttach, then initViews, initDatas and initViewOper; onDestroy
 * stops both threads.
 */
package fragment;

import activity.GoodsDetails;
import activity.KnowResultActivity;

import adapter.NewCountdownAdapter;
import adapter.NewAnnouncedAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.InternetGetDataUtils;
import utils.ListViewHeight;
import utils.ProgressDialogUtils;

import vo.HomeNew;
import vo.MyThread;
import vo.NewKnowBean;
import vo.TimeDownBean;
import vo.newclick.NewDetails;

/**
 * Description： 最新揭晓Fragment
 */
public class NewFragment extends Fragment implements BaseInteface {
    /**
     * Host activity, cast in onAttach; it serves as the context and as the place where the two
     * lists are looked up.
     */
    private BaseActivity act;
    private ListView mListView,mListView2;
    private List<HomeNew> list1;
    private List<NewKnowBean> list2;
    private NewCountdownAdapter adapter1;
    private NewAnnouncedAdapter adapter;
    private TimeDonw mTimeDonw;
    /**
     * Maps a period number to a codeID; clicks on the second list fill it and it is never cleared,
     * so entries from earlier clicks stay unless a later lookup reuses the same period.
     */
    private Map<Integer, Integer> map;
    private View footer;
    /**
     * FIdx and EIdx are the first and last row index that the next page request asks for; flage
     * counts pages held or in flight, starting at 1, raised when a request thread starts and
     * lowered on failure.
     */
    private int FIdx, EIdx,flage = 1;
    /**
     * True while no page load is in flight; the scroll listener clears it before starting one and
     * mHandler sets it back on success or failure, so at most one load runs at a time.
     */
    private boolean finish = true;
    private ProgressDialog diaolog;
    /**
     * Scratch minutes and seconds used only by runTime.
     */
    private int s, m;
    private List<TimeDownBean> tdb;
    private MyThread thread;
    private boolean isStart;
    private static final int SUCCESS_GET_DATAS = 0;
    private static final int FAIL_GET_DATAS = 1;
    private static final int INTERNET_DATES = 2;
    /**
     * Total rows reported by the server, read from "count" in each page response; before the first
     * response the value 100 allows ten pages.
     */
    private int Count = 100;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // list2 must not be null: later pages are appended to it.
        this.act = (BaseActivity) context;
        // Both lists come from the app-wide cache; list1 may be null or empty, and then runTime
        // starts no countdown.
        this.list1 = (List<HomeNew>) MyApplication.getApp().getDateObject("news");
        this.list2 = (List<NewKnowBean>) MyApplication.getApp().getDateObject("newknows");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initDatas uses the lists that initViews found, and initViewOper needs
        // diaolog and map, which initDatas creates.
        initViews();
        initDatas();
        initViewOper();
    }

    @Override
    public void initViews() {
        footer = View.inflate(act, R.layout.footer, null);
        mListView = (ListView) act.findViewById(R.id.home_new_listview);
        mListView2 = (ListView) act.findViewById(R.id.home_new_listview2);
    }

    @Override
    public void initDatas() {
        diaolog = ProgressDialogUtils.getPd(act);
        // Before adapter1 is built: runTime fills tdb, which the adapter takes.
        runTime();
        //显示第一个ListView
        adapter1 = new NewCountdownAdapter(act, list1, tdb);
        mListView.setAdapter(adapter1);
        ListViewHeight.setListViewHeightBasedOnChildren(mListView);
        map = new HashMap<>();
        isStart = true;
        // The null check stops a second MyThread from starting if initDatas runs again before
        // onDestroy clears the field.
        if (thread == null) {
            thread = new MyThread(mHandler, INTERNET_DATES, isStart);
            thread.start();
        }

        //显示第二个ListView
        adapter = new NewAnnouncedAdapter(act, list2);
        // Adding a footer before setAdapter makes the list wrap its adapter, so footers can be
        // added later on older Android versions; the footer is removed at once and re-added only
        // while a page loads.
        mListView2.addFooterView(footer);
        mListView2.setAdapter(adapter);
        mListView2.removeFooterView(footer);
        ListViewHeight.setListViewHeightBasedOnChildren(mListView2);
        mListView2.setOnScrollListener(new MyOnScrollListener());
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS_GET_DATAS:
                    // Rows of the newly loaded page, parsed in the scroll listener's request
                    // callback.
                    List<NewKnowBean> result = (List<NewKnowBean>) msg.obj;
                    list2.addAll(result);
                    adapter.notifyDataSetChanged();
                    finish = true;
                    if (mListView2.getFooterViewsCount()>0){
                        mListView2.removeFooterView(footer);
                    }
                    // The list height is re-measured through ListViewHeight after the new rows are
                    // added.
                    ListViewHeight.setListViewHeightBasedOnChildren(mListView2);
                    break;
                case FAIL_GET_DATAS:
                    // The page was not loaded: it may be asked again on the next scroll.
                    flage = flage - 1;
                    finish = true;
                    mListView2.removeFooterView(footer);
                    Toast.makeText(act, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
                    break;
                // Runs the home-data request, then rereads list1 from the "news" cache entry;
                // adapter1 keeps the list it was built with.
                case INTERNET_DATES:
                    InternetGetDataUtils.getHomeNew("http://www.shop.example/api/home/getAllLottery.action");
                    Log.i("Log", "2线程开启中...");
                    list1 = (List<HomeNew>) MyApplication.getApp().getDateObject("news");
                    break;
                // Sent by TimeDonw after each tick so the first list redraws the new values;
                // adapter1 can still be null on the first ticks, because runTime starts the thread
                // before the adapter is built.
                case 3:
                    if (adapter1 != null) {
                        adapter1.notifyDataSetChanged();
                    }
            }
        }
    };

    //线程执行
    public void runTime() {
        // With a null or empty list1 nothing is built: tdb stays null and no countdown thread
        // starts.
        if (list1 != null && list1.size() > 0) {
            tdb = new ArrayList<>();
            for (int i = 0; i < list1.size(); i++) {
                // The seconds field is a decimal string split into minutes and remaining seconds;
                // for example "125" gives m 2 and s 5, and a non-numeric value throws
                // NumberFormatException.
                m = Integer.parseInt(list1.get(i).getSeconds()) / 60;
                s = Integer.parseInt(list1.get(i).getSeconds()) % 60;
                TimeDownBean td = new TimeDownBean(m,s);
                tdb.add(td);
            }
            mTimeDonw = new TimeDonw(tdb);
            mTimeDonw.start();
        }
    }


    @Override
    public void initViewOper() {
        //给第一个ListView设置监听事件
        final List<HomeNew> shown = list1; // the list the first adapter was built with
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes the list the first adapter shows, not a list1 refreshed since.
                String newUrl = "http://www.shop.example/api/latestLottery/getGoodsByCodeID.action?&codeID=" + shown.get(position).getCodeID();
                final AsyncHttpClient client = new AsyncHttpClient();
                // The "Rows" array of the response is parsed into NewDetails and passed to
                // GoodsDetails through the app cache, together with the clicked position under
                // "pdelete"; on failure nothing is shown.
                client.post(newUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Gson gson = new Gson();
                        JsonObject object = gson.fromJson(content, JsonObject.class);
                        Type listType = new TypeToken<List<NewDetails>>() {}.getType();
                        List<NewDetails> newDetailses = gson.fromJson(object.get("Rows"), listType);
                        MyApplication.getApp().setDateObject("newDetailses", newDetailses);
                        Intent intent = new Intent(act, GoodsDetails.class);
                        intent.putExtra("flages", "2");
                        MyApplication.getApp().setDateObject("pdelete",position);
                        act.startActivity(intent);

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });
            }
        });

        mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // The dialog is dismissed in both callbacks: after the next activity starts, or
                // before the error toast.
                diaolog.show();
                String newUrl = "http://www.shop.example/api/latestLottery/getGoodsByCodeID.action?&codeID=" + list2.get(position).getCodeID();
                final AsyncHttpClient client = new AsyncHttpClient();
                client.post(newUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.i("Log", "initGoods:" + content);
                        Gson gson = new Gson();
                        JsonObject obj = gson.fromJson(content,JsonObject.class);
                        Type listType = new TypeToken<List<NewDetails>>() {}.getType();
                        List<NewDetails> newDetailses = gson.fromJson(obj.get("Rows"), listType);
                        // Walking from last to first means that when two rows share a period, the
                        // earlier row's codeID is the one kept; for example, rows (5,A) and (5,B)
                        // leave 5 mapped to A.
                        for (int i = newDetailses.size() - 1; i >= 0; i--) {
                            map.put(newDetailses.get(i).getCodePeriod(), newDetailses.get(i).getCodeID());
                        }
                        MyApplication.getApp().setDateObject("Period", map);
                        Log.i("Log", "size:" + map.size());
                        Intent intent = new Intent(act, KnowResultActivity.class);
                        intent.putExtra("id",list2.get(position).getCodeID());
                        intent.putExtra("period",list2.get(position).getCodePeriod());
                        // The goods ID arrives as a string and is parsed here; a non-numeric value
                        // throws before the activity starts.
                        intent.putExtra("goodsID",Integer.parseInt(list2.get(position).getCodeGoodsID()));
                        Log.i("Log", "FID:" + list2.get(position).getCodeID());
                        Log.i("Log", "FGD:" + list2.get(position).getCodeGoodsID());
                        startActivity(intent);
                        if (diaolog.isShowing()) {
                            diaolog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        if (diaolog.isShowing()) {
                            diaolog.dismiss();
                        }
                        Toast.makeText(act, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The false flag is handed to MyThread before it is interrupted, and the countdown is
        // stopped through tStop, which ends its loop at the next check.
        isStart = false;
        thread.setFlage(isStart);
        thread.interrupt();
        thread = null;
        if (mTimeDonw != null) {
            mTimeDonw.tStop();
            mTimeDonw = null;
        }
    }

    /**
     * Countdown thread: each pass subtracts TIME from every bean still above zero, posts message
     * 3, then sleeps TIME ms. size counts beans not yet at zero and is volatile, so a tStop call
     * from the main thread is seen by the loop.
     */
    class TimeDonw extends Thread {
        private final int TIME = 10;
        List<TimeDownBean> dates;
        volatile int size;

        public TimeDonw() {
        }

        public TimeDonw(List<TimeDownBean> dates) {
            this.dates = dates;
        }

        @Override
        public void run() {
            size = dates.size();
            while (size > 0) {
                for (TimeDownBean u : dates) {
                    int msecond = u.getMsecond();
                    if (msecond > 0) {
                        // For example, a bean at 25 goes to 15, then 5, then -5, and that last
                        // pass lowers size by one.
                        u.setMsecond(msecond - TIME);
                        if (u.getMsecond() <= 0) {
                            size--;
                        }
                    }
                }
                Message msg = new Message();
                msg.what = 3;
                mHandler.sendMessage(msg);
                try {
                    sleep(TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d("Log", "thread is stop");
        }

        public void tStop() {
            size = 0;
        }
    }

        /**
         * Loads the next page of the second list when its last row comes into view.
         */
        private final class MyOnScrollListener implements AbsListView.OnScrollListener {

        int totalCount;
        int currentPage;
        int nextPage;
        int pageSize = 10;
        int countPage;


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Worked example: with the first visible row at 0 and 10 rows visible, totalCount is
            // 10, currentPage 1 and nextPage 2, so FIdx is 10 and EIdx is 19, a ten-row page.
            totalCount = firstVisibleItem + visibleItemCount;
            currentPage = totalCount / pageSize;
            nextPage = currentPage + 1;
            FIdx = (nextPage - 1) * pageSize;
            EIdx = pageSize * nextPage - 1;

            // Page count rounds up: Count 100 gives 10 pages, and Count 95 also gives 10.
            if (Count % 10 == 0) {
                countPage = Count / 10;
            } else {
                countPage = Count / 10 + 1;
            }
            Log.i("Log", "flage" + flage + ":" + "countPage:" + countPage);

            // A load starts only when fewer pages are held than exist, the last row is on screen,
            // the next page is within range and no load is in flight.
            if ((flage < countPage) && (totalCount == totalItemCount) && (nextPage <= countPage) && finish) {
                finish = false;
                mListView2.addFooterView(footer);
                final int fIdx = FIdx, eIdx = EIdx; // this scroll's rows, before later scrolls move them
                new Thread() {
                    @Override
                    public void run() {
                        // flage is raised on this request thread, before the delay and the
                        // request.
                        flage = flage + 1;
                        // Waits three seconds before the request, so the footer stays visible at
                        // least that long.
                        SystemClock.sleep(3000);
                        String url = "http://www.shop.example/api/latestLottery/getLatestLottery.action?action=getBarcodeRaffleList&sortID=1000&FIdx=" + fIdx + "&isCount=1" + "&EIdx=" + eIdx;
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.post(url, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                Gson gson = new Gson();
                                JsonObject obj = gson.fromJson(content, JsonObject.class);
                                Type listType = new TypeToken<List<NewKnowBean>>() {}.getType();
                                // Count is updated from every response, so countPage follows the
                                // server's total on later scrolls.
                                Count = gson.fromJson(obj.get("count"), Integer.class);
                                Log.i("Log", "Count == ！" + content);
                                List<NewKnowBean> product = gson.fromJson(obj.get("Rows"), listType);
                                Message msg = new Message();
                                msg.what = SUCCESS_GET_DATAS;
                                msg.obj = product;
                                // The rows reach the list only through mHandler's
                                // SUCCESS_GET_DATAS case, which runs on the handler's thread.
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                super.onFailure(error);
                                Log.i("Log", "error==" + error);
                                mHandler.sendEmptyMessage(FAIL_GET_DATAS);
                            }
                        });
                    }
                }.start();
            }

        }
    }

}

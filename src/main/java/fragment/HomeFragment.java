/*
 * Builds the home screen from three lists cached in the application object: a grid of latest
 * results with a countdown for each item, a horizontal popularity list with progress percentages,
 * and up to three shared-post slots. onAttach reads the cached lists, and onActivityCreated runs
 * initViews, initDatas and initViewOper in that order. A pull-down gesture or onStart posts
 * message 1 to the handler. That message refetches the lists, waits for them through a queued
 * AsyncTask, stops the running countdown and rebuilds the data and click handlers. A background
 * MyThread is given the handler and the code INTERNET_DATE, and the countdown thread TimeDonw
 * posts message 3 on each tick so the grid redraws.
 */
package fragment;

import activity.BaskDetails;
import activity.GoodsDetails;

import adapter.HomeNewAdapter;
import adapter.ListAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.ImageLoaderutils;
import utils.InternetGetDataUtils;

import vo.BaskSingleBean;
import vo.HomeNew;
import vo.MyThread;
import vo.PopularityBean;
import vo.TimeDownBean;
import vo.newclick.NewDetails;

import widget.SlideShowView;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements BaseInteface, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recycler_renqi;        //人气列表
    private ListAdapter mListAdapter;            //人气列表适配器
    private SlideShowView slideShow;            //滚动图片对象

    private GridView newGridView;                //最新揭晓
    private HomeNewAdapter adapter;

    /**
     * Message code passed to MyThread; the handler answers it by refetching the latest-results and
     * popularity lists without rebuilding any view.
     */
    private static final int INTERNET_DATE = 2;
    private BaseActivity act;
    /**
     * Keyed by position in bean; each value is the percentage of participants already joined,
     * computed in initDatas.
     */
    private Map<Integer, Float> map1;                            //人气列表  进度条
    private List<HomeNew> list;                //最新揭晓数据
    private List<PopularityBean> bean;            //人气列表数据list
    /**
     * Filled by runTime from list, one entry per grid item in the same order, and shared by the
     * grid adapter and the TimeDonw thread, which changes the entries in place.
     */
    private List<TimeDownBean> timeDownBeans;//倒计时秒数
    /**
     * Created once in initDatas and set back to null in onDestroy; onPostExecute treats null as
     * the screen being gone.
     */
    private MyThread thread;                    //创建线程对象,从网络获取数据
    /**
     * Replaced on each runTime call; the refresh path stops the previous thread before calling
     * initDatas.
     */
    private TimeDonw mTimeDonw;                 //创建线程 ,倒计时

    private DisplayImageOptions imageOptions;
    private ImageLoader loader;
    /**
     * MyThread receives a copy of this boolean when constructed, so clearing it later only reaches
     * the thread through setFlage.
     */
    private boolean flage;                      //判断线程是否启动
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Scratch values for runTime; after its loop they hold only the last item's split.
     */
    private int minutes, seconds;
    private Map<Integer, String> map;
    private List<BaskSingleBean> bask;          //晒单分享的数据list

    private ImageView one, two, three;          //晒单分享 的三个图标
    private TextView tv_one, tv_two, tv_three;//晒单分享的标题
    private RelativeLayout layoutOne, layoutTwo, layoutThree;//晒单分享的RelativeLayout

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, otherwise this cast throws ClassCastException.
        act = (BaseActivity) context;
        slideShow = new SlideShowView(act);
        //获取数据
        list = (List<HomeNew>) MyApplication.getApp().getDateObject("news");
        bean = (List<PopularityBean>) MyApplication.getApp().getDateObject("renqi");
        bask = (List<BaskSingleBean>) MyApplication.getApp().getDateObject("bask");
    }

    /**
     * Inflated with a null parent, so the root's layout parameters from the XML are not resolved
     * against the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //创建布局
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The three steps depend on this order: initDatas fills the views found by initViews, and
        // initViewOper attaches clicks to them.
        super.onActivityCreated(savedInstanceState);

        //初始化控件
        initViews();
        //初始化数据
        initDatas();
        //初始化操作,如点击事件
        initViewOper();
    }


    /**
     * Each view is looked up through the host activity, not the inflated fragment view, so the
     * fragment layout must already be in the activity's hierarchy, and an id that also appears
     * elsewhere in the activity returns the first match.
     */
    @Override
    public void initViews() {

        //晒单分享
        layoutOne = (RelativeLayout) act.findViewById(R.id.shai_layoutone);
        layoutTwo = (RelativeLayout) act.findViewById(R.id.shai_layouttwo);
        layoutThree = (RelativeLayout) act.findViewById(R.id.shai_layoutthree);

        one = (ImageView) act.findViewById(R.id.shai_imgeone);
        two = (ImageView) act.findViewById(R.id.shai_imgetwo);
        three = (ImageView) act.findViewById(R.id.shai_imgethree);

        tv_one = (TextView) act.findViewById(R.id.shai_tvone);
        tv_two = (TextView) act.findViewById(R.id.shai_tvtwo);
        tv_three = (TextView) act.findViewById(R.id.shai_tvthree);

        //最新揭晓
        newGridView = (GridView) act.findViewById(R.id.newgid);
        //人气列表
        recycler_renqi = (RecyclerView) act.findViewById(R.id.renqiid_recycler);
        //刷新布局
        mSwipeRefreshLayout = (SwipeRefreshLayout) act.findViewById(R.id.id_swipe_ly);
        // Registers this fragment so a pull-down gesture calls onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initDatas() {
        // Before the adapter is built: runTime fills timeDownBeans, which the adapter takes.
        runTime();//计时器
        // If list is null or empty, runTime leaves timeDownBeans as it was, so the adapter gets
        // the previous countdown list or null.
        adapter = new HomeNewAdapter(act, list, timeDownBeans);
        //设置最新揭晓的列表
        newGridView.setAdapter(adapter);
        //开启线程获取数据
        flage = true;
        // Only the first initDatas call starts the thread; later rebuilds from the refresh path
        // find it non-null and reuse it.
        if (thread == null) {
            thread = new MyThread(handler, INTERNET_DATE, flage);
            thread.start();
        }

        // A new map on each call, so a rebuild never keeps percentages from an older list.
        map1 = new HashMap<>();
        if (bean != null) {
            //计算人气列表的进度
            for (int i = 0; i < bean.size(); i++) {
                //CodeSales：已参与人数
                float codeSales = bean.get(i).getCodeSales();
                //codeQuantity:总需参与人数
                float codeQuantity = bean.get(i).getCodeQuantity();
                //baifenbi: 在集合中的进度条的进度
                float baifenbi = (codeSales / codeQuantity) * 100.0F;
                // For example 30 of 120 joined gives 25.0; a codeQuantity of 0 yields Infinity
                // under float division, or NaN when codeSales is also 0.
                map1.put(i, baifenbi);
            }
        }
        //图片加载工具
        imageOptions = ImageLoaderutils.getOpt();
        loader = ImageLoaderutils.getInstance(act);
        //设置晒单分享的数据
        if (bask != null) {
            // Slots are filled in order from the first; a list of any other size, empty or four or
            // more, leaves all three slots as they were.
            if (bask.size() == 1) {
                loader.displayImage(bask.get(0).getPostAllPic(), one, imageOptions);
                tv_one.setText(bask.get(0).getPostTitle());

            } else if (bask.size() == 2) {
                loader.displayImage(bask.get(0).getPostAllPic(), one, imageOptions);
                tv_one.setText(bask.get(0).getPostTitle());

                loader.displayImage(bask.get(1).getPostAllPic(), two, imageOptions);
                tv_two.setText(bask.get(1).getPostTitle());
            } else if (bask.size() == 3) {
                loader.displayImage(bask.get(0).getPostAllPic(), one, imageOptions);
                tv_one.setText(bask.get(0).getPostTitle());

                loader.displayImage(bask.get(1).getPostAllPic(), two, imageOptions);
                tv_two.setText(bask.get(1).getPostTitle());

                loader.displayImage(bask.get(2).getPostAllPic(), three, imageOptions);
                tv_three.setText(bask.get(2).getPostTitle());
            }
        }


        //设置人气列表的数据
        recycler_renqi.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false));
        if (bean != null) {
            final List<PopularityBean> shown = bean; // the list the adapter is built with
            mListAdapter = new ListAdapter(act, bean, map1);
            mListAdapter.setOnItemClickListener(new ListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(act, GoodsDetails.class);
                    // This path sends flages "1" with the goods id, whereas the latest-results
                    // click sends "2" with no id and stores the parsed details in the application
                    // object instead.
                    intent.putExtra("flages", "1");
                    // Reads the snapshot, so a position maps into the list this adapter shows even
                    // after a refresh has reassigned bean.
                    intent.putExtra("id", shown.get(position).getGoodsID());
                    act.startActivity(intent);
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            });
            recycler_renqi.setAdapter(mListAdapter);
        }

    }

    /**
     * 对所有的事件的操作
     */
    @Override
    public void initViewOper() {
        //最新揭晓事件
        final List<HomeNew> shown = list; // the list the grid's adapter was built with
        // The listener is attached only when the list has items; an empty list after a refresh
        // leaves any earlier listener in place.
        if (list != null && list.size() > 0) {
            newGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Skips a position past the end of the snapshot.
                    if (position < shown.size()) {
                        // The tapped item's codeID is appended as the only query value.
                        String newUrl = "http://www.shop.example/api/latestLottery/getGoodsByCodeID.action?&codeID=" + shown.get(position).getCodeID();
                        AsyncHttpClient client = new AsyncHttpClient();
                        // The request runs asynchronously; the details screen opens only once a
                        // response arrives, and a failure does nothing beyond the base handler.
                        client.post(newUrl, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                Gson gson = new Gson();
                                JsonObject object = gson.fromJson(content, JsonObject.class);
                                //解析并跳转
                                Type listType = new TypeToken<List<NewDetails>>() {
                                }.getType();
                                // Expects the response to be a JSON object holding a Rows array;
                                // each element becomes one NewDetails.
                                List<NewDetails> newDetailses = gson.fromJson(object.get("Rows"), listType);
                                //存入全局数据
                                MyApplication.getApp().setDateObject("newDetailses", newDetailses);
                                Intent intent = new Intent(act, GoodsDetails.class);
                                intent.putExtra("flages", "2");
                                act.startActivity(intent);
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                super.onFailure(error);
                            }
                        });
                    }
                }
            });
        }

        //晒单分享事件
        if (bask != null) {
            // Each listener reads the bask field when clicked, not a snapshot, so after a refresh
            // it indexes whatever list the field then holds.
            if (bask.size() == 1) {
                layoutOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(act, BaskDetails.class);
                        intent.putExtra("postID", "" + bask.get(0).getPostID());
                        startActivity(intent);
                    }
                });
            } else if (bask.size() == 2) {
                layoutOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(act, BaskDetails.class);
                        intent.putExtra("postID", "" + bask.get(0).getPostID());
                        startActivity(intent);
                    }
                });
                layoutTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(act, BaskDetails.class);
                        intent.putExtra("postID", "" + bask.get(1).getPostID());
                        startActivity(intent);
                    }
                });
            } else if (bask.size() == 3) {
                layoutOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(act, BaskDetails.class);
                        intent.putExtra("postID", "" + bask.get(0).getPostID());
                        startActivity(intent);
                    }
                });
                layoutTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(act, BaskDetails.class);
                        intent.putExtra("postID", "" + bask.get(1).getPostID());
                        startActivity(intent);
                    }
                });
                layoutThree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(act, BaskDetails.class);
                        intent.putExtra("postID", "" + bask.get(2).getPostID());
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 更新最新揭晓的界面
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by onRefresh after a one second delay.
                case 1:
                    //表示开启线程刷新列表
                    InternetGetDataUtils.getHomeNew("http://www.shop.example/api/home/getAllLottery.action");
                    InternetGetDataUtils.getHomeRenQi("http://www.shop.example/api/home/getListHomePage.action");
                    InternetGetDataUtils.gethomeBask("http://www.shop.example/api/home/getListOrderShows.action");
                    // AsyncTask runs its tasks one after another, so this one ends after the three
                    // fetches have stored their answers: the views are then built from them again,
                    // and only then is the refresh indicator cleared.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void v) {
                            if (thread == null) {//界面已销毁
                                return;
                            }
                            list = (List<HomeNew>) MyApplication.getApp().getDateObject("news");
                            bean = (List<PopularityBean>) MyApplication.getApp().getDateObject("renqi");
                            bask = (List<BaskSingleBean>) MyApplication.getApp().getDateObject("bask");
                            // Stops the old countdown before initDatas may start a new one through
                            // runTime, so the old thread does not keep ticking beside the new one.
                            if (mTimeDonw != null) {
                                mTimeDonw.tStop();
                            }
                            initDatas();
                            initViewOper();
                            // Cleared last, after the views are rebuilt, so the indicator stays up
                            // for the whole reload.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }.execute();
                    break;
                // This code reaches only two of the three lists; the shared-post list is not
                // refetched here.
                case INTERNET_DATE:
                    //表示开启线程获取网络数据
                    InternetGetDataUtils.getHomeNew("http://www.shop.example/api/home/getAllLottery.action");
                    InternetGetDataUtils.getHomeRenQi("http://www.shop.example/api/home/getListHomePage.action");
                    // The fields are reassigned for the next build of the views; the grid, the
                    // popular list and their clicks keep the lists they were built with.
                    list = (List<HomeNew>) MyApplication.getApp().getDateObject("news");
                    bean = (List<PopularityBean>) MyApplication.getApp().getDateObject("renqi");
                    Log.i("Log", "1线程开启中...");
                    break;
                // Sent by TimeDonw after each pass over the countdowns, so the grid redraws with
                // the new values.
                case 3:
                    //刷新页面
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }

        }
    };

    /**
     * 倒计时的方法
     */
    public void runTime() {
        // With no items, no thread is started and timeDownBeans is not replaced.
        if (list != null && list.size() > 0) {
            timeDownBeans = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // getSeconds is a string; "125" gives 2 minutes and 5 seconds, and a non-numeric
                // value throws NumberFormatException.
                minutes = (Integer.parseInt(list.get(i).getSeconds()) / 60);//分钟
                seconds = Integer.parseInt(list.get(i).getSeconds()) % 60;//秒
                TimeDownBean td = new TimeDownBean(minutes, seconds);
                timeDownBeans.add(td);
            }
            // The thread gets the same list the adapter is built with, so its in-place changes
            // show at the next redraw.
            mTimeDonw = new TimeDonw(timeDownBeans);
            mTimeDonw.start();//開始計時
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Schedules a refresh each time the fragment starts, so returning to it reloads the lists
        // about a second later.
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Log", "已经销毁");
        // The flag and interrupt reach MyThread first; nulling thread then makes a pending
        // onPostExecute return without touching the views.
        flage = false;
        thread.setFlage(flage);
        thread.interrupt();
        thread = null;
        if (mTimeDonw != null) {
            mTimeDonw.tStop();
            mTimeDonw = null;
        }
    }

    /**
     * 表示下载刷新数据
     */
    @Override
    public void onRefresh() {
        // Delayed by 1000 ms; repeated calls queue separate messages, and each one runs the full
        // reload.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 倒计时的线程
     */
    class TimeDonw extends Thread {
        /**
         * Used as both step and pause: each pass subtracts 10 from every running countdown, then
         * sleeps 10 ms.
         */
        private final int TIME = 10;
        List<TimeDownBean> dates;
        /**
         * Count of countdowns still above zero; volatile so that a tStop from another thread is
         * seen by the loop.
         */
        volatile int size;

        public TimeDonw() {
        }

        public TimeDonw(List<TimeDownBean> dates) {
            this.dates = dates;
        }

        @Override
        public void run() {
            size = dates.size();
            // For example an item at 25 goes to 15, then 5, then -5, and size drops by one on that
            // third pass; the loop ends once size is no longer positive.
            while (size > 0) {
                for (TimeDownBean u : dates) {
                    int msecond = u.getMsecond();
                    if (msecond > 0) {
                        u.setMsecond(msecond - TIME);

                        if (u.getMsecond() <= 0) {
                            size--;//当数据为0时,意味着这个数据源停止,size--
                        }
                    }
                }
                // A message goes out on every pass, whether or not any value changed.
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);

                try {
                    // An interrupted sleep is only logged, so interrupt alone does not end this
                    // loop; tStop does.
                    Thread.sleep(TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d("Log", "thread is stop");
        }


        public void tStop() {
            // Takes effect at the next check of the while condition; a pass already under way
            // still finishes, sends its message and sleeps first.
            size = 0;//停止线程
        }
    }
}

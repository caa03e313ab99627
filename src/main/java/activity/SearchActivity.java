/*
 * Searches goods by keyword and shows the results in a paged list, with a percent-sold value for
 * each row. A click on search strips the spaces from the key and runs searchGoods, whose AsyncTask
 * fetches rows 0 to 9, stores the total in Count and builds the adapter. Scrolling to the end then
 * loads the next ten rows on a background thread and passes them to mHandler, which appends them
 * on the main thread. The scroll listener and mHandler share finish and flage, so only one page
 * load runs at a time and loaded pages are counted. The cart icon finishes the screen and leaves a
 * shared flag that ShowActivity.onStart reads to open its cart tab.
 */
package activity;

import adapter.AllAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mydb.CarBean;
import mydb.MyDatabaseAdapter;

import utils.GetStringUtils;
import utils.InternetGetDataUtils;

import vo.AllProduct;

import widget.BadgeView;

public class SearchActivity extends BaseActivity implements BaseInteface {
    private EditText content;
    private TextView search;
    /**
     * Result rows in list order; list positions index into it, and pages loaded later are appended
     * to it.
     */
    private List<AllProduct> data;
    private ListView mListView;
    private AllAdapter adapter;
    /**
     * Maps row position to percent sold (sales / quantity * 100); setDataPb fills it and it goes
     * to the adapter together with data.
     */
    private Map<Integer,Float> map;
    /**
     * Row bounds of the next page, rewritten on every scroll event; the first request uses a fixed
     * 0 and 9 in its URL instead.
     */
    private int FIdx;
    /**
     * Search key with all spaces removed, reused for every page request of the current search.
     */
    private String strs;
    /**
     * Loading row shown at the bottom of the list while a page request is in flight.
     */
    private View footer;
    private ImageView car;
    private List<CarBean> bean;
    private MyDatabaseAdapter db;
    /**
     * Total number of matching goods as reported by the server, used to compute the page count.
     */
    private int Count;
    /**
     * True while no page load is running; the scroll listener clears it before starting a load and
     * mHandler sets it back when the load ends, so loads never overlap.
     */
    private boolean finish=true;
    private static final int SUCCESS_GET_DATA=0;
    private static final int FAIL_GET_DATA=1;
    private int EIdx=9;
    /**
     * Each new search resets it to 1 because the first page arrives with the search itself; the
     * scroll listener loads more only while it is below the page count.
     */
    private int  flage=1; // 标记上拉的次数;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_searchall);
        // initDatas attaches the badge to car, so initViews has to run first.
        initViews();
        initDatas();
        initViewOper();
    }

    @Override
    public void initViews() {
        content= (EditText) findViewById(R.id.search_edt
        );
        search= (TextView) findViewById(R.id.search_search);
        mListView= (ListView) findViewById(R.id.search_listview);
        car= (ImageView) findViewById(R.id.search_car);
        footer=View.inflate(this,R.layout.footer,null);
        InternetGetDataUtils.initSystemBar(SearchActivity.this);
    }

    @Override
    public void initDatas() {
        map=new HashMap<Integer,Float>();
         // Cart badge on the car icon showing how many rows the local cart database holds; it is
         // shown only when that count is non-zero.
         BadgeView badgeView=new BadgeView(SearchActivity.this,car);
         db=new MyDatabaseAdapter(SearchActivity.this);
        bean = db.find();
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(8);
        badgeView.setBadgePosition(2);
        if (bean!=null&&bean.size()!=0) {
            badgeView.setText(""+bean.size());
            badgeView.show();
        }
        // Kept in the application-wide object store under "badgeView", where other code can reach
        // it.
        MyApplication.getApp().setDateObject("badgeView",badgeView);
    }

    @Override
    public void initViewOper() {
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flage=1;// 恢复参数为1；
                strs=content.getText().toString().trim();
                if (strs==null||strs.length()==0){
                    Toast.makeText(SearchActivity.this,"请输入搜索的信息",Toast.LENGTH_SHORT).show();
                }else {
                    // Removes every space. For example, "red  cup" splits into "red", "" and "cup"
                    // and joins to "redcup"; the empty piece from the double space adds nothing.
                    if (strs.contains(" ")){
                        String[] sp=strs.split(" ");
                        strs="";
                        for (int i = 0; i <sp.length ; i++) {
                            strs+=sp[i];
                        }
                    }
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); // 收起软件盘
                    im.hideSoftInputFromWindow(v.getWindowToken(),0);
                    searchGoods();
                }

            }
        });
        car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShowActivity.onStart reads this flag after this screen closes and switches to
                // its cart tab.
                MyApplication.getApp().setDateObject("Flagedelete","toCar");
                finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(SearchActivity.this,GoodsDetails.class);
                intent.putExtra("flages","1");
                // The goods id of the tapped row goes to the details screen together with the
                // "flages" value "1".
                intent.putExtra("id",data.get(position).getGoodsID());
                startActivity(intent);
            }
        });

    }

//搜索商品
    public void searchGoods(){
        // doInBackground runs the blocking fetch off the main thread; onPostExecute then parses
        // and binds the result on the main thread.
        AsyncTask<String, Void, String> taks=new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return GetStringUtils.getData(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.i("Log","s="+s);
                Gson gson=new Gson();
                // 拿到Rows的数据放个

                JsonObject obj=gson.fromJson(s,JsonObject.class);
                // A null parse result, as from an empty response, or a missing count field is
                // reported as a network problem and leaves the list unchanged.
                if (obj==null||obj.get("count")==null){
                    Toast.makeText(SearchActivity.this,"请检查网络后重试!",Toast.LENGTH_SHORT).show();
                    return;
                }
                Type type=new TypeToken<List<AllProduct>>(){}.getType();
                data=gson.fromJson(obj.get("Rows"),type);
                Count=gson.fromJson(obj.get("count"),Integer.class);
                // Zero hits only show a message; the steps below still bind the result and replace
                // the earlier list.
                if (Count==0){
                    Toast.makeText(SearchActivity.this,"哎呀，没有您所查询的商品",Toast.LENGTH_LONG).show();

                }
                // Percentages are computed before the adapter is created, so the adapter receives
                // a filled map.
                setDataPb();
                MyApplication.getApp().setDateObject("SAdelete","true");
                adapter=new AllAdapter(SearchActivity.this,data,map);
                // Adding the footer before setAdapter makes ListView wrap the adapter with footer
                // support, which older platform versions need before the scroll listener's later
                // addFooterView can work; it is removed at once, so no loading row shows yet.
                mListView.addFooterView(footer);
                mListView.setAdapter(adapter);
                mListView.removeFooterView(footer);
                // Each search installs a fresh listener in place of the previous one.
                mListView.setOnScrollListener(new MyOnScrollListener());

            }
        };
        // First page: FIdx=0 and EIdx=9 request rows 0 to 9, which is ten rows and matches the
        // listener's pageSize; the key is appended after space removal.
        String url="http://www.shop.example/api/allgoods/getSearchList.action?action=getSearchList&EIdx=9&orderFlag=1&isCount=1&FIdx=0&key="+strs;
        taks.execute(url);
    }

    // 设置进度条
    public void setDataPb(){
        if (data!=null){
            for (int i = 0; i <data.size() ; i++) {
                float sales=data.get(i).getCodeSales();
                float quantity=data.get(i).getCodeQuantity();
                // Percent sold per row: 30 sales of 120 gives 30 / 120 * 100 = 25.0. Because this
                // is float division, a quantity of 0 gives Infinity or NaN, not an exception. Each
                // call recomputes every row from index 0, so after an append the old entries are
                // rewritten with the same values.
                map.put(i, sales/quantity*100);
            }
        }
    }

    /**
     * Turns a scroll to the bottom of the list into a request for the next ten rows.
     */
    private final class MyOnScrollListener implements AbsListView.OnScrollListener {
        private int pageSize;// 每一页展现多少条数据
        private int countPage;// 通过计算后得到一共有多少页

        public MyOnScrollListener() {
            pageSize=10;
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        // firstVisibleItem对应的是第一个显示在屏幕上的item的下标
        // visibleItemCount则是有多少个item同时显示在了屏幕上
        // totalItemCount则对应了这一共有多少个item
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Index just past the last visible row; it equals totalItemCount when the bottom row
            // is on screen.
            int lastItemIndex=firstVisibleItem+visibleItemCount;
            //通过计算得到总的页数
            if (Count%pageSize==0) {
                countPage=Count/pageSize;
            }else {
                countPage=Count/pageSize+1;
            }
            int pageIndex=lastItemIndex/pageSize;//用于判断当前是第几页
            pageIndex=pageIndex+1;//第一页已经有了所以得+1是第二页
              // Example: with 10 rows loaded and rows 4 to 9 visible, lastItemIndex is 10,
              // pageIndex is 2, FIdx is 10 and EIdx is 19, which is the next ten rows.
              FIdx=(pageIndex-1)*pageSize;
              EIdx=pageIndex*pageSize-1;

            // Loads only when fewer than countPage pages are in (flage counts them), the bottom
            // row is visible, the page is in range and no other load is running. With Count 23,
            // loads stop once flage reaches 3.
            if (flage<=countPage-1&&lastItemIndex==totalItemCount&&pageIndex<=countPage&&finish) {
                finish=false;
                mListView.addFooterView(footer);
                final int f=FIdx,e=EIdx; // 等待期间继续滑动会改写FIdx/EIdx
                new Thread(){
                  @Override
                  public void run() {
                      // Waits three seconds before posting, so the footer stays visible for at
                      // least that long.
                      SystemClock.sleep(3000);
                      String url="http://www.shop.example/api/allgoods/getSearchList.action?action=getSearchList&EIdx="+e+"&orderFlag=1&isCount=1&FIdx="+f+"&key="+strs;
                      AsyncHttpClient client=new AsyncHttpClient();
                      client.post(url,new AsyncHttpResponseHandler(){
                          @Override
                          public void onSuccess(String content) {
                              super.onSuccess(content);
                              Gson gson=new Gson();
                              // 拿到Rows的数据放个
                              JsonObject obj=gson.fromJson(content,JsonObject.class);
                              Type type=new TypeToken<List<AllProduct>>(){}.getType();
                              List<AllProduct> list=gson.fromJson(obj.get("Rows"),type);
                              // The response callback hands the rows to mHandler, which is the
                              // only code that changes data and the list after a page load.
                              Message msg=new Message();
                              msg.what=SUCCESS_GET_DATA;
                              msg.obj=list;
                              mHandler.sendMessage(msg);

                          }

                          @Override
                          public void onFailure(Throwable error) {
                              super.onFailure(error);
                              Log.i("Log","error=="+error);
                              mHandler.sendEmptyMessage(FAIL_GET_DATA);
                          }
                      });

                  }
              }.start();

            }


        }
    }


    /**
     * Created during field initialization on the main thread, so it uses the main looper and
     * handleMessage runs where views may be changed.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SUCCESS_GET_DATA:
                    List<AllProduct> list=(List<AllProduct>)msg.obj;
                    // Appends the page to data, recomputes the percentages for all rows and tells
                    // the adapter to redraw.
                    data.addAll(list);
                    setDataPb();
                    adapter.notifyDataSetChanged();
                    flage += 1; // 上拉加载更多，flage要+1；
                    // Reopens the scroll trigger for the next page.
                    finish=true;
                    if (mListView.getFooterViewsCount()>0){
                        mListView.removeFooterView(footer);
                    }
                    break;
                case FAIL_GET_DATA:
                    // On failure flage is unchanged, so the next scroll to the bottom requests the
                    // same page again.
                    finish=true;
                    mListView.removeFooterView(footer);
                    Toast.makeText(SearchActivity.this,"请检查网络后重试!",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}

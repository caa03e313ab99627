/*
 * Shows share posts from the server, either for the goods item named by the goodsID extra or, when
 * that extra is absent, without a goods filter. initDatas reads the id and starts the request. Its
 * success callback stores the rows in data, sets a GoodsBaskAdapter and shows the empty view when
 * count is 0. Tapping a row opens BaskDetails with that row's postID taken from data.
 */
package activity;

import adapter.GoodsBaskAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import vo.GoodsBaskBean;

public class GoodsBask extends BaseActivity implements BaseInteface {

  private ListView mListView;
  /**
   * Filled only by the success callback; the item click listener reads rows from it by position.
   */
  private List<GoodsBaskBean> data;
  private int goodsID;
  private ImageView back;
  private LinearLayout no;// 无晒单时显示
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_goodsbask);

    initViews();
    initDatas();
    initViewOper();

  }

  @Override
  public void initViews() {
    mListView = (ListView) findViewById(R.id.goodsbask_listview);
    back = (ImageView) findViewById(R.id.goodsbask_back);
    no = (LinearLayout) findViewById(R.id.car_layoutview);
    InternetGetDataUtils.initSystemBar(GoodsBask.this);
  }

  @Override
  public void initDatas() {
    // Defaults to 0 when no goodsID extra was passed; it must be read before getData, which builds
    // the request URL from it.
    goodsID = getIntent().getIntExtra("goodsID", 0);
    // 得到晒单数据
    getData();
  }

  @Override
  public void initViewOper() {
    back.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(GoodsBask.this,BaskDetails.class);
        // postID is passed as a string extra built from the row's value.
        intent.putExtra("postID",""+data.get(position).getPostID());
        startActivity(intent);
      }
    });
  }

  public void getData() {
    String newUrl;
    // With goodsID 0 the goodsID parameter is left out; otherwise it is inserted, so 42 gives
    // "...&goodsID=42&isCount=1...".
    if (goodsID == 0) {
       newUrl = "http://www.shop.example/api/allgoods/getGoodsShareList.action?"
              + "action=getPageForGoodsPostSingle&isCount=1&FIdx=0&EIdx=10";
    } else {
       newUrl = "http://www.shop.example/api/allgoods/getGoodsShareList.action?"
              + "action=getPageForGoodsPostSingle&goodsID=" + goodsID
              + "&isCount=1&FIdx=0&EIdx=10";
    }
    AsyncHttpClient client = new AsyncHttpClient();
    // The loopj client delivers callbacks on the thread that started the request, here the main
    // thread, so views and toasts are used directly.
    client.post(newUrl, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(String content) {
        super.onSuccess(content);
        Log.i("Log", "content:" + content);
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(content, JsonObject.class);
        Type listType = new TypeToken<List<GoodsBaskBean>>() {
        }.getType();
        // count drives only the empty view; the list itself comes from the "Rows" array.
        int count = gson.fromJson(jsonObject.get("count"), Integer.class);
        data = gson.fromJson(jsonObject.get("Rows"), listType);
        mListView.setAdapter(new GoodsBaskAdapter(GoodsBask.this, data));
        // An adapter is set even for an empty result, and the "no" layout covers the no-data case.
        if (count == 0) {
          no.setVisibility(View.VISIBLE);
        } else {
          no.setVisibility(View.GONE);
        }

      }
      @Override
      public void onFailure(Throwable error) {
        super.onFailure(error);
        // On failure, data and any earlier adapter are left as they were, and only a toast is
        // shown.
        Toast.makeText(GoodsBask.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
      }
    });
  }
}

/*
 * Lists the items returned by the user's order-list request and reloads them each time the screen
 * becomes visible. onCreate binds the views and builds the progress dialog. onStart then calls
 * getGoods, which shows the dialog and fetches JSON off the main thread. On the main thread it
 * fills the list through GetGoodAdapter, or on code 999 clears the stored login. Every path
 * through onPostExecute dismisses the shared dialog.
 */
package activity;

import adapter.GetGoodAdapter;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import utils.ProgressDialogUtils;
import utils.UserLoginRequest;

import vo.GetGoodsBean;

/**
 * 获得商品
 */
public class GetGoodActivity extends BaseActivity implements BaseInteface {
    
    /**
     * Created in initDatas, which runs in onCreate before onStart calls getGoods, so it exists
     * whenever it is shown.
     */
    private ProgressDialog dialog;
    private GetGoodAdapter adapter;
    private ListView listview;
    private ImageView back;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_getgoods);
        initViews();
        initDatas();
        initViewOper();
    }
    
    @Override
    public void initViews() {
        listview = (ListView) findViewById(R.id.getgoods_listview);
        back = (ImageView) findViewById(R.id.getgoods_back);
        InternetGetDataUtils.initSystemBar(GetGoodActivity.this);
    }
    
    @Override
    public void initDatas() {
        dialog = ProgressDialogUtils.getPd(this);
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
    
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the list is fetched again and a new adapter
        // replaces the old one each time.
        getGoods();
    }
    
    /**
     * 获得商品
     */
    public void getGoods(){
        dialog.show();
        new AsyncTask<String, Void, String>(){
            @Override
            protected String doInBackground(String... params) {
                // Stays null if the request throws, and onPostExecute treats that like an empty
                // reply.
                String result=null;
                try {
                    result=UserLoginRequest.getString(GetGoodActivity.this,params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Gson gson=new Gson();
                // Gson returns null for a null or empty string, so a failed fetch ends here with
                // only the dialog dismissed.
                JsonObject jo=gson.fromJson(s,JsonObject.class);
                if(jo==null){
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                    return;
                }
                // 没有 code 字段时表示请求成功
                String code=String.valueOf(gson.fromJson(jo.get("code"),Integer.class));
                if(code.equals("null")){
                    int count=gson.fromJson(jo.get("count"),Integer.class);
                    Type listType=new TypeToken<List<GetGoodsBean>>(){}.getType();
                    List<GetGoodsBean> getgood=gson.fromJson(jo.get("listItems"),listType);
                    adapter=new GetGoodAdapter(GetGoodActivity.this,getgood);
                    listview.setAdapter(adapter);
                }else if("999".equals(code)){
                    Toast.makeText(GetGoodActivity.this,"请先登陆",Toast.LENGTH_SHORT).show();
                    InternetGetDataUtils.deleteInfo(GetGoodActivity.this);
                }
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        }.execute("http://www.shop.example/api/my/getMyOrderList.action?action=getUserOrderList&FIdx=0&EIdx=20&isCount=1");
    }
}

/*
 * Hosts the main screen: five bottom tabs whose fragments are swapped into one container, with a
 * title and two top icons that change per tab. Creation builds the tabs, shows the cart-count
 * badge and starts a server version check that may offer an upgrade dialog. Each onStart reloads
 * the saved user info into the shared application store and, if SearchActivity left its "toCar"
 * flag, switches to the cart tab. Clicks arrive through onclick by view id, and the back key asks
 * for confirmation before finishing.
 */
package activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import fragment.CarFragment;
import fragment.HomeFragment;
import fragment.MineFragment;
import fragment.MoreFragment;
import fragment.NewFragment;

import java.io.File;
import java.util.List;

import mydb.CarBean;
import mydb.MyDatabaseAdapter;

import utils.InternetGetDataUtils;
import utils.SPSavaObject;

import vo.UserInfoBean;

import widget.BadgeView;

public class ShowActivity extends BaseActivity implements BaseInteface {
    private Toolbar toolbar;
    private TextView title;
    private ImageView image;
    /**
     * Bottom tab labels and icons, with indexes 0 to 4 matching frag.
     */
    private TextView[] tv=new TextView[5];
    private ImageView[] iv=new ImageView[5];
    /**
     * Unselected tab icons by tab index; resK holds the selected icons in the same order.
     */
    private int resG[] ={R.drawable.tab_home,R.drawable.tab_new,R.drawable.tab_pro,R.drawable.tab_car,R.drawable.tab_mine};
    private int resK[]={R.drawable.tab_home_s,R.drawable.tab_new_s,R.drawable.tab_pro_s,R.drawable.tab_car_s,R.drawable.tab_mine_s};
    /**
     * Tab fragments: 0 home, 1 latest results, 2 all goods, 3 cart and 4 personal center, as set
     * in initViews and switched in onclick.
     */
    private Fragment frag[]=new Fragment[5];
    private FragmentTransaction transaction;
    private View v,v_gb,v_mb,v_renqi,v_shai,v_jiexiao;
    /**
     * Logged-in user, read in onStart; it is null when no saved login exists, and then the
     * purchase-record entry is refused.
     */
    private UserInfoBean info;
    private File file;
    private ImageView out;
    private ImageView carIcon;
    private BadgeView bv;
    private List<CarBean> bean;
    private MyDatabaseAdapter db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        // onDestroy passes null to the same call, which pairs with this one.
        setBac(this);
        initViews();
        initDatas();
        initViewOper();
    }

    @Override
    public void initViews() {
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        title= (TextView) findViewById(R.id.show_title);
        image= (ImageView) findViewById(R.id.show_image);
        out= (ImageView) findViewById(R.id.show_out);
        iv[0]=(ImageView) findViewById(R.id.act_home_item1_img);
        iv[1]=(ImageView) findViewById(R.id.act_home_item2_img);
        iv[2]=(ImageView) findViewById(R.id.act_home_item3_img);
        iv[3]=(ImageView) findViewById(R.id.act_home_item4_img);
        iv[4]=(ImageView) findViewById(R.id.act_home_item5_img);
        tv[0]= (TextView) findViewById(R.id.act_home_item1_tv);
        tv[1]= (TextView) findViewById(R.id.act_home_item2_tv);
        tv[2]= (TextView) findViewById(R.id.act_home_item3_tv);
        tv[3]= (TextView) findViewById(R.id.act_home_item4_tv);
        tv[4]= (TextView) findViewById(R.id.act_home_item5_tv);
        frag[0]=new HomeFragment();
        frag[2]=new MoreFragment(); // 所有商品
        frag[1]=new NewFragment();
        frag[3]=new CarFragment();
        frag[4]=new MineFragment();
        // The same view as iv[3], the cart tab icon, which carries the badge.
        carIcon= (ImageView) findViewById(R.id.act_home_item4_img);
        // Home is shown at start, and its label is colored as selected to match.
        transaction=getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment,frag[0]);
        transaction.commit();
        tv[0].setTextColor(Color.parseColor("#E9284C"));
        v=findViewById(R.id.home_layout_new);
        v_gb=findViewById(R.id.home_layout_shai);
        v_mb=findViewById(R.id.home_layout_gou);
        v_renqi=findViewById(R.id.home_layout_ren);
        v_shai=findViewById(R.id.home_layout_shaidan);
        v_jiexiao=findViewById(R.id.home_layout_jiexiao);
        InternetGetDataUtils.initSystemBar(ShowActivity.this);
    }

    @Override
    public void initDatas() {
        // Starts the asynchronous version check; its dialog can appear later, while the screen is
        // open.
        getVersion();
        db=new MyDatabaseAdapter(ShowActivity.this);
        bean = db.find();
        bv=new BadgeView(ShowActivity.this,carIcon);
        bv.setTextColor(Color.WHITE);
        bv.setTextSize(8);
        bv.setBadgePosition(2);
        // The badge shows the number of cart rows and is hidden when the cart is empty.
        if (bean!=null&&bean.size()!=0) {
            bv.setText(""+bean.size());
            bv.show();
        } else  {
            bv.setVisibility(View.INVISIBLE);
        }
        // Kept in the application-wide object store under "bv" for other code to reach.
        MyApplication.getApp().setDateObject("bv",bv);

    }

    @Override
    public void initViewOper() {

    }



    /**
     * select is a tab index from 0 to 4; a value outside that range sets every tab to unselected
     * and leaves the fragment unchanged.
     */
    private void updateView(int select) {
        for (int i = 0; i < 5; i++) {
            if (i ==select) {
                // Begins a fresh transaction each time, because a transaction can be committed
                // only once.
                transaction=getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment,frag[i]);
                transaction.commit();
                // The selected tab gets red text and its resK icon; every other tab turns gray
                // with its resG icon.
                tv[i].setTextColor(Color.parseColor("#E9284C"));
                iv[i].setImageResource(resK[i]);

            } else {
                tv[i].setTextColor(Color.parseColor("#969696"));
                iv[i].setImageResource(resG[i]);
            }
        }
    }
    /**
     * Dispatches clicks by view id; the tab cases also set the title and which of the two top
     * icons is shown.
     */
    public void onclick(View view){
        switch (view.getId()){
            case R.id.show_image:  //搜索商品
                Intent intents=new Intent(this,SearchActivity.class);
                startActivity(intents);
                break;
            case R.id.act_main_item1: // 首页
                updateView(0);
                title.setText("首页");
                image.setVisibility(View.VISIBLE);
                out.setVisibility(View.GONE);
                break;
            case R.id.act_home_item2://最新揭晓
                updateView(1);
                title.setText("最新揭晓");
                image.setVisibility(View.GONE);
                out.setVisibility(View.GONE);
                break;
            case R.id.act_home_item3:// 所有商品
                updateView(2);
                title.setText("所有商品");
                image.setVisibility(View.VISIBLE);
                out.setVisibility(View.GONE);
                break;
            case R.id.act_home_item4:// 购物车
                updateView(3);
                title.setText("购物车");
                image.setVisibility(View.GONE);
                out.setVisibility(View.GONE);
                break;
            case R.id.act_home_item5://个人中心
                updateView(4);
                title.setText("个人中心");
                image.setVisibility(View.GONE);
                out.setVisibility(View.VISIBLE);
                break;
            // These home shortcuts change the tab and title but leave the top icons as they were.
            case R.id.home_layout_jiexiao:
                updateView(1);
                title.setText("最新揭晓");
                break;
            case R.id.home_layout_ren: // 人气热卖
                updateView(2);
                title.setText("所有商品");
                break;
            case R.id.home_layout_shaidan:

                toGd();
                break;
            case R.id.home_layout_new:
                updateView(2);
                title.setText("所有商品");
                break;
            case R.id.home_layout_shai:
                toGd();
                break;
            case R.id.home_layout_gou:
                // 未登录时提示先登录
                if (info==null){
                    Toast.makeText(ShowActivity.this,"请先登录!",Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent=new Intent(this,MyBuyLog.class);
                startActivity(intent);
                break;


        }
    }

//跳到晒单页面
    public void toGd(){
        Intent intent=new Intent(ShowActivity.this,GoodsBask.class);
        startActivity(intent);
    }


    @Override
    protected void onStart() {
        // Runs each time the screen becomes visible, so a login or logout made on another screen
        // is picked up on return.
        super.onStart();
        Log.i("Log","ShowActivity:");
        // The presence of this preferences file is taken to mean a user is logged in.
        file=new File(getApplicationInfo().dataDir+"/shared_prefs","COOKIE.xml");
        if (file.exists()){
            try {
                // If the read fails, the error is only logged and info keeps its earlier value.
                info=(UserInfoBean)SPSavaObject.readOAuth(ShowActivity.this,"UserInfo");
                MyApplication.getApp().setDateObject("UserInfo",info);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Log","异常信息"+e.toString());
            }
        }else {
            info=null;
            MyApplication.getApp().setDateObject("UserInfo",info);
       }

        //如果搜索中添加了东西则继续在购物车那里进行操作。
        String flage=""+MyApplication.getApp().getDateObject("Flagedelete");
        if (!"null".equals(flage)){
            Log.i("Log","ShowActivity:"+flage);
            // Set by SearchActivity's cart icon; opens the cart tab the same way a tab click
            // would.
            if ("toCar".equals(flage)){
                updateView(3);
                title.setText("购物车");
                image.setVisibility(View.GONE);
                out.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setBac(null);
    }
    /**
     * Compares the installed versionName with the server's version and offers a download link when
     * the server's is newer.
     */
    public void getVersion(){
        String url="http://www.shop.example/api/version/android.action";
        //获取版本号:
        String localVersion=null;
        try {
            PackageInfo packageInfo=getApplicationContext().getPackageManager().getPackageInfo(getPackageName(),0);
            // Stays null if the package lookup fails.
            localVersion=packageInfo.versionName;
            Log.i("Log","版本号:"+localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client=new AsyncHttpClient();
        final  String finalLocalVersion=localVersion;
        client.post(url,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Gson gson=new Gson();
                JsonObject obj=gson.fromJson(content,JsonObject.class);
                // Response fields: version, the download url, and the info text shown in the
                // dialog.
                final String version=gson.fromJson(obj.get("version"),String.class);
                final String downUrl=gson.fromJson(obj.get("url"),String.class);
                String info=gson.fromJson(obj.get("info"),String.class);
                Log.i("Log","finalLocalVersion:"+finalLocalVersion);
                Log.i("Log","version:"+version);
                Log.i("Log","version.compareTo(finalLocalVersion):"+version.compareTo(finalLocalVersion));
                //如果有新版本，则提示版本升级（界面已关闭则不再弹出）
               if (compareVersion(version,finalLocalVersion)>0&&!isFinishing()){
                   AlertDialog.Builder builder=new AlertDialog.Builder(ShowActivity.this);
                   builder.setTitle("版本升级");
                   builder.setMessage(info);
                   builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           //在这里指定一个新的网址，利用浏览器来下载
                           Intent tp = new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl));
                           startActivity(tp);
                       }
                   }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                       }
                   });
                   builder.show();
               }

            }

            // A failed request is ignored, so no dialog appears.
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }
        });
    }

    /**
     * 按数字逐段比较版本号（1.10比1.9新），缺少的段按0算
     */
    private static int compareVersion(String a, String b) {
        // Splits on literal dots; each segment then drops its non-digit characters, so "2-beta"
        // counts as 2.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < x.length || i < y.length; i++) {
            String p = i < x.length ? x[i].replaceAll("\\D", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D", "") : "";
            // Example: "1.10" against "1.9" compares 1 with 1, then 10 with 9, so the result is
            // positive. "2.0" against "2" compares 2 with 2, then 0 with a missing segment read as
            // 0, so it returns 0. A digit run beyond the long range makes parseLong throw
            // NumberFormatException.
            int d = Long.compare(p.isEmpty() ? 0 : Long.parseLong(p), q.isEmpty() ? 0 : Long.parseLong(q));
            // The first segment that differs decides, and later segments are not read.
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定退出么?");
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
        // Returning true consumes the back key and skips the default finish; the screen closes
        // only through the confirm button.
        return true;
    }
}

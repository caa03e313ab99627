/*
 * Checks out the shopping cart: it loads the cart rows from the local database, shows them with a
 * total price, lets the user pick one of three payment methods, and posts the order to the server.
 * Server replies and payment SDK results both arrive as messages on mHandler, which decides the
 * next step on the main thread. A direct points or balance payment clears the cart and opens
 * TotalResult. An order the server hands back is paid through MobileSecurePayer, and that result
 * is confirmed with a second server call before the user info is refreshed and TotalResult opens.
 * The progress dialog created in totalGoods is shared by the later steps, which dismiss it when a
 * branch ends the flow.
 */
package activity;

import adapter.TotalAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mydb.CarBean;
import mydb.MyDatabaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import utils.GetCookies;
import utils.InternetGetDataUtils;
import utils.ListViewHeight;
import utils.ProgressDialogUtils;
import utils.SPSavaObject;
import utils.UserLoginRequest;
import utils.lianlianpay.BaseHelper;
import utils.lianlianpay.MobileSecurePayer;
import utils.lianlianpay.PayOrder;

import vo.UserInfoBean;

import widget.BadgeView;

public class TotalGoods extends BaseActivity implements
        BaseInteface, View.OnClickListener {

    private ListView mListView;
    private MyDatabaseAdapter db;
    /**
     * Cart rows, read once in initDatas. The list stays in memory after the database table is
     * cleared, so it is still what intentResult passes on to TotalResult.
     */
    private List<CarBean> list;
    private ImageView back, blessed, balance, llpay;
    private TextView money, cdMoney, ct_blessed, ct_balance, ct_bl, ct_ba;
    private ProgressDialog dialog;
    private BadgeView bv;

    private View view;
    private TotalAdapter adapter;
    private Map<String, Object> maps;
    private Button pay;
    /**
     * One map per cart row, with the keys cBuyNum, cPeriod and cPid. Gson turns the whole list
     * into the JSON array sent as the goods form field.
     */
    private List<Object> totals;

    /**
     * flage holds the chosen payment method (0 none yet, 1 points, 2 balance, 3 the external
     * payer) and is sent as the type field. payMoney is the sum of every row's join count, in
     * whole currency units.
     */
    private int flage = 0, payMoney;
    private UserInfoBean info;
    /**
     * The what value for server replies from totalGoods. The payer SDK result uses what 1 instead,
     * so the two values must stay distinct.
     */
    private final int SUCCESS_CODE = 10;


    //数据处理
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 连连支付返回的结果
                    String strRet = (String) msg.obj;
                    // The SDK result is a JSON string, and its ret_code picks one of three
                    // branches.
                    JSONObject objContent = BaseHelper.string2JSON(strRet);
                    String retCode = objContent.optString("ret_code");
                    String retMsg = objContent.optString("ret_msg");
                    // For code 0000 the local cart and badge are cleared first. The result is then
                    // reported to the server through paySuccess, which keeps the progress dialog
                    // up until its own reply arrives.
                    if ("0000".equals(retCode)) {
                        db.deleteBiao();
                        dismisShow();
                        paySuccess(strRet);
                    } else if ("2008".equals(retCode)) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        String resulPay = objContent.optString("result_pay");
                        if ("PROCESSING"
                                .equalsIgnoreCase(resulPay)) {
                            BaseHelper.showDialog(
                                    TotalGoods.this,
                                    "提示",
                                    objContent.optString("ret_msg") + "失败的调单的交易状态码："
                                            + retCode,
                                    android.R.drawable.ic_dialog_alert);
                        }
                    } else {
                        // Any other ret_code closes the progress dialog and shows the returned
                        // message together with the code.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        BaseHelper.showDialog(TotalGoods.this, "提示",
                                retMsg + "，失败的交易状态码:" + retCode,
                                android.R.drawable.ic_dialog_alert);
                    }
                    break;
                case SUCCESS_CODE:

                    Gson gson = new Gson();
                    String str = (String) msg.obj;
                    // A null parse result, or a reply without a code field, both leave code null;
                    // the first branch handles that as a network error.
                    JsonObject o = InternetGetDataUtils.parseAnswer(str, "code");
                    Integer code = o == null ? null : gson.fromJson(o.get("code"), Integer.class);
                    if (code == null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(TotalGoods.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
                    } else if (code == 0) {
                        // Code 0 means the order was paid directly with points or balance. The
                        // cart and badge are cleared and intentResult opens TotalResult, while
                        // getUserInfo refreshes the stored user data in the background.
                        getUserInfo();
                        Toast.makeText(TotalGoods.this, "支付成功", Toast.LENGTH_SHORT).show();
                        db.deleteBiao();
                        dismisShow();
                        intentResult();
                    } else if (code == 1) {

                        // Code 1 means the server returned an order for the external payer. The
                        // order is re-serialized and handed to MobileSecurePayer with mHandler and
                        // what 1, so its result comes back to case 1 while the progress dialog
                        // stays open.
                        PayOrder order = gson.fromJson(o.get("order"), PayOrder.class);
                        String content4Pay = BaseHelper.toJSONString(order);
                        MobileSecurePayer msp = new MobileSecurePayer();
                        msp.pay(content4Pay, mHandler, 1, TotalGoods.this, false);

                    } else if (code == 999) {
                        // Code 999 closes the dialog, shows a login prompt and calls deleteInfo.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(TotalGoods.this, "请先登录", Toast.LENGTH_SHORT).show();
                        InternetGetDataUtils.deleteInfo(TotalGoods.this);

                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(TotalGoods.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Hides the badge view kept in the application object under the key bv. It is called right
     * after the cart table is deleted.
     */
    public void dismisShow() {
        bv = (BadgeView) MyApplication.getApp().getDateObject("bv");
        bv.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initDatas, because initDatas writes into the footer text views
        // that initViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_paygoods);
        initViews();
        initDatas();
        initViewOper();
    }

    @Override
    public void initViews() {

        // The footer holding the totals and payment choices is inflated separately and added below
        // the list, so its views are looked up on view, not on the activity.
        view = getLayoutInflater().inflate(R.layout.content_total_footer, null);
        mListView = (ListView) findViewById(R.id.total_listview);
        mListView.addFooterView(view);
        back = (ImageView) findViewById(R.id.total_back);
        blessed = (ImageView) view.findViewById(R.id.total_blessed);
        balance = (ImageView) view.findViewById(R.id.total_balance);
        llpay = (ImageView) view.findViewById(R.id.total_llpay);
        pay = (Button) findViewById(R.id.total_pay);
        money = (TextView) view.findViewById(R.id.total_money);
        cdMoney = (TextView) view.findViewById(R.id.total_cdmoney);
        ct_bl = (TextView) view.findViewById(R.id.total_ct_blp);
        ct_blessed = (TextView) view.findViewById(R.id.total_ct_blessed);
        ct_ba = (TextView) view.findViewById(R.id.total_ct_bap);
        ct_balance = (TextView) view.findViewById(R.id.total_ct_balance);

        back.setOnClickListener(this);
        blessed.setOnClickListener(this);
        balance.setOnClickListener(this);
        llpay.setOnClickListener(this);
        pay.setOnClickListener(this);

        InternetGetDataUtils.initSystemBar(this);

    }

    @Override
    public void initDatas() {
        // User info cached in the application object. Its points and balance decide which payment
        // methods may be chosen.
        info = (UserInfoBean) MyApplication.getApp().getDateObject("UserInfo");
        db = new MyDatabaseAdapter(this);
        list = db.find();

        adapter = new TotalAdapter(this, list);
        mListView.setAdapter(adapter);
        ListViewHeight.setListViewHeightBasedOnChildren(mListView);
        totals = new ArrayList<Object>();

        // Each row adds its join count to payMoney. For example, rows with counts 3 and 2 give
        // payMoney 5, which is shown as ￥5.00.
        for (int i = 0; i < list.size(); i++) {
            payMoney += list.get(i).getJoinTime();
            maps = new HashMap<String, Object>();
            maps.put("cBuyNum", list.get(i).getJoinTime());
            maps.put("cPeriod", list.get(i).getPeriod());
            maps.put("cPid", list.get(i).getGoodsID());
            totals.add(maps);
        }
        money.setText("￥" + payMoney + ".00");
        cdMoney.setText("￥" + payMoney + ".00");
        ct_blessed.setText("(您的福分:" + info.getPoints() + ")");
        // Points are compared at 100 per currency unit. With payMoney 5, the user needs at least
        // 500 points.
        if (info.getPoints() >= payMoney * 100) {
            ct_bl.setText("可以使用福分支付");
        } else {
            ct_bl.setText("您的福分不足");
        }
        ct_balance.setText("(您的余额:￥" + info.getBalance() + ")");
        // The balance is compared directly with payMoney, with no scaling.
        if (info.getBalance() >= payMoney) {
            ct_ba.setText("可以使用余额支付");
        } else {
            ct_ba.setText("您的余额不足");
        }
    }

    @Override
    public void initViewOper() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.total_back:
                finish();
                break;
            case R.id.total_pay:
                // flage stays 0 until one of the method icons is chosen, so until then the pay
                // button only shows a prompt.
                if (flage == 0) {
                    Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                } else {
                    totalGoods();

                }
                break;
            case R.id.total_blessed:
                // Choosing a method rechecks the same limits as initDatas. The chosen icon gets
                // istrue_l and the other two are reset to istrue, so exactly one is marked.
                if (info.getPoints() >= payMoney * 100) {
                    flage = 1;
                    blessed.setImageResource(R.drawable.istrue_l);
                    balance.setImageResource(R.drawable.istrue);
                    llpay.setImageResource(R.drawable.istrue);
                } else {
                    Toast.makeText(this, "您的福分不足", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.total_balance:
                if (info.getBalance() >= payMoney) {
                    flage = 2;
                    blessed.setImageResource(R.drawable.istrue);
                    balance.setImageResource(R.drawable.istrue_l);
                    llpay.setImageResource(R.drawable.istrue);
                } else {
                    Toast.makeText(this, "您的余额不足", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.total_llpay:
                // The external payer has no local limit, so it can always be chosen.
                flage = 3;
                blessed.setImageResource(R.drawable.istrue);
                balance.setImageResource(R.drawable.istrue);
                llpay.setImageResource(R.drawable.istrue_l);
                break;
            default:
                break;
        }
    }

    /**
     * Posts type, goods and money as a form with the saved cookie, behind a progress dialog that
     * cannot be cancelled and that later branches close.
     */
    public void totalGoods() {
        dialog = ProgressDialogUtils.getPd(this);
        dialog.setCancelable(false);
        dialog.show();
        Gson gson = new Gson();
        String jsonString = gson.toJson(totals);
        String cookies = GetCookies.getPreference(this, "cookie");
        OkHttpClient client = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("type", String.valueOf(flage));
        builder.add("goods", jsonString);
        builder.add("money", String.valueOf(payMoney));
        RequestBody body = builder.build();
        Request request = new Request.Builder()
                .addHeader("cookie", cookies)
                .post(body)
                .url("http://www.shop.example/api/pay/toPayForAndroid.action")
                .build();
        Call call = client.newCall(request);
        // OkHttp calls back on a worker thread, so both outcomes are forwarded to mHandler with
        // what SUCCESS_CODE instead of touching views here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("Log", "失败" + request);
                mHandler.sendEmptyMessage(SUCCESS_CODE); // 没有结果：关闭进度框并提示
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Message msg = new Message();
                // The body is read here on the worker thread; string() consumes it, so it can be
                // read only once.
                msg.obj = response.body().string();
                msg.what = SUCCESS_CODE;
                mHandler.sendMessage(msg);

            }
        });
    }

    /**
     * Fetches the current user info on a background thread and saves a non-null result both in
     * preferences and in the application cache. It then closes the dialog and finishes this
     * screen.
     */
    public void getUserInfo() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String str = null;
                try {
                    str = UserLoginRequest.getString(TotalGoods.this, params[0]);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return str;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Gson gson = new Gson();
                // Gson returns null for a null input string, which the following check relies on.
                UserInfoBean info = gson.fromJson(s, UserInfoBean.class);
                try {
                    if (info != null) { // 获取失败时保留原来的用户信息
                        SPSavaObject.saveOAuth(TotalGoods.this, "UserInfo", info);
                        MyApplication.getApp().setDateObject("UserInfo", info);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                finish();
            }
        }.execute("http://www.shop.example/api/login/userInfo2.action");
    }

    /**
     * Reports a completed payer payment to the server by copying dt_order, no_order and result_pay
     * from the SDK result into a form. If the JSON lacks one of them, getString throws, and the
     * fields added before it are still sent.
     */
    public void paySuccess(String str) {
        String cookies = GetCookies.getPreference(this, "cookie");
        OkHttpClient client = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        try {
            JSONObject object = new JSONObject(str);
            builder.add("dt_order", object.getString("dt_order"));
            builder.add("no_order", object.getString("no_order"));
            builder.add("result_pay", object.getString("result_pay"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder()
                .addHeader("cookie", cookies)
                .post(body)
                .url("http://www.shop.example/api/pay/payResult.action")
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("Log", "失败" + request);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(TotalGoods.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The AsyncTask only passes the body through. Its purpose is to run the reply
                // handling in onPostExecute, on the main thread.
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        return params[0];
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        Gson gson = new Gson();
                        JsonObject o = InternetGetDataUtils.parseAnswer(s, "code");
                        Integer code = o == null ? null : gson.fromJson(o.get("code"), Integer.class);
                        if (code == null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(TotalGoods.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
                        } else if (code == 0) {
                            // Code 0 refreshes the user info and then shows TotalResult. The other
                            // codes end with the dialog closed and a message.
                            getUserInfoThenShowResult();
                        } else if (code == 999) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(TotalGoods.this, "请重新登陆", Toast.LENGTH_SHORT).show();
                            InternetGetDataUtils.deleteInfo(TotalGoods.this);
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(TotalGoods.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute(response.body().string());

            }
        });
    }

    /**
     * Closes the progress dialog, opens TotalResult with the in-memory cart list as the data
     * extra, and closes checkout. The list must be Serializable for the cast to succeed.
     */
    public void intentResult() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        Intent intent = new Intent(this, TotalResult.class);
        intent.putExtra("data", (Serializable) list);
        startActivity(intent);
        finish();
    }

    /**
     * Works like getUserInfo but ends in intentResult instead of finish, so the result screen
     * opens after the cached user info is updated. It opens even when the fetch returned nothing.
     */
    public void getUserInfoThenShowResult() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String str = null;
                try {
                    str = UserLoginRequest.getString(TotalGoods.this, params[0]);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return str;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Gson gson = new Gson();
                UserInfoBean info = gson.fromJson(s, UserInfoBean.class);
                try {
                    if (info != null) { // 获取失败时保留原来的用户信息
                        SPSavaObject.saveOAuth(TotalGoods.this, "UserInfo", info);
                        MyApplication.getApp().setDateObject("UserInfo", info);
                    }
                    intentResult();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.execute("http://www.shop.example/api/login/userInfo2.action");
    }

}

/*
 * Fetches server data and sends user actions for the shop screens. The data getters download a URL
 * in an AsyncTask, parse the JSON with Gson on the main thread and publish a list under a key in
 * MyApplication's data store. They return at once and publish nothing when the download gives
 * null, so readers must expect the key to be filled later or not at all. The OkHttp methods post a
 * form with a cookie header and pass the response body to a Handler as a Message whose what is the
 * caller's code. The rest clear the stored session, check server answers and tint the status bar.
 */
package utils;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import application.MyApplication;

import base.BaseActivity;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import utils.lianlianpay.BaseHelper;
import utils.lianlianpay.MobileSecurePayer;
import utils.lianlianpay.PayOrder;

import vo.AllProduct;
import vo.BaskSingleBean;
import vo.HomeNew;
import vo.NewKnowBean;
import vo.PopularityBean;
import vo.UserInfoBean;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class InternetGetDataUtils {

    /**
     * 异步获取最新揭晓数据
     * @param url 需要获取数据的路径
     */
    public static void getHomeNew(String url) {
        // doInBackground runs on a worker thread and onPostExecute on the main thread, so the
        // store is written there. The list comes from the listItems field and is stored under
        // news.
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                return GetStringUtils.getData(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s != null) {
                    Gson gson = new Gson();
                    // Gson returns null for a missing JSON element, so a response without the
                    // field stores null under the key rather than failing.
                    JsonObject object = gson.fromJson(s, JsonObject.class);
                    Type listType = new TypeToken<List<HomeNew>>() {
                    }.getType();
                    List<HomeNew> list = gson.fromJson(object.get("listItems"), listType);
                    MyApplication.getApp().setDateObject("news", list);//赋予数据

                }
            }
        }.execute(url);
    }

    /**
     * 异步获取首页人气推荐数据
     * @param url
     */
    public static void getHomeRenQi(String url){
        new AsyncTask<String,Void,String>() {

            @Override
            protected String doInBackground(String... params) {
                return GetStringUtils.getData(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s != null) {
                    Gson gson = new Gson();
                    JsonObject object = gson.fromJson(s, JsonObject.class);
                    Type listType = new TypeToken<List<PopularityBean>>() {
                    }.getType();
                    // Popularity items come from the Rows2 field and are stored under renqi.
                    List<PopularityBean> list = gson.fromJson(object.get("Rows2"), listType);
                    MyApplication.getApp().setDateObject("renqi", list);
                }
            }
        }.execute(url);

    }

    /**
     * 异步获取首页晒图数据
     * @param url
     */

    public static void gethomeBask(String url){
        new AsyncTask<String,Void,String>() {

            @Override
            protected String doInBackground(String... params) {
                return GetStringUtils.getData(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s!=null){

                    if (s!=null){
                        Gson gson = new Gson();
                        JsonObject object = gson.fromJson(s,JsonObject.class);
                        Type listType = new TypeToken<List<BaskSingleBean>>() {}.getType();
                        // Photo-share items come from listItems and are stored under bask.
                        List<BaskSingleBean> bsb = gson.fromJson(object.get("listItems"), listType);
                        MyApplication.getApp().setDateObject("bask",bsb);
                    }
                }
            }
        }.execute(url);
    }

    /**
     * 异步获取开奖数据
     * @param url
     */
    public static void getNew(String url) {
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                return GetStringUtils.getData(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s!=null){
                    Gson gson = new Gson();
                    JsonObject object = gson.fromJson(s,JsonObject.class);
                    Type listType = new TypeToken<List<NewKnowBean>>(){}.getType();
                    // Draw results come from the Rows field and are stored under newknows.
                    List<NewKnowBean> newknow=  gson.fromJson(object.get("Rows"),listType);
                    MyApplication.getApp().setDateObject("newknows",newknow);

                }
            }
        }.execute(url);

    }
    public static void getAllProduct(String url) {
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                return GetStringUtils.getData(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s!= null) {

                    Gson gson = new Gson();
                    JsonObject object = gson.fromJson(s, JsonObject.class);
                    Type listType = new TypeToken<List<AllProduct>>() {
                    }.getType();
                    // Products also come from Rows, stored under all: the same field name as in
                    // getNew, but a different item type.
                    List<AllProduct> product = gson.fromJson(object.get("Rows"), listType);
                    MyApplication.getApp().setDateObject("all", product);
                    }

            }
        }.execute(url);
    }

    /**
     * 获取会员信息
     * @param act
     */
    public static void getUserInfo(final BaseActivity act) {
        // Loads the logged-in user's profile through UserLoginRequest. Any exception there becomes
        // a null result, so every failure ends in the network toast.
        new AsyncTask<String,Void,String>() {
            @Override
            protected String doInBackground(String... params) {
                String str = null;
                try {
                    str = UserLoginRequest.getString(act, params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return str;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s == null) {
                    Toast.makeText(act, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Gson gson = new Gson();
                UserInfoBean info = gson.fromJson(s, UserInfoBean.class);
                try {
                    // Persists the profile in shared preferences first. If that throws
                    // IOException, the in-memory store is not updated and the activity stays open,
                    // because both steps follow it in the same try.
                    SPSavaObject.saveOAuth( act, "UserInfo",info );
                    MyApplication.getApp().setDateObject("UserInfo", info);
                    act.finish();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.execute("http://www.shop.example/api/login/userInfo2.action");
    }


    /**
     * Shows a dialog with a nickname field. A non-blank name is posted with the saved cookie, and
     * the raw response body goes to mHandler with what set to code.
     */
    public static void editorName(final BaseActivity act, final Handler mHandler, final int code) {
        View v = act.getLayoutInflater().inflate(R.layout.content_editorname_item, null);
        final EditText ed = (EditText) v.findViewById(R.id.mine_edt_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("修改昵称");
        builder.setView(v);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("修改", new DialogInterface.OnClickListener() {
            // This listener is registered on the button labelled 修改 and sends the request; the
            // other button only closes the dialog.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // trim removes surrounding spaces, so a name made only of spaces counts as empty
                // and shows the prompt instead of sending.
                String name = ed.getText().toString().trim();
                if (name == null || name.length() == 0) {
                    Toast.makeText(act, "请输入昵称", Toast.LENGTH_SHORT).show();
                } else {
                    String cookies = GetCookies.getPreference(act, "cookie");
                    OkHttpClient client = new OkHttpClient();
                    FormEncodingBuilder builder = new FormEncodingBuilder();
                    builder.add("nicheng", name);
                    RequestBody body = builder.build();
                    Request request = new Request.Builder().addHeader("cookie", cookies).post(body).url("http://www.shop.example/api/my/updateNickName.action").build();
                    Call call = client.newCall(request);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.i("Log", "失败" + request);
                        }
                        @Override
                        public void onResponse(Response response) throws IOException {
                            // OkHttp calls this off the main thread, so the body is handed to the
                            // handler instead of touching views here. body().string() reads the
                            // whole body, and only once.
                            Message msg = new Message();
                            msg.obj = response.body().string();
                            msg.what = code;
                            mHandler.sendMessage(msg);
                        }
                    });
                }
            }
        });
        builder.show();
    }

    /**
     * 解析服务器的回答：请求失败(null)、返回错误页或没有field字段时为null
     */
    public static JsonObject parseAnswer(String s, String field) {
        // Example: null, or a body without the field, gives null; {"code":1} asked for code gives
        // the object; text Gson cannot parse gives null after logging.
        try {
            JsonObject answer = new Gson().fromJson(s, JsonObject.class);
            return answer != null && answer.has(field) ? answer : null;
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 找回密码
     * @param url 请求地址
     * @param cookies
     * @param code
     * @param client
     * @param mHandler
     * @param form
     */
    public static void findPW(String url,String cookies,final int code,OkHttpClient client,final Handler mHandler,FormEncodingBuilder form){
        // Posts the given form to url with the cookie header and reports back through mHandler
        // under code; the caller supplies the client and may reuse it.
        RequestBody body = form.build();
        Request request = new Request.Builder().addHeader("cookie",cookies).post(body).url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("Log", "失败" + request);
                // Failures still send a message under code, so the caller handles success and
                // failure on one path; obj stays null, which parseAnswer turns into null.
                mHandler.sendEmptyMessage(code); // 没有结果：obj为null
            }
            @Override
            public void onResponse(Response response) throws IOException {
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = code;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Asks the server, through UserLoginRequest, to create a recharge order for money. It then
     * starts the payment SDK with the returned order, serialised back to JSON by BaseHelper and
     * passed to MobileSecurePayer together with mHandler and the activity.
     */
    public static void lianLianPay(final BaseActivity act, final Handler mHandler,final int money ){
        new AsyncTask<String,Void,String>() {
            @Override
            protected String doInBackground(String... params) {
                String str = null;
                try {
                    str = UserLoginRequest.getString(act, params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return str;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s == null) {
                    Toast.makeText(act, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Gson gson = new Gson();
                JsonObject ob = gson.fromJson(s,JsonObject.class);
                // The answer must carry a numeric code field. 1 starts payment with the order
                // object, 999 shows a dialog asking the user to log in again, and any other value
                // does nothing.
                int code = gson.fromJson(ob.get("code"),Integer.class);
                if (code==1) {
                    PayOrder order = gson.fromJson(ob.get("order"), PayOrder.class);
                    String content4Pay = BaseHelper.toJSONString(order);
                    MobileSecurePayer msp = new MobileSecurePayer();
                    msp.pay(content4Pay, mHandler, 1, act, false);
                }else if (code==999){
                    BaseHelper.showDialog(act, "提示", "请重新登陆", R.drawable.left);
                }
            }
        }.execute("http://www.shop.example/api/pay/toRecharge.action?money=" + money);
    }

    /**
     * 删除cookie和用户信息
     */
    public static void deleteInfo(BaseActivity act) {
        // commit writes the cleared preferences synchronously before their XML files are deleted
        // below. The UserInfo entry in the in-memory store is reset only when UserInfo.xml
        // existed.
        act.getSharedPreferences("COOKIE", BaseActivity.MODE_PRIVATE).edit().clear().commit();
        act.getSharedPreferences("UserInfo", BaseActivity.MODE_PRIVATE).edit().clear().commit();
        File file = new File(act.getApplicationInfo().dataDir + "/shared_prefs",
                "COOKIE.xml");
        if (file.exists()) {
            file.delete();
        }
        File files = new File(act.getApplicationInfo().dataDir + "/shared_prefs",
                "UserInfo.xml");
        if (files.exists()) {
            files.delete();
            MyApplication.getApp().setDateObject("UserInfo", null);
        }

    }

    /**
     * On API 19 and later, makes the status bar translucent so that the tint view drawn by
     * SystemBarTintManager shows the juhuang colour behind it. The tint calls run on every
     * version.
     */
    public static void initSystemBar( BaseActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.juhuang);
    }

    @TargetApi(19)
    private static void setTranslucentStatus( BaseActivity activity, boolean on) {
        Window win =  activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // FLAG_TRANSLUCENT_STATUS exists from API 19, hence @TargetApi(19) and the version check
        // in initSystemBar. on sets only this bit and off clears only this bit, leaving the other
        // window flags unchanged.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}

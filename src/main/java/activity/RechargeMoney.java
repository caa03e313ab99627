/*
 * Runs the recharge screen. The user picks one preset amount or types an amount, turns on the
 * payment switch, and taps pay; the amount goes to InternetGetDataUtils.lianLianPay together with
 * mHandler. The payment result comes back to mHandler as a string. When its ret_code is "0000",
 * paySuccess posts the order fields to the server with the stored cookie and reads the reply's
 * "code": 0 refreshes the user info and 999 asks the user to log in again. The flage field is
 * shared by the preset clicks, the input's key listener and the pay click, and isOpen gates the
 * pay step.
 */
package activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

import utils.GetCookies;
import utils.InternetGetDataUtils;
import utils.lianlianpay.BaseHelper;

public class RechargeMoney extends BaseActivity implements BaseInteface,View.OnClickListener{

    private ImageView back;
    private ImageView cando;
    private TextView fifty;
    private TextView hundred;
    private TextView thundred;
    private TextView fhundred;
    private TextView thousand;
    private TextView balance;
    private EditText input;
    private Button pay;
    /**
     * One white drawable, reused as the background of every unselected preset and of the input box
     * whenever another choice is highlighted.
     */
    private ColorDrawable cd;
    /**
     * Payment switch state, flipped by each tap on cando; the pay button refuses to go on while it
     * is false.
     */
    private boolean isOpen = false;
    /**
     * Amount to charge in whole units. 0 means nothing is chosen. The preset taps set 50, 100,
     * 200, 500 or 1000, a key event in the input resets it to 0, and on pay a non-empty input
     * replaces it.
     */
    private int flage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recharge);
        // The views must be bound before initDatas and initViewOper run, because both of them use
        // the fields set here.
        initViews();
        initDatas();
        initViewOper();
    }

    @Override
    public void initViews() {
        back = (ImageView) findViewById(R.id.pay_back);
        cando = (ImageView)findViewById(R.id.pay_oandc);
        fifty = (TextView)findViewById(R.id.pay_fifyty);
        hundred = (TextView)findViewById(R.id.pay_yibai);
        thundred = (TextView)findViewById(R.id.pay_erbai);
        fhundred = (TextView)findViewById(R.id.pay_wubai);
        thousand = (TextView)findViewById(R.id.pay_yiqian);
        balance = (TextView)findViewById(R.id.pay_balance);
        input = (EditText)findViewById(R.id.pay_input);
        pay = (Button)findViewById(R.id.pay_pay);
        InternetGetDataUtils.initSystemBar(this);
        back.setOnClickListener(this);
        cando.setOnClickListener(this);
        fifty.setOnClickListener(this);
        hundred.setOnClickListener(this);
        thundred.setOnClickListener(this);
        fhundred.setOnClickListener(this);
        thousand.setOnClickListener(this);
        input.setOnClickListener(this);
        pay.setOnClickListener(this);
    }

    @Override
    public void initDatas() {
        cd = new ColorDrawable(Color.parseColor("#ffffff"));
        Intent intent = getIntent();
        // The extra is read as a double with default 0, so a missing extra shows "0.0元" and 12.5
        // shows "12.5元".
        balance.setText(intent.getDoubleExtra("balance",0)+"元");
    }

    @Override
    public void initViewOper() {
        // Typing in the input cancels any preset: the amount is cleared and only the input box is
        // highlighted. Per the existing note below, this fires only for key events and not for
        // soft keyboard input.
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                flage = 0;
                input.setBackgroundResource(R.drawable.zhong);
                fifty.setBackgroundDrawable(cd);
                hundred.setBackgroundDrawable(cd);
                thundred.setBackgroundDrawable(cd);
                fhundred.setBackgroundDrawable(cd);
                thousand.setBackgroundDrawable(cd);
                // Returning false leaves the key unconsumed, so the EditText still receives the
                // character.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pay_back://返回上一个Activity
                finish();
                break;
            // Each preset case highlights only its own view and clears the input text, because the
            // pay step prefers a non-empty input over the preset amount.
            case R.id.pay_fifyty://充值50
                flage = 50;
                input.setBackgroundDrawable(cd);
                input.setText("");
                fifty.setBackgroundResource(R.drawable.zhong);
                hundred.setBackgroundDrawable(cd);
                thundred.setBackgroundDrawable(cd);
                fhundred.setBackgroundDrawable(cd);
                thousand.setBackgroundDrawable(cd);
                break;
            case R.id.pay_yibai://充值100
                flage = 100;
                input.setBackgroundDrawable(cd);
                input.setText("");
                hundred.setBackgroundResource(R.drawable.zhong);
                fifty.setBackgroundDrawable(cd);
                thundred.setBackgroundDrawable(cd);
                fhundred.setBackgroundDrawable(cd);
                thousand.setBackgroundDrawable(cd);
                break;
            case R.id.pay_erbai://充值200
                flage = 200;
                input.setBackgroundDrawable(cd);
                input.setText("");
                thundred.setBackgroundResource(R.drawable.zhong);
                fifty.setBackgroundDrawable(cd);
                hundred.setBackgroundDrawable(cd);
                fhundred.setBackgroundDrawable(cd);
                thousand.setBackgroundDrawable(cd);
                break;
            case R.id.pay_wubai://充值500
                flage = 500;
                input.setBackgroundDrawable(cd);
                input.setText("");
                fhundred.setBackgroundResource(R.drawable.zhong);
                fifty.setBackgroundDrawable(cd);
                hundred.setBackgroundDrawable(cd);
                thundred.setBackgroundDrawable(cd);
                thousand.setBackgroundDrawable(cd);
                break;
            case R.id.pay_yiqian://充值1000
                flage = 1000;
                input.setBackgroundDrawable(cd);
                input.setText("");
                thousand.setBackgroundResource(R.drawable.zhong);
                fifty.setBackgroundDrawable(cd);
                hundred.setBackgroundDrawable(cd);
                thundred.setBackgroundDrawable(cd);
                fhundred.setBackgroundDrawable(cd);
                break;
            case R.id.pay_oandc://控制开关
                // Only the image and the flag change here; no payment method is actually selected.
                if (!isOpen){
                    cando.setImageResource(R.drawable.open);
                    isOpen = true;
                }else{
                    cando.setImageResource(R.drawable.close);
                    isOpen = false;
                }
                break;
            case R.id.pay_pay://进行支付
                // The switch must be on before any amount check is made.
                if (!isOpen){
                    Toast.makeText(this, "请选择支付方式！", Toast.LENGTH_LONG).show();
                    break;
                }
                //输入框有内容时按输入的金额（软键盘输入不触发按键事件，不会清掉选中的金额）
                if (flage == 0 || input.length() != 0){
                    String s = input.getText().toString().trim();
                    if (s == null ||s.length() == 0){
                        Toast.makeText(this, "请输入或选择金额！", Toast.LENGTH_LONG).show();
                        break;
                    }else{
                        try {
                            // Example: preset 100 chosen, then "30" typed on the soft keyboard,
                            // gives flage 100 with input length 2, so this sets flage to 30.
                            // Preset 200 with an empty input skips this block and pays 200.
                            flage = Integer.parseInt(s);
                        } catch (NumberFormatException e) {
                            // A non-numeric entry such as "12.5" or "abc" leaves flage unchanged
                            // and stops the payment.
                            Toast.makeText(this, "请输入正确的金额！", Toast.LENGTH_LONG).show();
                            break;
                        }
                        // A typed "0" parses fine but is rejected here. It leaves flage at 0, so
                        // the next pay tap also reads the input.
                        if (flage == 0){
                            Toast.makeText(this, "输入的金额不能为0！", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                }
                // The payment result does not come back from this call; it arrives later as a
                // message to mHandler.
                InternetGetDataUtils.lianLianPay(this,mHandler,flage);
                break;
        }
    }

    //联连支付结果处理
    private Handler mHandler = new Handler(){
        // The handler is created during field initialisation, so it is tied to the looper of the
        // thread that constructs the activity, and its callbacks run there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject objContent;
            String retCode;
            String retMsg;
            // Only what == 1 is handled; any other message is ignored.
            switch (msg.what){
                case 1://支付结果信息
                    String strRet = (String) msg.obj;
                    // msg.obj must be the raw result string, and it is passed on unchanged to
                    // paySuccess.
                    objContent = BaseHelper.string2JSON(strRet);
                    retCode = objContent.optString("ret_code");
                    retMsg = objContent.optString("ret_msg");
                    if ("0000".equals(retCode)){
                        //支付成功
                        paySuccess(strRet);
                    }else{
                        // For "2008" a dialog appears only when result_pay is PROCESSING
                        // (case-insensitive); any other result_pay under this code shows nothing.
                        if ("2008".equals(retCode)){
                            String resulPay = objContent.optString("result_pay");
                            if ("PROCESSING".equalsIgnoreCase(resulPay)) {
                                //交易状态未知 需要商户后续查询支付结果确认
                                BaseHelper.showDialog(RechargeMoney.this,
                                        "提示", objContent.optString("ret_msg") + "失败的调单的交易状态码：" + retCode,
                                        android.R.drawable.ic_dialog_alert);
                            }
                        }else{
                            // Any other code shows its ret_msg and the code itself in an alert
                            // dialog.
                            BaseHelper.showDialog(RechargeMoney.this,
                                    "提示", retMsg + "，失败的交易状态码:" + retCode,
                                    android.R.drawable.ic_dialog_alert);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 联连支付成功后请求
     * @param payResult
     */
    public void paySuccess(String payResult){
        // The saved session cookie is sent so the server can tie the payment result to the
        // logged-in user.
        String cookies = GetCookies.getPreference(this, "cookie");
        OkHttpClient client = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // If the result is not valid JSON or lacks a field, the stack trace is printed and the
        // request is still posted with the fields added before the failure.
        try {
            JSONObject object = new JSONObject(payResult);
            builder.add("dt_order",object.getString("dt_order"));
            builder.add("no_order",object.getString("no_order"));
            builder.add("result_pay",object.getString("result_pay"));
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
        // OkHttp runs these callbacks on a background thread, so every UI work below is moved back
        // to the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.i("Log","失败"+request);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RechargeMoney.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Response response) throws IOException {
                // The AsyncTask does no work in the background; the body string read on the
                // callback thread passes through unchanged, so parsing and toasts happen in
                // onPostExecute.
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        return params[0];
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        Gson gson = new Gson();
                        JsonObject jsonObject = InternetGetDataUtils.parseAnswer(s, "code");
                        // A null parse result or a missing "code" both end up as a null code and
                        // are shown as a network problem.
                        Integer code = jsonObject == null ? null : gson.fromJson(jsonObject.get("code"), Integer.class);
                        if (code == null) {
                            Toast.makeText(RechargeMoney.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
                        } else if (code==0) {
                            // A code of 0 only triggers a user info refresh with no message; codes
                            // other than 0, 999 or null show nothing.
                            InternetGetDataUtils.getUserInfo(RechargeMoney.this);
                        } else if (code == 999) {
                            Toast.makeText(RechargeMoney.this, "请重新登陆", Toast.LENGTH_SHORT).show();
                            InternetGetDataUtils.deleteInfo(RechargeMoney.this);
                        }

                    }
                }.execute(response.body().string());
            }
        });
    }

}

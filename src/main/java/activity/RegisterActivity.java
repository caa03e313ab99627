/*
 * Runs the three-step phone registration in one activity, with the register, verify and success
 * layouts shown one at a time. Step one checks the phone number and an optional referral code and
 * asks the server to send an SMS code. Step two checks the code the user enters, and step three
 * sends the password. Each step builds a GET URL from encoded values, fetches it with
 * GetStringUtils.getData inside an AsyncTask, and reads the integer "state" from the JSON reply
 * while the shared progress dialog is showing. phoneStr and chooseStr are saved in step one and
 * reused by the later steps. On success the name and password are stored under "loginfo" in
 * MyApplication and the activity finishes.
 */
package activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import utils.GetStringUtils;
import utils.InternetGetDataUtils;
import utils.ProgressDialogUtils;

/**
 * 注册Activity
 */
public class RegisterActivity extends BaseActivity implements BaseInteface,View.OnClickListener{

    private ImageView back;
    private TextView title;
    private LinearLayout register;
    private LinearLayout verify;
    private LinearLayout success;
    private EditText phone;
    private EditText choose;
    private EditText num;
    private EditText pw;
    private EditText spw;
    private Button rnext;
    private Button vagain;
    private Button vnext;
    private Button rgs;
    /**
     * Phone number saved when the SMS is requested; the later verify and password requests reuse
     * it rather than reading the field again.
     */
    private String phoneStr;
    private String chooseStr;
    /**
     * One progress dialog shared by all three requests; each onPostExecute dismisses it before
     * looking at the result.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        initViews();
        initDatas();
        initViewOper();
    }

    @Override
    public void initViews() {
        register = (LinearLayout)findViewById(R.id.ll_register);
        verify = (LinearLayout)findViewById(R.id.ll_verify);
        success = (LinearLayout)findViewById(R.id.ll_success);
        phone = (EditText)findViewById(R.id.register_phone);
        choose = (EditText)findViewById(R.id.register_choose);
        num = (EditText)findViewById(R.id.verify_num);
        pw = (EditText)findViewById(R.id.register_pw);
        spw = (EditText)findViewById(R.id.register_spw);
        back = (ImageView)findViewById(R.id.register_back);
        title = (TextView)findViewById(R.id.register_title);
        rnext = (Button)findViewById(R.id.register_next);
        vnext = (Button)findViewById(R.id.verify_next);
        vagain = (Button)findViewById(R.id.verify_agin);
        rgs = (Button)findViewById(R.id.register_success);
        back.setOnClickListener(this);
        vagain.setOnClickListener(this);
        rnext.setOnClickListener(this);
        vnext.setOnClickListener(this);
        rgs.setOnClickListener(this);
        InternetGetDataUtils.initSystemBar(this);
    }

    @Override
    public void initDatas() {
         dialog = ProgressDialogUtils.getPd(this);
    }

    @Override
    public void initViewOper() {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.register_back://返回上一界面
                // Asks for confirmation before leaving, because finishing the activity loses any
                // progress through the three steps.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false).setTitle("提示").setMessage("确定退出注册么？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.register_next://注册发送验证码请求
                phoneStr = phone.getText().toString().trim();
                chooseStr = choose.getText().toString().trim();
                // The phone number must be exactly 11 characters after trimming; its content is
                // not checked. The referral code may be empty and is then sent as an empty
                // parameter.
                if (phoneStr == null || phoneStr.length()!=11){
                    Toast.makeText(this, "请重新输入手机号!", Toast.LENGTH_LONG).show();
                    break;
                }
                dialog.show();
                new AsyncTask<String,Void,String>(){
                    @Override
                    protected String doInBackground(String... params) {
                        return GetStringUtils.getData(params[0]);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        Gson gson = new Gson();
                        JsonObject asJsonObject = gson.fromJson(s, JsonObject.class);
                        // A null or unparseable reply, or one without "state", gives a null code,
                        // which is reported as a network problem.
                        Integer code = asJsonObject == null ? null : gson.fromJson(asJsonObject.get("state"), Integer.class);
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                        if (code == null){
                            Toast.makeText(RegisterActivity.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // State 3 means the number is already registered and state 2 means the
                        // referral code does not exist. Any other state counts as success and
                        // moves on to the verify layout.
                        if (code ==3){
                            Toast.makeText(RegisterActivity.this, "该手机号已被注册!", Toast.LENGTH_SHORT).show();
                        }else if (code == 2){
                            Toast.makeText(RegisterActivity.this, "推荐码不存在!", Toast.LENGTH_SHORT).show();
                        }else {
                            title.setText("身份验证");
                            register.setVisibility(View.GONE);
                            verify.setVisibility(View.VISIBLE);
                            // The resend countdown starts only after the server accepts the
                            // request, so a failed request leaves the resend button as it was.
                            runtime();
                        }
                    }
                }.execute("http://www.shop.example/api/register/checkPhone.action?action=sendSMS&mobile="+encode(phoneStr)+"&tuiJianRen="+encode(chooseStr));
                break;
            case R.id.verify_next://验证码下一步
                String verifyCode = num.getText().toString().trim();
                // An empty code does nothing and shows no message.
                if (verifyCode == null ||verifyCode.length()==0){
                    break;
                }
                dialog.show();
                new AsyncTask<String,Void,String>(){
                    @Override
                    protected String doInBackground(String... params) {
                        return GetStringUtils.getData(params[0]);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        Gson gson = new Gson();
                        JsonObject asJsonObject = gson.fromJson(s, JsonObject.class);
                        Integer state = asJsonObject == null ? null : gson.fromJson(asJsonObject.get("state"), Integer.class);
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                        if (state == null){
                            Toast.makeText(RegisterActivity.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // State 1 means a wrong code; any other non-null state shows the password
                        // layout.
                        if (state == 1){
                            Toast.makeText(RegisterActivity.this, "验证码错误!", Toast.LENGTH_SHORT).show();
                        }else{
                            verify.setVisibility(View.GONE);
                            success.setVisibility(View.VISIBLE);
                        }
                    }
                }.execute("http://www.shop.example/api/register/checkRandom.action?action=mobileregsn&mobile="+encode(phoneStr)+"&sn="+encode(verifyCode));
                break;
            case R.id.verify_agin://重新发送验证码
                // Resending repeats step one with the current phone and referral fields. On
                // success it shows the verify layout again and starts a new countdown.
                onClick(rnext);
                break;
            case R.id.register_success://完成注册
                // Final so the AsyncTask below can store it in the login map.
                final String ps = pw.getText().toString().trim();
                String sps = spw.getText().toString().trim();
                // Trimmed passwords must be equal; a mismatch does nothing and shows no message.
                if (ps!=null&&sps!=null&&sps.equals(ps)){
                    dialog.show();
                    new AsyncTask<String,Void,String>(){
                        @Override
                        protected String doInBackground(String... params) {
                            return GetStringUtils.getData(params[0]);
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            Gson gson = new Gson();
                            JsonObject asJsonObject = gson.fromJson(s, JsonObject.class);
                            Integer state = asJsonObject == null ? null : gson.fromJson(asJsonObject.get("state"), Integer.class);
                            Log.i("Log","4state="+state);
                            if (dialog.isShowing()){
                                dialog.dismiss();
                            }
                            if (state == null){
                                Toast.makeText(RegisterActivity.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Only state 0 counts as a successful registration.
                            if (state!=0){
                                Toast.makeText(RegisterActivity.this, "注册失败!", Toast.LENGTH_SHORT).show();
                            }else{
                                Map<String,String> map = new HashMap<>();
                                map.put("name",phoneStr);
                                map.put("pw",ps);
                                // The phone number and password are stored under "loginfo" in the
                                // application object for later use.
                                MyApplication.getApp().setDateObject("loginfo",map);
                                Log.i("Log","走到这里了么");
                                RegisterActivity.this.finish();
                            }
                        }
                    }.execute("http://www.shop.example/api/register/checkPwd.action?action=mobileregsiter&str="+encode(phoneStr)+"&pwd="+encode(ps));
                }
                break;
        }
    }

    /**
     * URL参数编码
     */
    private static String encode(String value) {
        try {
            // Example: "a b&c" becomes "a+b%26c". Encoding keeps user input from breaking the
            // query string.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is not available, the raw value is used unencoded.
            return value;
        }
    }

    /**
     * 重新发送按钮倒计时
     */
    public void runtime(){
       // Counts down 120000 ms in 1000 ms steps, keeping the resend button disabled and grey until
       // it finishes.
       new CountDownTimer(2*60*1000,1000){
           @Override
           public void onTick(long millisUntilFinished) {
               // Example: at 119000 ms left the button reads "119秒后重新发送".
               vagain.setText(millisUntilFinished/1000+"秒后重新发送");
               vagain.setClickable(false);
               vagain.setBackgroundColor(Color.GRAY);
           }

           @Override
           public void onFinish() {
               vagain.setText("重新发送");
               vagain.setClickable(true);
               // When the countdown finishes, the button gets its text, clickability and selector
               // background back.
               vagain.setBackgroundResource(R.drawable.button_sel_select);
           }
       }.start();
    }
}

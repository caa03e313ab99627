/*
 * Lists the signed-in user's saved addresses and links to the add-address screen. initDatas reads
 * the "flage" extra to decide whether the submit button shows, then fetches the list on a
 * background thread through UserLoginRequest. A reply without a "code" field counts as success:
 * the list is saved in the application under "manage" and bound in single-choice mode to an
 * adapter that also gets the submit button. Any code value is treated as not logged in, so the
 * stored login info is cleared and the add button hidden.
 */
package activity;

import adapter.ManageAreaAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import application.MyApplication;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import utils.InternetGetDataUtils;
import utils.UserLoginRequest;

import vo.ManageAreaBean;

public class ManageArea extends BaseActivity implements BaseInteface,View.OnClickListener{

	private ListView listview;
	private ImageView add,back;
	private Button submit;
	private ManageAreaAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_manage_area);
		initViews();
		initDatas();
		initViewOper();
	}
	@Override
	public void initViews() {
		listview = (ListView) findViewById(R.id.manage_listview);
		add = (ImageView) findViewById(R.id.manage_add);
		back = (ImageView) findViewById(R.id.manage_back);
		submit = (Button) findViewById(R.id.manage_submit);
		add.setOnClickListener(this);
		back.setOnClickListener(this);
		InternetGetDataUtils.initSystemBar(this);
	}

	@Override
	public void initDatas() {
		Intent intent = getIntent();
		if(intent!=null){
			String flage = intent.getStringExtra("flage");
			// Only the exact value "submit" shows the button; a missing extra hides it.
			if("submit".equals(flage)){
				submit.setVisibility(View.VISIBLE);
			}else{
				submit.setVisibility(View.GONE);
			}
		}
		//获取当前用户的地址列表
		new AsyncTask<String, Void, String>(){

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					// Any exception leaves result null, which Gson parses to a null JsonObject,
					// ending in the network toast below.
					result = UserLoginRequest.getString(ManageArea.this, params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Gson gson = new Gson();
				JsonObject json = gson.fromJson(result, JsonObject.class);
				if (json == null) {
					Toast.makeText(ManageArea.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
					return;
				}
				Integer information = gson.fromJson(json.get("code"), Integer.class);
				// A missing "code" gives a null Integer, which string concatenation turns into
				// "null", so this test means the reply carried no code.
				String info = information+"";
				if(info.equals("null")){
					Type type = new TypeToken<List<ManageAreaBean>>(){}.getType();
					List<ManageAreaBean> manage = gson.fromJson(json.get("list"), type);
					MyApplication.getApp().setDateObject("manage", manage);
					adapter = new ManageAreaAdapter(ManageArea.this, manage, submit);
					// Single choice lets one address be checked at a time; the adapter receives
					// submit along with the list.
					listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					listview.setAdapter(adapter);
				}else{
					Toast.makeText(ManageArea.this, "请先登陆", Toast.LENGTH_SHORT).show();
					InternetGetDataUtils.deleteInfo(ManageArea.this);
					add.setVisibility(View.INVISIBLE);
				}
			}
			
		}.execute("http://www.shop.example/api/my/getAddressList.action?action=getMemberContactList");
	}

	@Override
	public void initViewOper() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manage_back:
			finish();
			break;
		case R.id.manage_add:
			Intent intent = new Intent(this,AddArea.class);
			startActivity(intent);
			// This screen is closed on the way to AddArea, so it is not left in the back stack
			// behind it.
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

}

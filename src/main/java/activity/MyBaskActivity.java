/*
 * Shows the signed-in user's share posts and opens the detail screen for a post whose state is 2.
 * getDatas shows the progress dialog, fetches the list on a background thread through
 * UserLoginRequest, and parses the reply in onPostExecute. No "code" field means success and
 * "listItems" is bound to the adapter; any code means the user must log in, and stored login info
 * is cleared. The dialog is dismissed on each path of onPostExecute.
 */
package activity;

import adapter.MyBaskAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

import vo.MyBaskBean;

public class MyBaskActivity extends BaseActivity implements BaseInteface{

	private ListView mListView;
	private ImageView back;
	private ProgressDialog dialog;
	private MyBaskAdapter adapter;
	/**
	 * Set only on a successful reply; the list has rows only after that, so item clicks can read
	 * from it.
	 */
	private List<MyBaskBean> data;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mybask);
		initViews();
		initDatas();
		initViewOper();
	}

	@Override
	public void initViews() {
		mListView = (ListView) findViewById(R.id.mybask_listview);
		back = (ImageView) findViewById(R.id.mybask_back);
		InternetGetDataUtils.initSystemBar(this);
	}

	@Override
	public void initDatas() {
		dialog = ProgressDialogUtils.getPd(this);
		getDatas();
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Posts in any other state do nothing on tap.
				if(data.get(position).getPostState()==2){
					Intent intent = new Intent(MyBaskActivity.this,BaskDetails.class);
					intent.putExtra("postID", data.get(position).getPostID());
					startActivity(intent);
				}
			}
		});
	}
	public void getDatas(){
		dialog.show();
		new AsyncTask<String, Void, String>(){

			@Override
			protected String doInBackground(String... params) {
				String s = null;
				try {
					 s = UserLoginRequest.getString(MyBaskActivity.this, params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Gson gson = new Gson();
				JsonObject json = gson.fromJson(result, JsonObject.class);
				// A failed request returns null, which Gson parses to null, so this branch covers
				// network errors.
				if (json == null) {
					dialog.dismiss();
					Toast.makeText(MyBaskActivity.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
					return;
				}
				Type type = new TypeToken<List<MyBaskBean>>(){}.getType();
				Integer information = gson.fromJson(json.get("code"), Integer.class);
				String infor = information+"";
				// An absent "code" gives null, which turns into the text "null", so this is the
				// success path.
				if("null".equals(infor)){
					data = gson.fromJson(json.get("listItems"), type);
					adapter = new MyBaskAdapter(MyBaskActivity.this, data);
					mListView.setAdapter(adapter);
				}else{
					Toast.makeText(MyBaskActivity.this, "请登陆", Toast.LENGTH_SHORT).show();
					InternetGetDataUtils.deleteInfo(MyBaskActivity.this);
				}
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
			
		}.execute("http://www.shop.example/api/my/getMyShareList.action?action=getUserPostList&FIdx=0&EIdx=19&isCount=1");
	}
}

/*
 * Runs the user's "mine" profile screen inside a host BaseActivity. On every start it reads the
 * cached UserInfoBean from the application and shows either the logged-in panel, filled with
 * level, phone, points, experience, balance and face image, or the logged-out panel. Menu rows
 * open other activities, and most of them do so only while a user is cached. Changing the face
 * image chains three activity results: camera (11) or gallery (10) leads to a square crop (12),
 * whose bitmap is written to external storage and posted as multipart with the stored cookie. The
 * reply reaches mHandler, which updates the view, the preferences and the application cache.
 */
package fragment;

import activity.AccountDetails;
import activity.GetGoodActivity;
import activity.LoginActivity;
import activity.ManageArea;
import activity.MyBaskActivity;
import activity.MyBuyLog;
import activity.Protocol;
import activity.RechargeMoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import utils.BitmapUtil;
import utils.GetCookies;
import utils.ImageLoaderutils;
import utils.InternetGetDataUtils;
import utils.ProgressDialogUtils;
import utils.SPSavaObject;
import utils.UserLoginRequest;

import vo.UserInfoBean;

import widget.MyImageView;

public class MineFragment extends Fragment implements BaseInteface,OnClickListener {

	/**
	 * Host activity, set in onAttach; every view lookup goes through it, and it serves as the
	 * Context for dialogs, toasts and intents.
	 */
	private BaseActivity act;
	private Button login;
	private LinearLayout logining;//未登录显示模块
	private LinearLayout logined;//登录显示状态的模块
	private TextView dengN;//显示登录用户的等级
	private TextView phone;//用户手机号
	private TextView fufen;//用户福分数量显示
	private TextView jingyan;//用户经验我显示
	private TextView yu_e;//用户余额显示
	private LinearLayout buy;//买入记录
	private LinearLayout adr;//地址收货地址
	private LinearLayout getgood;//待收货商品
	private LinearLayout account;//账户明细
	private LinearLayout protocol;//协议
	private LinearLayout tophone;//联系客服
	/**
	 * Face image view; tapping it opens the picture-source chooser in iconHead.
	 */
	private MyImageView head;
	private ImageLoader loader;
	private DisplayImageOptions userIcon;
	private ProgressDialog dialog;
	/**
	 * Both codes are what message.what carries into mHandler; the upload sends SUCCESS_CODE on
	 * success and on failure alike, and the handler tells them apart by whether obj holds a body.
	 */
	private static final int SUCCESS_CODE=100;//修改头像成功返回code
	private static final int SUCCESS_NAME=101;//修改名字成功返回code
	/**
	 * Cached logged-in user; null means logged out and blocks most menu actions. It is reloaded in
	 * onStart and cleared on logout.
	 */
	private UserInfoBean info;
	private TextView editor_name;//编辑名字
	private LinearLayout mybask;//我晒的
	private ImageView pay;//充值
	private ImageView out;//退出
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast fails with ClassCastException if the host is not a BaseActivity, so this
		// fragment can only live in such hosts.
		act = (BaseActivity) context;
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null root means the fragment manager adds the returned view to the container itself.
		return inflater.inflate(R.layout.fragment_mine, null);
	}	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: views must be found before initViewOper registers listeners on them. By
		// this callback the fragment's layout is part of the activity's hierarchy, so
		// act.findViewById can reach it.
		initViews();
		initDatas();
		initViewOper();
	}
	
	@Override
	public void initViews() {
		login=(Button) act.findViewById(R.id.mine_login);
		logining=(LinearLayout) act.findViewById(R.id.mine_logining);
		logined=(LinearLayout) act.findViewById(R.id.mine_logined);
		dengN=(TextView) act.findViewById(R.id.mine_jibie);
		phone=(TextView) act.findViewById(R.id.mine_phone);
		fufen=(TextView) act.findViewById(R.id.mine_fufen);
		jingyan=(TextView) act.findViewById(R.id.mine_jingyan);
		yu_e=(TextView) act.findViewById(R.id.mine_yu_e);
		head=(MyImageView) act.findViewById(R.id.mine_head);
		buy=(LinearLayout) act.findViewById(R.id.mine_buy);
		adr=(LinearLayout) act.findViewById(R.id.mine_address);
		getgood=(LinearLayout) act.findViewById(R.id.mine_getgoods);
		account=(LinearLayout) act.findViewById(R.id.mine_account);
		protocol=(LinearLayout) act.findViewById(R.id.mine_protocol);
		tophone=(LinearLayout) act.findViewById(R.id.mine_tophone);
		mybask=(LinearLayout) act.findViewById(R.id.mine_mybask);
		// Uses the same id as phone, so the phone text view is also the rename trigger handled by
		// the mine_phone case in onClick.
		editor_name=(TextView) act.findViewById(R.id.mine_phone);
		pay=(ImageView) act.findViewById(R.id.mine_pay);
		out=(ImageView) act.findViewById(R.id.show_out);
	}

	@Override
	public void initDatas() {
		loader=ImageLoaderutils.getInstance(act);
		userIcon = ImageLoaderutils.getOpt2();
		dialog=ProgressDialogUtils.getPd(act);
	}
	
	@Override
	public void initViewOper() {
		buy.setClickable(true);
		buy.setOnClickListener(this);
		adr.setClickable(true);
		adr.setOnClickListener(this);
		getgood.setOnClickListener(this);
		// Tapping the phone/name text starts the rename flow that ends in the SUCCESS_NAME handler
		// branch.
		editor_name.setOnClickListener(this);
		pay.setOnClickListener(this);
		account.setOnClickListener(this);
		protocol.setOnClickListener(this);
		mybask.setOnClickListener(this);
		tophone.setOnClickListener(this);
		//就是登录 
		login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(act,LoginActivity.class);
				act.startActivity(intent);;					
			
			}
		});
		//更换用户头像 
		head.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iconHead();
			}
		});
		//注销
		out.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no cached user there is nothing to log out of, so only a hint is shown.
				if (info==null) {
					Toast.makeText(act, "请先登陆", Toast.LENGTH_SHORT).show();
				}else{
					AlertDialog.Builder builder=new Builder(act);
					builder.setTitle("提示");
					builder.setMessage("确定注销么？请君认真思考哦...");
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Whether the UserInfo preferences file exists is captured before
							// deleteInfo runs, because after deletion the check would always be
							// false.
							File f2=new File(act.getApplicationInfo().dataDir + "/shared_prefs","UserInfo" + ".xml");
							boolean loggedIn=f2.exists();
							InternetGetDataUtils.deleteInfo(act);
							if(loggedIn){
								dialog.dismiss();
								info=null;
								// Storing null in the application cache makes the next onStart
								// show the logged-out panel as well.
								MyApplication.getApp().setDateObject("UserInfo", info);
								logined.setVisibility(View.GONE);
								logining.setVisibility(View.VISIBLE);
							}
						}
					});
					builder.show();
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the fragment becomes visible again, for example after returning
		// from LoginActivity, so the panels follow the latest cached login state.
		info = (UserInfoBean)MyApplication.getApp().getDateObject("UserInfo");
		if (info!=null) {
			logined.setVisibility(View.VISIBLE);
			logining.setVisibility(View.GONE);
			// Concatenating an empty string makes the argument a String, so setText never treats
			// the value as a resource id.
			dengN.setText(info.getLevelName()+"");
			phone.setText(info.getPhone());
			fufen.setText("福分："+info.getPoints());
			jingyan.setText("经验值："+info.getExperience());
			yu_e.setText("￥"+info.getBalance());
			// Loads the face image asynchronously into head with the userIcon display options.
			loader.displayImage(info.getFaceImg(), head, userIcon);
		}else{
			logined.setVisibility(View.GONE);
			logining.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Dispatches the menu rows registered with this in initViewOper; login, head and out have
		// their own listeners instead.
		switch (v.getId()) {
		case R.id.mine_phone://修改名字
			// editorName receives the handler and SUCCESS_NAME, so the profile refresh runs in
			// mHandler when that code arrives.
			InternetGetDataUtils.editorName(act, mHandler, SUCCESS_NAME);
			break;
		case R.id.mine_pay://充值
			if (info==null) {
				Toast.makeText(act, "请先登陆", Toast.LENGTH_SHORT).show();
			}else{
				Intent i=new Intent(act,RechargeMoney.class);
				// Hands the current cached balance to the recharge screen.
				i.putExtra("balance", info.getBalance());
				startActivity(i);;
			}
			break;
		case R.id.mine_buy://购买记录
			if (info==null) {
				Toast.makeText(act, "请先登陆", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent=new Intent(act,MyBuyLog.class);
				act.startActivity(intent);
			}			
			break;
		case R.id.mine_getgoods://待收货
			if (info==null) {
				Toast.makeText(act, "请先登陆", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent2=new Intent(act,GetGoodActivity.class);
				act.startActivity(intent2);				
			}
			
			break;
		case R.id.mine_address://地址
			if (info==null) {
				Toast.makeText(act, "请先登陆", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent1=new Intent(act,ManageArea.class);
				act.startActivity(intent1);
			}
			break;
		case R.id.mine_account://帐户明细
			if (info==null) {
				Toast.makeText(act, "请先登陆", Toast.LENGTH_SHORT).show();
			}else{
				Intent intenta=new Intent(act,AccountDetails.class);
				startActivity(intenta);
			}
			break;
		case R.id.mine_mybask://我已晒单
			if (info==null) {
				Toast.makeText(act, "请先登陆", Toast.LENGTH_SHORT).show();
			}else{
				Intent intents=new Intent(act,MyBaskActivity.class);
				act.startActivity(intents);
			}
			break;
		// The protocol page is open to everyone, so it has no login check.
		case R.id.mine_protocol://协议
			Intent tent=new Intent(act,Protocol.class);
			startActivity(tent);;			
			break;
		case R.id.mine_tophone://拨打客服电话
			// ACTION_CALL dials straight away without the dialer UI and needs the CALL_PHONE
			// permission, or startActivity throws SecurityException.
			Intent tp=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+"4000000000"));
			startActivity(tp);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 设置头像 
	 */
	public void iconHead() {
		// Offers two sources: camera leads to request code 11 and gallery to 10, and both results
		// continue into startPhotoZoom.
		AlertDialog.Builder builder=new Builder(act);
		builder.setMessage("请选择图片来源:");	
		builder.setPositiveButton("相机", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The camera writes its full-size photo to a fixed file on external storage; case
				// 11 in onActivityResult rebuilds the same path to read it.
				Intent takeIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //指定调用相机拍照后照片的储存路径
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"IMAGE_FILE_NAME"))); 
                //开启activity
                startActivityForResult(takeIntent,11); 
			}
		});
		builder.setNegativeButton("图库", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent pickIntent=new Intent(Intent.ACTION_PICK, null);
	            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	            startActivityForResult(pickIntent,10);						
			}
		});
	    // The Builder's show() builds and shows its own dialog, so the dialog from create() is not
	    // the one displayed.
	    builder.create();
	    builder.show();	  	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
				case 11:
					// On cancel nothing is cropped and the stored file is left as it was.
					if (resultCode != Activity.RESULT_OK) {//没有拍照
						break;
					}
					File temp = new File(Environment.getExternalStorageDirectory() + "/IMAGE_FILE_NAME");
					startPhotoZoom(Uri.fromFile(temp));
					break;
				case 10:
					try {
                		// When the user backs out of the gallery, data is null, and the resulting
                		// NullPointerException is caught so nothing happens.
                		startPhotoZoom(data.getData());   
	                }  
	                catch(NullPointerException e) {
	                e.printStackTrace();
                	} 
	                break; 
				case 12:
					// 获取到本地的cookie
					String cookies = GetCookies.getPreference(act, "cookie");
					// Null data means the crop was cancelled, and then no upload starts.
					if (data != null) {  
						//压缩Bitmap  
						Bitmap mBitmap =	BitmapUtil.getBitmap((Bitmap) data.getExtras().get("data"), 50);
						File localimg=new File(Environment.getExternalStorageDirectory().getAbsoluteFile(),"srcs");
						if(!localimg.exists()){
							localimg.mkdirs();
						}
					// Each upload overwrites the same usericon.jpg, so only the latest crop stays
					// on disk.
					File iconfile=new File(localimg.getAbsolutePath()+"/usericon.jpg");
					if(iconfile.exists()){
						iconfile.delete();
						}
	                OutputStream out = null;  
					try {
						out = new FileOutputStream(iconfile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(act, "更改失败", Toast.LENGTH_SHORT).show();
						// If the file cannot be opened, the method returns before any request is
						// built.
						return;
					}
					// The JPEG is written at quality 100; the file must be complete and closed
					// before OkHttp reads it as the request body.
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); 
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					OkHttpClient client=new OkHttpClient();
					//创建请求体
					MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");  
					RequestBody body = RequestBody.create(MEDIA_TYPE_JPG, iconfile);  
					// The multipart form carries a text field fileName and the image as a part
					// named file.
					RequestBody requestBody = new MultipartBuilder()         
							.type(MultipartBuilder.FORM) 
							.addFormDataPart("fileName", iconfile.getName())         
							.addPart(              
									Headers.of("Content-Disposition", "form-data; name=\"file\";fileName=\""+iconfile.getName()+"\""),               
									body         )         
							.build();  
					Request request = new Request.Builder()         
							.url("http://www.shop.example/api/my/updateFace.action")         
							.addHeader("cookie",cookies)      
							.post(requestBody)         
							.build();  
					  Call call=client.newCall(request);
					  // enqueue runs the call on an OkHttp worker thread, so results go through
					  // mHandler to the thread that created it before any view is touched.
					  call.enqueue(new Callback() {
						
						@Override
						public void onResponse(Response response) throws IOException {
							Message msg=new Message();
							// Only a successful status passes the body text on; any other status
							// sends null, and the handler turns that into the network-error toast.
							msg.obj=response.isSuccessful()?response.body().string():null;
							msg.what=SUCCESS_CODE;
							mHandler.sendMessage(msg);
						}
						
						@Override
						public void onFailure(Request request, IOException e) {
							// An empty message has a null obj, which follows the same error path
							// as a failed status.
							mHandler.sendEmptyMessage(SUCCESS_CODE);
						}
					});
 
		}
					break;		
			
		default:
			break;
		}
	}

	/**
	 * Asks the system crop activity for a 1:1 region scaled to 300 by 300 and returned as a bitmap
	 * in the result extras under request code 12.
	 */
	public void startPhotoZoom(Uri uri) {	
	     Intent intent = new Intent("com.android.camera.action.CROP");
	     intent.setDataAndType(uri, "image/*");
	     intent.putExtra("crop", true);
	     intent.putExtra("aspectX", 1);
	     intent.putExtra("aspectY", 1);
	     intent.putExtra("outputX", 300);
	     intent.putExtra("outputY", 300);
	     intent.putExtra("return-data", true);
	     startActivityForResult(intent,12);
	}
	
	/**
	 * Receives upload results (SUCCESS_CODE) and rename notifications (SUCCESS_NAME) and does all
	 * the view updates for both flows.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS_CODE:
				String str=(String) msg.obj;
				Gson gson=new Gson();
				// Gson returns null for a null string, so a failed request lands in the same check
				// as a reply without a code field.
				JsonObject object=gson.fromJson(str, JsonObject.class);
				if (object==null||object.get("code")==null) {//请求失败或返回错误页
					Toast.makeText(act, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
					break;
				}
				int code=gson.fromJson(object.get("code"), Integer.class);
				final String img=gson.fromJson(object.get("img"), String.class);
				// Only code 0 counts as success; with any other code the old image stays and no
				// message is shown.
				if (code==0) {
					loader.displayImage(img, head, userIcon);
					// Saving to preferences and the application cache is wrapped so that a failure
					// there does not undo the image already shown.
					try {
						info.setFaceImg(img);
						SPSavaObject.saveOAuth(act, "UserInfo", info);
						MyApplication.getApp().setDateObject("UserInfo", info);					
					} catch (Exception e) {
						e.printStackTrace();
					}			
				}
				break;
			case SUCCESS_NAME://修改名字成功后显示
				// The profile is fetched off the main thread in doInBackground, and onPostExecute
				// then updates the phone text on the main thread.
				new AsyncTask<String, Void, String>(){
					@Override
					protected String doInBackground(String... params) {
						String s=null;
						try {
							s=UserLoginRequest.getString(act, params[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return s;
					}
					protected void onPostExecute(String s) {
						super.onPostExecute(s);
						Gson gson=new Gson();
						// This local info shadows the field, so only the text, the preferences and
						// the application cache get the new profile; the field itself picks it up
						// at the next onStart.
						UserInfoBean info=gson.fromJson(s, UserInfoBean.class);
						if (info==null) {
							return;
						}
						try {
							Log.i("Log", "名字更改了么"+info.getPhone());
							phone.setText(info.getPhone());
							SPSavaObject.saveOAuth(act, "UserInfo", info);
							MyApplication.getApp().setDateObject("UserInfo",info);
						} catch (IOException e) {
							e.printStackTrace();
						}						
					};
				}.execute("http://www.shop.example/api/login/userInfo2.action");
				break;
			default:
				break;
			}
		};
	};
}

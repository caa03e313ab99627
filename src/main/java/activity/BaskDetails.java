/*
 * Shows one shared post, chosen by the postID intent extra: up to three photos, the poster's
 * avatar and name, title, period, participation count, time and text. initDatas gets the image
 * loader and its two display options, then fetches the post with a background task. The reply is
 * parsed on the main thread and, if present, passed to setData, which fills every view from the
 * bean. A missing or empty reply shows a network toast and leaves the views as laid out.
 */
package activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import utils.GetStringUtils;
import utils.ImageLoaderutils;
import utils.InternetGetDataUtils;

import vo.BaskDetailsBean;

import widget.MyImageView;

public class BaskDetails extends BaseActivity implements BaseInteface {

	private ImageView back;
	private ImageView image1, image2, image3;
	private MyImageView head;
	private TextView uname, title, period, content, times, time;
	private ImageLoader loader;
	/**
	 * icon is used only for the avatar in head; opts is used for the three post photos.
	 */
	private DisplayImageOptions icon, opts;
	private String postID;
	private BaskDetailsBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bask_single);
		initViews();
		initDatas();
		initViewOper();
	}

	@Override
	public void initViews() {

		back = (ImageView) findViewById(R.id.bd_back);
		image1 = (ImageView) findViewById(R.id.bd_image1);
		image2 = (ImageView) findViewById(R.id.bd_image2);
		image3 = (ImageView) findViewById(R.id.bd_image3);
		head = (MyImageView) findViewById(R.id.bd_head);
		uname = (TextView) findViewById(R.id.bd_uname);
		title = (TextView) findViewById(R.id.bd_title);
		period = (TextView) findViewById(R.id.bd_period);
		content = (TextView) findViewById(R.id.bd_content);
		times = (TextView) findViewById(R.id.bd_cishu);
		time = (TextView) findViewById(R.id.bd_time);
		InternetGetDataUtils.initSystemBar(this);
	}

	@Override
	public void initDatas() {
		loader = ImageLoaderutils.getInstance(this);
		icon = ImageLoaderutils.getOpt2();
		opts = ImageLoaderutils.getOpt();
		postID = getIntent().getStringExtra("postID");
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {

				return GetStringUtils.getData(params[0]);
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				Gson gson = new Gson();
				// Gson returns null for a null or empty string, so a failed fetch reaches the null
				// check below this way.
				JsonObject ob = gson.fromJson(s, JsonObject.class);
				if (ob == null) {
					Toast.makeText(BaskDetails.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Here Rows holds a single object, parsed straight into one bean rather than a
				// list.
				bean = gson.fromJson(ob.get("Rows"), BaskDetailsBean.class);
				setData();
			}

		};
		task.execute("http://www.shop.example/api/allgoods/getShareDetail.action?postID="
				+ postID + "&action=getPostSingleDetail");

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

	/**
	 * Requires bean to be set; it is called only after a successful parse.
	 */
	public void setData() {

		// The picture field is a comma-separated list of URLs. For "a,b", imgs has two entries, so
		// image1 and image2 are filled and image3 is hidden. An empty string still splits into one
		// element.
		String[] imgs = bean.getPostAllPic().split(",");
		if (imgs.length == 1) {
			// image1 is never hidden; only the second and third slots collapse when fewer URLs are
			// present.
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
			loader.displayImage(imgs[0], image1, opts);
		} else if (imgs.length == 2) {
			image2.setVisibility(View.VISIBLE);
			image3.setVisibility(View.GONE);
			loader.displayImage(imgs[0], image1, opts);
			loader.displayImage(imgs[1], image2, opts);
		} else if (imgs.length == 3) {
			image2.setVisibility(View.VISIBLE);
			image3.setVisibility(View.VISIBLE);
			loader.displayImage(imgs[0], image1, opts);
			loader.displayImage(imgs[1], image2, opts);
			loader.displayImage(imgs[2], image3, opts);
		}
		// The avatar loads on its own, whatever the number of photos.
		loader.displayImage(bean.getUserPhoto(), head, icon);
		uname.setText(bean.getUserName());
		times.setText("本云参与人次：" + bean.getCodeRUserBuyCount() + "人次");
		period.setText("用户购买的期数:" + bean.getCodePeriod() + "期");
		title.setText("" + bean.getPostTitle());
		time.setText("晒单时间:" + bean.getPostTime());
		content.setText(bean.getPostContent());

	}
}

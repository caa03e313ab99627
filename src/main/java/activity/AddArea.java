/*
 * Lets the user enter a consignee, phone and street address, pick a province, city and district
 * from three linked wheels filled from the bundled area.json asset, and submit the form. The
 * wheels cascade: a province change rebuilds the city list, and that rebuilds the district list.
 * The provinces, cities and districts arrays are replaced each time a wheel's adapter is replaced,
 * so the save handler can index them by each wheel's current item. The server reply is handled in
 * mHandler. The back arrow, the system back key and a successful save all reopen ManageArea and
 * finish this page.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStreamReader;

import utils.GetCookies;
import utils.InternetGetDataUtils;

import widget.area.ArrayWheelAdapter;
import widget.area.OnWheelChangedListener;
import widget.area.WheelView;

/**
 * 添加收货地址
 */
public class AddArea extends BaseActivity implements BaseInteface,
		View.OnClickListener, OnWheelChangedListener {

	private ImageView back;
	private EditText consignee, phone, address;
	private WheelView province, city, district;
	private Button save;
	private JsonArray areas;
	/**
	 * Labels for the three wheels, in the same order as their adapters; the save handler turns
	 * each wheel's current item into text by indexing these.
	 */
	private String[] provinces, cities, districts;
	private Gson gson;
	private static final int ADD = 0;

	/**
	 * findPW is handed this handler together with ADD, and the ADD case reads msg.obj as the reply
	 * text. Because the handler is created with the activity, it runs on the main thread, where
	 * the toasts and startActivity are allowed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADD:
				JsonObject ob = InternetGetDataUtils.parseAnswer((String) msg.obj, "code");
				if (ob == null) {// 请求失败或返回错误页
					Toast.makeText(AddArea.this, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
					break;
				}
				// Code 0 returns to the address list, and 999 shows a re-login prompt and calls
				// deleteInfo. Any other code is reported as a failed add and leaves the form as it
				// is.
				int code = gson.fromJson(ob.get("code"), Integer.class);
				if (code == 0) {
					toManage();
				} else if (code == 999) {
					Toast.makeText(AddArea.this, "请重新登陆", Toast.LENGTH_SHORT).show();
					InternetGetDataUtils.deleteInfo(AddArea.this);
				} else {
					Toast.makeText(AddArea.this, "添加失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_addarea);
		// Views must be looked up first, because initDatas sets adapters on the wheels and
		// initViewOper attaches listeners to them.
		initViews();
		initDatas();
		initViewOper();
	}

	@Override
	public void initViews() {
		back = (ImageView) findViewById(R.id.addarea_back);
		consignee = (EditText) findViewById(R.id.addarea_consignee);
		phone = (EditText) findViewById(R.id.addarea_phone);
		address = (EditText) findViewById(R.id.addarea_address);
		province = (WheelView) findViewById(R.id.addarea_province);
		city = (WheelView) findViewById(R.id.addarea_city);
		district = (WheelView) findViewById(R.id.addarea_district);
		save = (Button) findViewById(R.id.addarea_save);
		InternetGetDataUtils.initSystemBar(this);
	}

	@Override
	public void initDatas() {
		gson = new Gson();
		// 省市区数据：[{name, city:[{name, area:[...]}]}]
		try {
			InputStreamReader reader = new InputStreamReader(getAssets().open(
					"area.json"), "UTF-8");
			areas = gson.fromJson(reader, JsonArray.class);
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Province labels come from the top-level objects in file order. Then updateCities fills
		// the city and district wheels for the province the wheel currently shows.
		provinces = names(areas);
		province.setViewAdapter(new ArrayWheelAdapter(this, provinces));
		updateCities();
	}

	@Override
	public void initViewOper() {
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		// Only the province and city wheels cascade. A district change needs no rebuild, because
		// the save handler reads district.getCurrentItem() directly.
		province.addChangingListener(this);
		city.addChangingListener(this);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == province) {
			updateCities();
		} else if (wheel == city) {
			updateDistricts();
		}
	}

	/**
	 * 省份改变，重置城市和区县
	 */
	private void updateCities() {
		// cityArray reads province.getCurrentItem(), so this list belongs to the province now
		// shown. updateDistricts must follow, or the district wheel would keep the old province's
		// districts.
		cities = names(cityArray());
		city.setViewAdapter(new ArrayWheelAdapter(this, cities));
		updateDistricts();
	}

	/**
	 * 城市改变，重置区县
	 */
	private void updateDistricts() {
		// The current city index selects an entry in the current province's city array. For
		// example, province item 2 and city item 1 read areas[2].city[1].area. District entries
		// are plain strings, so Gson maps them straight to String[].
		JsonArray ds = cityArray().get(city.getCurrentItem())
				.getAsJsonObject().getAsJsonArray("area");
		districts = gson.fromJson(ds, String[].class);
		district.setViewAdapter(new ArrayWheelAdapter(this, districts));
	}

	private JsonArray cityArray() {
		return areas.get(province.getCurrentItem()).getAsJsonObject()
				.getAsJsonArray("city");
	}

	/**
	 * Copies the "name" member of each object in order, so label i matches element i of the source
	 * array. An empty array gives an empty label array.
	 */
	private String[] names(JsonArray array) {
		String[] s = new String[array.size()];
		for (int i = 0; i < s.length; i++) {
			s[i] = array.get(i).getAsJsonObject().get("name").getAsString();
		}
		return s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addarea_back:
			toManage();
			break;
		case R.id.addarea_save:
			String name = consignee.getText().toString().trim();
			String tel = phone.getText().toString().trim();
			String addr = address.getText().toString().trim();
			// The fields are trimmed first, so a field holding only spaces counts as empty and
			// nothing is sent.
			if (name.length() == 0 || tel.length() == 0 || addr.length() == 0) {
				toastS("请填写完整");
				break;
			}
			FormEncodingBuilder builder = new FormEncodingBuilder();
			builder.add("consignee", name);
			builder.add("phone", tel);
			// The chosen province, city and district are sent as their display names, not as wheel
			// indices.
			builder.add("province", provinces[province.getCurrentItem()]);
			builder.add("city", cities[city.getCurrentItem()]);
			builder.add("district", districts[district.getCurrentItem()]);
			builder.add("address", addr);
			// findPW receives the URL, the cookie stored under "cookie", the ADD tag, a new
			// OkHttpClient, mHandler and the form.
			InternetGetDataUtils.findPW("http://www.shop.example/api/my/addAddress.action",
					GetCookies.getPreference(this, "cookie"), ADD, new OkHttpClient(), mHandler, builder);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		toManage();
	}

	/**
	 * 回到地址列表（打开本页时ManageArea已关闭）
	 */
	private void toManage() {
		startActivity(new Intent(this, ManageArea.class));
		// Finishing removes this page, so pressing back on the address list does not return to the
		// form.
		finish();
	}
}

/*
 * Shows product rows with picture, price, total, sold and remaining counts and a progress bar, and
 * lets each row add its product to a cart kept through MyDatabaseAdapter. After each add, badge
 * views taken from MyApplication show the cart's entry count. The map passed in supplies one
 * progress rate per row position, so it needs an entry for every position shown.
 */
package adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import application.MyApplication;

import base.BaseActivity;

import com.example.lxy.yiyuangou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import mydb.CarBean;
import mydb.MyDatabaseAdapter;

import utils.ImageLoaderutils;

import vo.AllProduct;

import widget.BadgeView;

public class AllAdapter extends BaseAdapter {

	private BaseActivity act;
	private List<AllProduct> data;
	private DisplayImageOptions imageOptions;
	private ImageLoader loader;
	private BadgeView bv;
	private String flage;
	private MyDatabaseAdapter mda;
	private CarBean bean;
	private List<CarBean> list;
	private Map<Integer, Float> map;

	public AllAdapter(BaseActivity act, List<AllProduct> data,
			Map<Integer, Float> map) {
		this.act = act;
		this.data = data;
		this.map = map;
		imageOptions = ImageLoaderutils.getOpt();
		loader = ImageLoaderutils.getInstance(act);
		mda = new MyDatabaseAdapter(act);
		// The cart badge comes from MyApplication under the key "bv", so this adapter styles and
		// updates a view it does not create.
		bv = (BadgeView) MyApplication.getApp().getDateObject("bv");
		bv.setTextColor(Color.WHITE);
		bv.setTextSize(8f);
		bv.setBadgePosition(2);
		// When the value stored under "SAdelete" is "true", each add also refreshes a second badge
		// stored under "badgeView".
		flage = (String) MyApplication.getApp().getDateObject("SAdelete");
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder vh;
		if (v == null) {
			v = act.getLayoutInflater().inflate(R.layout.act_all_item, null);
			vh = new ViewHolder();
			vh.pd = (ImageView) v.findViewById(R.id.all_image);
			vh.ad = (ImageView) v.findViewById(R.id.all_addcar);
			vh.yi = (TextView) v.findViewById(R.id.all_yican);
			vh.zo = (TextView) v.findViewById(R.id.all_zong);
			vh.sh = (TextView) v.findViewById(R.id.all_sheng);
			vh.money = (TextView) v.findViewById(R.id.all_money);
			vh.name = (TextView) v.findViewById(R.id.all_name);
			vh.pb = (ProgressBar) v.findViewById(R.id.all_pb);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		if (data != null) {
			loader.displayImage(data.get(position).getGoodsPic(), vh.pd, imageOptions);

			vh.zo.setText(data.get(position).getCodeQuantity() + "");
			vh.money.setText("￥ " + data.get(position).getCodePrice());
			// Remaining is total quantity minus sales, e.g. 100 and 37 give 63.
			vh.sh.setText((data.get(position).getCodeQuantity() - data.get(
					position).getCodeSales())
					+ "");
			vh.name.setText(data.get(position).getGoodsSName());
			vh.yi.setText(data.get(position).getCodeSales() + "");
			// The listener is set on every bind so a recycled row captures this position rather
			// than the one it showed before.
			vh.ad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An existing cart entry for this code ID has its joinTime raised by one and
					// is written back. Otherwise a new entry is built from the product's fields
					// and remaining count, then added both to the database and to the list read
					// just before, so list.size() counts it.
					bean = mda.findOne(data.get(position).getCodeID());
					list = mda.find();
					if (bean != null) {
						bean.setJoinTime(bean.getJoinTime()+1);
						mda.update(bean, bean.getCodeID());
					} else {
						bean = new CarBean(data.get(position).getCodeID(),
								data.get(position).getGoodsSName(),
								data.get(position).getCodePeriod(), data.get(position).getCodeQuantity()
										- data.get(position).getCodeSales(), 1,
								data.get(position).getGoodsPic(), data.get(position).getGoodsID());
						mda.add(bean);
						list.add(bean);
					}
					// The badge shows the number of distinct cart entries, not the sum of their
					// joinTime values.
					bv.setText(list.size()+"");
					bv.show();
					if (flage != null && "true".equals(flage)) {
						BadgeView bv = (BadgeView) MyApplication.getApp().getDateObject("badgeView");
						bv.setText(list.size()+"");
						bv.show();
					}
				}
			});
			// Progress is reset first because incrementProgressBy adds to the current value, which
			// a recycled row still holds.
			if (vh.pb.getProgress() != 0) {
				vh.pb.setProgress(0);
			}
			// Rates strictly between 0 and 1 are raised to 1 so a small share still shows, 0 stays
			// empty, and larger rates are truncated, e.g. 0.3 gives 1 and 42.9 gives 42.
			float rate = map.get(position);
			if (rate < 1 && rate != 0) {
				vh.pb.incrementProgressBy(1);

			} else if (rate == 0) {
				vh.pb.incrementProgressBy(0);

			} else {
				vh.pb.incrementProgressBy((int) rate);

			}
		}
		return v;
	}

	class ViewHolder {
		ImageView pd, ad;
		TextView yi, zo, sh, money, name;
		ProgressBar pb;
	}

}

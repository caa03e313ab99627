/*
 * Fills a list view with paid goods, one row per item, showing the picture, the name and a
 * participation line. The picture loader and its display options are fetched once in the
 * constructor and shared by every row. Rows are recycled through a view holder kept in the view's
 * tag, and each call to getView rewrites every field, so a reused row keeps nothing from its last
 * item.
 */
package adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import com.example.lxy.yiyuangou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import mydb.CarBean;

import utils.ImageLoaderutils;

/***
 * 普通已付款商品适配器
 * 
 * 
 */
public class TotalAdapter extends BaseAdapter {
	private List<CarBean> list;
	private BaseActivity act;
	private ImageLoader loader;
	private DisplayImageOptions opt;

	public TotalAdapter(BaseActivity act, List<CarBean> list) {
		this.act = act;
		this.list = list;
		// One loader and one set of options serve every row, so getView does no per-row loader
		// setup.
		loader = ImageLoaderutils.getInstance(act);
		opt = ImageLoaderutils.getOpt();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		ImageView image;// 图片
		TextView name;// 商品名称
		TextView money;// 参与人次与金额
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = act.getLayoutInflater().inflate(R.layout.paygoods_item, null);
			vh.image = (ImageView) convertView.findViewById(R.id.total_item_image);
			vh.name = (TextView) convertView.findViewById(R.id.total_item_name);
			vh.money = (TextView) convertView.findViewById(R.id.total_item_money);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Set on every call, even for a recycled row, so the picture of the row's previous item is
		// replaced.
		loader.displayImage(list.get(position).getGoodsPic(), vh.image, opt);
		vh.name.setText(list.get(position).getName());
		// The join count fills both halves of the text, so 3 shows as "3人次/￥3.00".
		int num=list.get(position).getJoinTime();
		vh.money.setText(num+"人次/￥"+num+".00");
		// The colour is set on each bind, not only at inflation, so every row gets the same red
		// however its view was created.
		vh.money.setTextColor(Color.parseColor("#eb4f38"));
		return convertView;
	}
}

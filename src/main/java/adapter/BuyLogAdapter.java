/*
 * Shows purchase records as list rows with goods picture, period-tagged name, participation count,
 * total, sold and remaining counts, a colored state label and a progress bar. Rows are recycled
 * through a ViewHolder kept in the row's tag. When a map is given, it supplies one progress rate
 * per row position.
 */
package adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.BaseActivity;

import com.example.lxy.yiyuangou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import utils.ImageLoaderutils;

import vo.BuyLogBean;

public class BuyLogAdapter extends BaseAdapter {
	private BaseActivity act;
	private List<BuyLogBean> data;
	private Map<Integer, Float> map;
	private ImageLoader loader;
	private DisplayImageOptions opt;

	public BuyLogAdapter(BaseActivity act, List<BuyLogBean> data,
			Map<Integer, Float> map) {
		this.act = act;
		this.data = data;
		this.map = map;
		loader = ImageLoaderutils.getInstance(act);
		opt = ImageLoaderutils.getOpt();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder vh;
		if (v == null) {
			vh = new ViewHolder();
			v = act.getLayoutInflater().inflate(R.layout.act_buylog_item, null);
			vh.image = (ImageView) v.findViewById(R.id.buylog_image);
			vh.name = (TextView) v.findViewById(R.id.buylog_name);
			vh.renci = (TextView) v.findViewById(R.id.buylog_renci);
			vh.yi = (TextView) v.findViewById(R.id.buylog_yican);
			vh.zong = (TextView) v.findViewById(R.id.buylog_zong);
			vh.sheng = (TextView) v.findViewById(R.id.buylog_sheng);
			vh.state = (TextView) v.findViewById(R.id.buylog_state);
			vh.pb = (ProgressBar) v.findViewById(R.id.buylog_pb);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		loader.displayImage(data.get(position).getGoodsPic(), vh.image, opt);
		// The period goes in front of the name, e.g. period 12 gives (第12期) followed by the goods
		// name.
		vh.name.setText("(第" + data.get(position).getCodePeriod() + "期)"
				+ data.get(position).getGoodsName());
		vh.renci.setText("您以参与" + data.get(position).getBuyNum() + "人次");
		vh.zong.setText(data.get(position).getCodeQuantity() + "");
		vh.yi.setText(data.get(position).getCodeSales() + "");
		// Remaining is total quantity minus sales, e.g. 50 and 20 give 30.
		int s = data.get(position).getCodeQuantity()
				- data.get(position).getCodeSales();
		vh.sheng.setText(s + "");
		// 0进行中，1已揭晓，2正在揭晓
		if (data.get(position).getCodeState() == 0) {
			vh.state.setText("进行中");
			vh.state.setTextColor(Color.parseColor("#159fd4"));
		} else if (data.get(position).getCodeState() == 1) {
			vh.state.setTextColor(Color.parseColor("#ffffff"));
			vh.state.setText("已揭晓");
		} else if (data.get(position).getCodeState() == 2) {
			vh.state.setTextColor(Color.parseColor("#159fd4"));
			vh.state.setText("正在揭晓");
		}
		// The bar is cleared first because incrementProgressBy adds to whatever value a recycled
		// row still holds.
		if (vh.pb.getProgress() != 0) {
			vh.pb.setProgress(0);
		}
		// With no map the bar stays at 0 after the reset. Otherwise rates strictly between 0 and 1
		// show as 1, 0 shows as 0 and larger values are truncated, e.g. 0.5 gives 1 and 12.7 gives
		// 12.
		if (map != null) {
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
		ImageView image;
		TextView name, yi, zong, sheng, renci, state;
		ProgressBar pb;
	}

}

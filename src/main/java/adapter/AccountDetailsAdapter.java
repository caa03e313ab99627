/*
 * Binds account log entries to list rows, one row per element of the list, and reuses recycled
 * rows through a ViewHolder kept in each row's tag. Each row shows the entry's log time, type name
 * and amount.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import base.BaseActivity;

import com.example.lxy.yiyuangou.R;

import java.util.List;

import vo.AccountDetailsBean;

/**
 * Lists account log entries, one row per element of the list passed in.
 */
public class AccountDetailsAdapter extends BaseAdapter {
	private BaseActivity act;
	private List<AccountDetailsBean> data;

	public AccountDetailsAdapter(BaseActivity act,
			List<AccountDetailsBean> data) {
		this.act = act;
		this.data = data;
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
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh;
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// three text views are looked up once and cached in the tag.
		if (v == null) {
			v = act.getLayoutInflater().inflate(R.layout.content_account_item,
					null);
			vh = new ViewHolder();
			vh.time = (TextView) v.findViewById(R.id.ad_time_item);
			vh.type = (TextView) v.findViewById(R.id.ad_type_item);
			vh.money = (TextView) v.findViewById(R.id.ad_money_item);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		vh.time.setText(data.get(position).getLogTime());
		vh.type.setText(data.get(position).getTypeName());
		// The amount sits between a ￥ prefix and a fixed .00 suffix.
		vh.money.setText("￥" + data.get(position).getLogMoney() + ".00");
		return v;
	}

	class ViewHolder {
		TextView time;
		TextView type;
		TextView money;
	}

}

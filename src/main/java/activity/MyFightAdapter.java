/*
 * Binds each purchase record to a row showing its buy time and count, reading the list by
 * position.
 */
package activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import base.BaseActivity;

import com.example.lxy.yiyuangou.R;

import java.util.List;

import vo.MyNum;

public class MyFightAdapter extends BaseAdapter {

	private BaseActivity act;
	private List<MyNum> data;
	
	public MyFightAdapter(BaseActivity act, List<MyNum> data) {
		super();
		this.act = act;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * No item object or id is offered: getItem returns null and getItemId 0 for every position,
	 * and getView reads data directly.
	 */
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
		ViewHolder vh = null;
		// A recycled row keeps its holder in the tag, so the view lookups run only for newly
		// inflated rows.
		if(v == null){
			vh = new ViewHolder();
			v = act.getLayoutInflater().inflate(R.layout.act_myfight_item, null);
			vh.time = (TextView) v.findViewById(R.id.myfight_item_time);
			vh.num = (TextView) v.findViewById(R.id.myfight_item_num);
			v.setTag(vh);
		}else{
			vh = (ViewHolder) v.getTag();
		}
		vh.time.setText("购买时间:"+data.get(position).getTime());
		vh.num.setText("购买个数:"+data.get(position).getCount()+"个");
		return v;
	}

	class ViewHolder{
		TextView time,num;
	}
}

/*
 * Backs a list view with one row per winner code, showing each entry's code and time after fixed
 * labels; each row is inflated once and later reused through a holder kept in the view's tag.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import base.BaseActivity;

import com.example.lxy.yiyuangou.R;

import java.util.List;

import vo.KnowResult.WinnerCode;

/***
 * 众筹结果适配器
 * 
 * 
 */
public class ResultAdapter extends BaseAdapter {
	/**
	 * Read on every call, so the row count and text always follow this list's current contents.
	 */
	private List<WinnerCode> data;
	private BaseActivity act;

	public ResultAdapter(BaseActivity act, List<WinnerCode> data) {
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

	class ViewHolder {
		TextView num;// 抢购码
		TextView time;// 出售时间
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh=null;
		// No recycled row is offered, so inflate one and cache its two text views in a holder so
		// later reuses skip the findViewById lookups.
		if (convertView == null) {
			vh=new ViewHolder();
			convertView = act.getLayoutInflater().inflate(R.layout.know_result_item, null);
			vh.num=(TextView) convertView.findViewById(R.id.kr_item_num);
			vh.time=(TextView) convertView.findViewById(R.id.kr_item_time);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		vh.num.setText("争夺码:"+data.get(position).getRnoNum());
		vh.time.setText("争夺时间:"+data.get(position).getBuyTime());
		return convertView;
	}
}

/*
 * Binds each JoinBean in the given list to a participation-record row showing the avatar, user
 * name, IP address in parentheses, purchase count and purchase time. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import base.BaseActivity;

import com.example.lxy.yiyuangou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import utils.ImageLoaderutils;

import vo.JoinBean;

import widget.MyImageView;

//参与记录的适配器
public class JoinRecord extends BaseAdapter{
	private BaseActivity act;
	private ImageLoader loader;
	private List<JoinBean> data;
	private DisplayImageOptions imageOptions;
	public JoinRecord(BaseActivity act, List<JoinBean> data) {
		super();
		this.data = data;
		this.act=act;
		loader=ImageLoaderutils.getInstance(act);
		// Uses getOpt2 rather than the getOpt options the other adapters use, for the round avatar
		// view.
		imageOptions=ImageLoaderutils.getOpt2();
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
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh;
		if(v==null){
			vh=new ViewHolder();
			v=act.getLayoutInflater().inflate(R.layout.act_alljoin_item, null);
			vh.head=(MyImageView) v.findViewById(R.id.join_item_head);
			vh.name=(TextView) v.findViewById(R.id.join_item_name);
			vh.address=(TextView) v.findViewById(R.id.join_item_address);
			vh.cishu=(TextView) v.findViewById(R.id.join_item_cishu);
			vh.time=(TextView) v.findViewById(R.id.join_item_time);
			v.setTag(vh);
		}else{
			vh=(ViewHolder) v.getTag();
		}
		// The name is joined onto "" so a null name prints as "null" instead of failing in
		// setText.
		loader.displayImage(data.get(position).getUserPhoto(), vh.head,imageOptions);
		vh.name.setText(""+data.get(position).getUserName());
		vh.address.setText("("+data.get(position).getBuyIPAddr()+")");
		vh.cishu.setText("参与"+data.get(position).getBuyNum()+"人次");
		vh.time.setText(data.get(position).getBuyTime());
		return v;
	}
	class ViewHolder{
		MyImageView head;
		TextView name,address,cishu,time;
	}
}

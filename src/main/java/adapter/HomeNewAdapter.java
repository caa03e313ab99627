/*
 * Fills a fixed four-row list of recently drawn goods, pairing each HomeNew entry with the
 * TimeDownBean at the same position for its countdown text. Rows with no matching entry get a
 * placeholder name. getTimeStr turns a millisecond count into a zero-padded
 * minutes:seconds:hundredths string.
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

import utils.ImageLoaderutils;

import vo.HomeNew;
import vo.TimeDownBean;

//首页的最新揭晓的适配器,固定显示4项
public class HomeNewAdapter extends BaseAdapter{
	private BaseActivity act;
	private List<HomeNew> list;
	private List<TimeDownBean> tdb;
	private DisplayImageOptions imageOptions;
	private ImageLoader loader;
	public HomeNewAdapter(BaseActivity act,List<HomeNew> list,List<TimeDownBean> tdb) {
		this.act=act;
		this.list=list;
		this.tdb=tdb;
		imageOptions=ImageLoaderutils.getOpt();
		loader=ImageLoaderutils.getInstance(act);
	}

	@Override
	public int getCount() {
		// Always four rows whatever the list size. getView fills rows past the end of list with
		// the placeholder text.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			v=act.getLayoutInflater().inflate(R.layout.new_item,null);
			vh.iv=(ImageView) v.findViewById(R.id.new_image);
			vh.name=(TextView) v.findViewById(R.id.new_text);
			vh.date=(TextView) v.findViewById(R.id.new_date);
			v.setTag(vh);
		}else{
			vh=(ViewHolder) v.getTag();
		}
		//第一步解决数据为空假如有数据并且肯定不小于4
		if(list==null||list.size()==0){
			vh.name.setText("暂无开奖数据");
		}else if(list.size()<4){
			// Rows within the list get image and name. The countdown is taken from tdb at the same
			// index whenever tdb is non-empty.
			if(position+1<=list.size()){
				loader.displayImage(list.get(position).getGoodsPic(),vh.iv,imageOptions);
				vh.name.setText(list.get(position).getGoodsSName());
				if(tdb!=null&&tdb.size()>0){
					vh.date.setText(getTimeStr(tdb.get(position).getMsecond()));
					vh.date.setTextColor(Color.parseColor("#FF6600"));
				}
			}else{
				vh.name.setText("暂无开奖数据");
			}
		}else{
			loader.displayImage(list.get(position).getGoodsPic(),vh.iv,imageOptions);
			vh.name.setText(list.get(position).getGoodsSName());
			if(tdb!=null&&tdb.size()>0){
			vh.date.setText(getTimeStr(tdb.get(position).getMsecond()));
			vh.date.setTextColor(Color.parseColor("#FF6600"));
			}
		}
		return v;
	}
	//activity 传过来的时间变成时间字符串
	private String getTimeStr(int mSecond){
		// A count of zero or below returns a fixed string instead of a time.
		if(mSecond<=0){
			return "正在揭晓";
		}
		//据取出相应的时间单位
		int min=mSecond/1000/60;
		int second =mSecond/1000%60;
		int centi=mSecond%1000/10;
		//组合时间字符串并为为一位数的数值补0
		return (min<10?("0"+min):min)+":"+((second<10?("0"+second):second))+":"+
		(centi<10?("0"+centi):centi);
	}
	class ViewHolder{
		ImageView iv;//图片
		TextView name;//物品名字
		TextView date;//时间
	}
}

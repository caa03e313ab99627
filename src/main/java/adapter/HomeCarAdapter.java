/*
 * Shows the shopping-cart rows from a list of CarBean, keeps a pay bar inside re showing the item
 * count and total, and mirrors the count on a shared badge. Each row binding wires three
 * listeners. Delete removes the row from both the database (by code ID) and the list. Editing
 * opens a dialog whose plus, minus and text field, wired by showNum, move the shared field num
 * within the row's residual count. Confirming saves num and reloads the list, then payShow
 * recomputes the totals. money persists between calls, so it must be zeroed before payShow sums it
 * again.
 */
package adapter;

import activity.GoodsDetails;
import activity.TotalGoods;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import base.BaseActivity;

import com.example.lxy.yiyuangou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import mydb.CarBean;
import mydb.MyDatabaseAdapter;

import utils.ImageLoaderutils;

import vo.UserInfoBean;

import widget.BadgeView;

//购物车适配器
public class HomeCarAdapter extends BaseAdapter{

	/**
	 * Quantity being edited in the dialog. It is shared by the show-click handler, showNum's
	 * listeners and the confirm button, and is reloaded from the database each time the dialog
	 * opens.
	 */
	private int num;
	/**
	 * Running total of all joinTime values. payShow only adds onto it and never resets it.
	 */
	private int money;//合计的钱数、
	private LinearLayout ll;
	private BaseActivity act;
	private ScrollView sv;
	private BadgeView bv;
	private UserInfoBean info;
	private RelativeLayout re;
	/**
	 * showNum reads its residual count as the upper limit for num.
	 */
	private CarBean bean;//表明访问的数据库
	private MyDatabaseAdapter db;
	private TextView pay1;//现在支付(按钮)
	private TextView tv_times,tv_money;//合计的人次，钱数
	private ImageLoader loader;
	private List<CarBean> data;//购物车的集合，在别的地方也可用到，所有创建全局变量
	private DisplayImageOptions opt;
	/**
	 * The user info and badge are read from MyApplication's shared store once, so the pay button
	 * later checks this snapshot of info. The three pay-bar views must be found before the final
	 * payShow call, which writes into them.
	 */
	public HomeCarAdapter(BaseActivity act, List<CarBean> data, ScrollView sv,LinearLayout ll,RelativeLayout re) {
		this.act = act;
		this.data=data;
		this.sv=sv;
		this.ll=ll;
		this.re=re;
		info=(UserInfoBean) MyApplication.getApp().getDateObject("UserInfo");
		db=new MyDatabaseAdapter(act);
		loader=ImageLoaderutils.getInstance(act);
		opt=ImageLoaderutils.getOpt();
		bv=(BadgeView)MyApplication.getApp().getDateObject("bv");//通过取别的界面传过来的控件，这样改动了数据也会相应变化
		bv.setTextColor(Color.WHITE);
		bv.setTextSize(8);
		bv.setBadgePosition(2);
		tv_times=(TextView) re.findViewById(R.id.car_pay_times);
		tv_money=(TextView) re.findViewById(R.id.car_pay_money);
		pay1=(TextView) re.findViewById(R.id.car_pay_pay1);
		payShow();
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
		final ViewHolder vh;
		if (v == null) {
			vh = new ViewHolder();
			v = act.getLayoutInflater().inflate(R.layout.act_car_item, null);
			vh.image = (ImageView) v.findViewById(R.id.car_item_image);
			vh.delete=(ImageView) v.findViewById(R.id.car_item_delete);
			vh.name = (TextView) v.findViewById(R.id.car_item_name);
			vh.sheng = (TextView) v.findViewById(R.id.car_item_sheng);
			vh.cishu = (TextView) v.findViewById(R.id.car_item_renci);
			vh.show=(TextView) v.findViewById(R.id.car_item_show);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		// Each bind re-registers the listeners below with this position captured as final. The
		// delete handler ends with notifyDataSetChanged, which rebinds the rows so the captured
		// positions match the shortened list.
		loader.displayImage(data.get(position).getGoodsPic(), vh.image,opt);
		vh.name.setText("(第"+data.get(position).getPeriod()+"期)" + data.get(position).getName());
		vh.sheng.setText("还剩余" + data.get(position).getResidualTime()
				+ "人次");
		
		vh.cishu.setText("￥" + data.get(position).getJoinTime() + ".00");
		vh.show.setText(data.get(position).getJoinTime() + "");
		vh.delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The total is adjusted before the row is removed, while data.get(position) still
				// refers to it. For example, a total of 8 and a row of 3 shows "5.00".
				money=money-data.get(position).getJoinTime();
				tv_money.setText(money+".00");
				db.delete(data.get(position).getCodeID());//根据codeid动态的去操作数据库
				data.remove(position);
				tv_times.setText(""+data.size());
				// When the last row goes, the shared "positions" entry is cleared, the badge,
				// scroll view and pay bar are hidden, and ll is shown. Otherwise the badge shows
				// the remaining row count.
				if(data.size()==0){
					MyApplication.getApp().setDateObject("positions", null);
					bv.setVisibility(View.INVISIBLE);
					sv.setVisibility(View.GONE);
					re.setVisibility(View.GONE);
					ll.setVisibility(View.VISIBLE);
					bv.setVisibility(View.INVISIBLE);
					}else{
						bv.setText(data.size()+"");
					}
				notifyDataSetChanged();
			}
		});
		vh.show.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog starts from the database copy of the row rather than from data, so
				// num and the residual limit come from stored values.
				bean=db.findOne(data.get(position).getCodeID());
				num=bean.getJoinTime();
				final View view= act.getLayoutInflater().inflate(R.layout.content_carnum_item,null);
				ImageView down=(ImageView) view.findViewById(R.id.carnum_down);
				ImageView add=(ImageView) view.findViewById(R.id.carnum_add);
				TextView residual=(TextView) view.findViewById(R.id.carnum_residual);
				final EditText edt=(EditText) view.findViewById(R.id.carnum_edt);
				residual.setText("剩余"+bean.getResidualTime()+"人次");
				edt.setText(num+"");
				// edt is filled before showNum attaches its TextWatcher, so the initial text does
				// not run the parse-and-clamp logic.
				showNum(residual,add,down,edt);
				AlertDialog.Builder builder=new AlertDialog.Builder(act);
				builder.setView(view);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row's texts are set directly here. The list is then reloaded from
						// the database and the totals are recomputed.
						bean.setJoinTime(num);
						db.update(bean,bean.getCodeID());
						vh.show.setText(num+"");
						vh.cishu.setText("￥"+num+".00");
						// clear() empties the list object the caller passed in, and the field then
						// takes whatever db.find() returns. money is zeroed because payShow adds
						// onto it: rows of 3 and 5 would otherwise turn a total of 8 into 16.
						data.clear();
						money=0;
						data=db.find();
						payShow();
					}
				});
				builder.show();
			}
		});
		vh.image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(act,GoodsDetails.class);
				intent.putExtra("flages", "1");//说明是从购物车这边点击过来的
				intent.putExtra("id", data.get(position).getGoodsID());
				act.startActivity(intent);
			}
		});
		return v;
	}
	//-----------------------------------底部弹框操作-----------------------
	//最终要的是:输入人次劣根，人次删减，和根据参照数据库返的数据去显示和超过最大值的此时的显示
	public void showNum(final TextView tv,final ImageView add , final ImageView down , final EditText edt){
		//首先要分析一进来的时候的显示
		if(num>1){
			// The minus icon is jian_l while num is above 1 and jian at 1. Every handler below
			// repeats this rule.
			down.setImageResource(R.drawable.jian_l);
		}else{
			down.setImageResource(R.drawable.jian);
		}
		add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Plus adds one, then clamps at the residual count. With residual 5 and num 4, num
				// becomes 5, the limit message shows and plus is made unclickable. The edt.setText
				// below also fires the TextWatcher, which re-reads num from the text.
				num+=1;
				if(num>=bean.getResidualTime()){
					tv.setText("最多可购买"+bean.getResidualTime()+"人次");
					tv.setTextColor(Color.parseColor("#eb4f38"));
					add.setImageResource(R.drawable.jia);
					add.setClickable(false);
					num=bean.getResidualTime();
				}else{
					add.setClickable(true);
					add.setImageResource(R.drawable.jia_l);
				}
				edt.setText(""+num);
				if(num>1){
					down.setImageResource(R.drawable.jian_l);
				}else{
					down.setImageResource(R.drawable.jian);
				}
			}
		});
		down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Minus never takes num below 1. At 1 only the icon is refreshed.
				if(num>1){
					num-=1;
					edt.setText(""+num);
				}
				if(num>1){
					down.setImageResource(R.drawable.jian_l);
				}else{
					down.setImageResource(R.drawable.jian);
				}
			}
		});
		edt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The icon is chosen from the raw text before num is derived, so an empty field
				// gets the at-one icon.
				if((edt.getText().toString().trim().length()>0)&&(Integer.parseInt(edt.getText().toString().trim())>1)){
					down.setImageResource(R.drawable.jian_l);
				}else{
					down.setImageResource(R.drawable.jian);
				}
				// An empty field or 0 counts as 1. A value above the residual is clamped to it in num,
				// but the text in the field is left as typed.
				if(edt.getText().toString().trim().length()>0){
					num=Math.max(1,Integer.parseInt(edt.getText().toString().trim()));
				}else{
					num=1;
				}
				// Above the limit, the warning text and the disabled plus are shown. At or below
				// it, plus is enabled again, but the residual text is not restored.
				if(num>bean.getResidualTime()){
					tv.setText("最多可购买"+bean.getResidualTime()+"人次");
					tv.setTextColor(Color.parseColor("#eb4f38"));
					add.setImageResource(R.drawable.jia);
					add.setClickable(false);
					num=bean.getResidualTime();
				}else{
					add.setImageResource(R.drawable.jia_l);
					add.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	//显示支付的东西
	public void payShow(){
		// The times field shows the number of rows, not the sum of their joinTime, while money
		// sums joinTime. For example, rows of 3 and 5 give "2" and "8.00". Each call replaces the
		// pay button's listener.
		tv_times.setText(""+data.size());
		for(int i=0;i<data.size();i++){
			money=data.get(i).getJoinTime()+money;
		}
		tv_money.setText(money+".00");
	
		//点击完要付款
		pay1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// info is the value read in the constructor.
				if(info==null){
					Toast.makeText(act, "您还尚未登陆，请先登录···", Toast.LENGTH_SHORT).show();
				}else{
				Intent intent=new Intent(act,TotalGoods.class);//跳转页面
				act.startActivity(intent);}
			}
		});
	}
	//-----------------------------------------------------------------------
	class ViewHolder{
		ImageView image,delete;//物品的图片
		TextView name ,sheng,cishu,show;//物品的 名称，剩余次数，参与的次数文本
	}
}

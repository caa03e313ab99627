/*
 * RecyclerView adapter for the most-popular goods. It shows at most six PopularityBean rows with
 * price, sold, total and remaining counts, plus a progress bar driven by a rate looked up by
 * position in map. Clicks and long clicks go to an optional OnItemClickListener. That listener
 * must be set before rows are bound, because click handlers are attached only during binding, and
 * only once per holder.
 */
package adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import vo.PopularityBean;

//即将揭晓之人气最高适配器
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder> {
	
	private DisplayImageOptions imageOptions;
	private BaseActivity act;
	private ImageLoader loader;
	private List<PopularityBean> bean;
	/**
	 * Progress rate per adapter position. onBindViewHolder unboxes map.get(position), so each
	 * shown position needs an entry.
	 */
	private Map<Integer, Float> map;
	public ListAdapter(BaseActivity act,List<PopularityBean> bean,Map<Integer, Float> map){
		this.act=act;
		this.bean=bean;
		this.map=map;
		imageOptions = ImageLoaderutils.getOpt();
		loader = ImageLoaderutils.getInstance(act);
	}
	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.renqi_item,parent,false));
	}
	/**
	 * hasOnClickListeners, used below, exists only from API 15, hence the target annotation.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	 @Override
	public void onBindViewHolder(final ItemViewHolder holder, int position) {
		 ItemViewHolder vh=holder;
		 loader.displayImage(bean.get(position).getGoodsPic(), vh.iv, imageOptions);
		 vh.money.setText(""+"￥"+bean.get(position).getCodePrice());
		 vh.yi.setText(""+bean.get(position).getCodeSales());
		 vh.zong.setText(""+bean.get(position).getCodeQuantity());
		 // Remaining equals total quantity minus sales, for example 100 − 37 = 63.
		 vh.sheng.setText(""+(bean.get(position).getCodeQuantity()-bean.get(position).getCodeSales()));
		 //开始对进度进行赋值
		 //1.对进度条先进行归0
		 if(vh.pb.getProgress()!=0){
			 vh.pb.setProgress(0);
		 }
		 float rate=map.get(position);
		 // A rate strictly between 0 and 1 still adds 1 so a small share stays visible. A rate of
		 // 0 adds nothing, and larger rates add their truncated value, for example 37.8 adds 37.
		 if(rate<1f&&rate!=0){
			 //如果要实现进度条增加
			 vh.pb.incrementProgressBy(1);
		 }else if(rate==0){
			 vh.pb.incrementProgressBy(0);
		 }else{
			 vh.pb.incrementProgressBy((int) rate);
		 }
		  //设置监听事件
        if (mOnItemClickListener!=null){
            //判断点击事件是否被设置,不能重复设置
            if (holder.itemView.hasOnClickListeners()==false){
                //设置点击事件
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so a listener attached once to a
                        // recycled holder still reports the row currently shown.
                        int pos=holder.getPosition();
                        mOnItemClickListener.onItemClick(v,pos);
                    }
                });
                //设置长按事件
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos=holder.getPosition();
                        mOnItemClickListener.onItemLongClick(v,pos);
                        return true;
                    }
                });
            }

        }
	}
	@Override
	public int getItemCount() {
		// Caps the list at six rows. A shorter list shows all of them.
		return Math.min(6,bean.size());
	}
	class ItemViewHolder extends RecyclerView.ViewHolder{
		ImageView iv;
		TextView yi,zong,sheng,money;
		ProgressBar pb;
		public ItemViewHolder(View v) {
			super(v);
			iv=(ImageView) v.findViewById(R.id.ren_iamge);
			yi=(TextView) v.findViewById(R.id.ren_yican);
			zong=(TextView) v.findViewById(R.id.ren_zong);
			sheng=(TextView) v.findViewById(R.id.ren_sheng);
			money=(TextView) v.findViewById(R.id.ren_money);
			pb=(ProgressBar) v.findViewById(R.id.ren_pb);
		}
	}
	//点击事件的接口
	 public interface OnItemClickListener{
	        void onItemClick(View v, int pos);
	        void onItemLongClick(View v,int pos);
	    }
	 /**
	  * Null by default. While it is null, bound holders get no click handlers.
	  */
	 private OnItemClickListener mOnItemClickListener;
	 public void setOnItemClickListener(OnItemClickListener onItemClickListener){
	        mOnItemClickListener=onItemClickListener;
	    }
}

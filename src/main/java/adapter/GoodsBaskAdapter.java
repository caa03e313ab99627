/*
 * Shows show-order posts with author photo, name, time, title, content and up to three post
 * pictures taken from a comma-separated list. Rows are recycled through a ViewHolder kept in each
 * row's tag. The author photo and the post pictures all load through the shared ImageLoader with
 * the options from getOpt2.
 */
package adapter;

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

import vo.GoodsBaskBean;

import widget.MyImageView;

public class GoodsBaskAdapter extends BaseAdapter {
	private BaseActivity act;
	private List<GoodsBaskBean> data;
	private DisplayImageOptions opt;
	private ImageLoader loader;
	private DisplayImageOptions ihead;

	public GoodsBaskAdapter(BaseActivity act, List<GoodsBaskBean> data) {
		this.act = act;
		this.data = data;
		this.loader = ImageLoaderutils.getInstance(act);
		this.opt = ImageLoaderutils.getOpt();
		this.ihead = ImageLoaderutils.getOpt2();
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
		if (v == null) {
			vh = new ViewHolder();
			v = act.getLayoutInflater().inflate(R.layout.act_goodsbask_item,
					null);
			// The author photo goes into a MyImageView, while the three post pictures use plain
			// ImageViews.
			vh.head = (MyImageView) v.findViewById(R.id.goodsbask_image_item);
			vh.image1 = (ImageView) v.findViewById(R.id.goodsbask_image1_item);
			vh.image2 = (ImageView) v.findViewById(R.id.goodsbask_image2_item);
			vh.image3 = (ImageView) v.findViewById(R.id.goodsbask_image3_item);
			vh.name = (TextView) v.findViewById(R.id.goodsbask_name_item);
			vh.time = (TextView) v.findViewById(R.id.goodsbask_time_item);
			vh.title = (TextView) v.findViewById(R.id.goodsbask_title_item);
			vh.content = (TextView) v.findViewById(R.id.goodsbask_content_item);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		vh.name.setText(data.get(position).getUserName());
		vh.time.setText(data.get(position).getPostTime());
		vh.title.setText(data.get(position).getPostTitle());
		vh.content.setText(data.get(position).getPostContent());

		loader.displayImage(data.get(position).getUserPhoto(), vh.head, ihead);
		// getPostAllPic is split on commas, and the part count decides how many picture views are
		// filled. For example, "a.jpg,b.jpg" gives two parts, filling image1 and image2 and hiding
		// image3. Hidden views use INVISIBLE, so the row keeps their space.
		String[] img = data.get(position).getPostAllPic().split(",");
		if (img.length == 1) {
			vh.image2.setVisibility(View.INVISIBLE);
			vh.image3.setVisibility(View.INVISIBLE);
			loader.displayImage(img[0], vh.image1, ihead);
		} else if (img.length == 2) {
			// Visibility is set in each branch because a recycled row may still have views hidden
			// for its previous post.
			vh.image2.setVisibility(View.VISIBLE);
			vh.image3.setVisibility(View.INVISIBLE);
			loader.displayImage(img[0], vh.image1, ihead);
			loader.displayImage(img[1], vh.image2, ihead);
		}else if(img.length == 3){
			vh.image2.setVisibility(View.VISIBLE);
			vh.image3.setVisibility(View.VISIBLE);
			loader.displayImage(img[0], vh.image1, ihead);
			loader.displayImage(img[1], vh.image2, ihead);
			loader.displayImage(img[2], vh.image3, ihead);
		}
		return v;
	}

	class ViewHolder {
		MyImageView head;
		ImageView image1, image2, image3;
		TextView name, time, title, content;
	}

}

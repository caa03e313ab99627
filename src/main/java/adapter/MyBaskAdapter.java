/*
 * Shows the user's posts as rows with an image, title, time, review state and content. Images go
 * through the Universal Image Loader instance and display options supplied by ImageLoaderutils,
 * while the text fields are set straight from each MyBaskBean.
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

import vo.MyBaskBean;

public class MyBaskAdapter extends BaseAdapter {
    private BaseActivity act;
    private List<MyBaskBean> data;
    private ImageLoader loader;
    private DisplayImageOptions opt;

    public MyBaskAdapter(BaseActivity act, List<MyBaskBean> data) {
        this.act = act;
        this.data = data;
        // Loader and options are fetched once here and reused for every row.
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
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder vh = null;
        // Inflates and caches views only for a new row; a recycled row reuses its tagged holder.
        if (v == null) {
            vh = new ViewHolder();
            v = act.getLayoutInflater().inflate(R.layout.act_mybask_item, null);
            vh.iv = (ImageView) v.findViewById(R.id.mybask_image_item);
            vh.title = (TextView) v.findViewById(R.id.mybask_title_item);
            vh.state = (TextView) v.findViewById(R.id.mybask_state_item);
            vh.time = (TextView) v.findViewById(R.id.mybask_time_item);
            vh.content = (TextView) v.findViewById(R.id.mybask_content_item);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }
        // The image loads asynchronously into the row's ImageView using the shared options.
        loader.displayImage(data.get(position).getPostPic(),vh.iv,opt);
        vh.title.setText(data.get(position).getPostTitle());

        vh.time.setText(data.get(position).getPostTime());

        // A post state of 0 shows as awaiting review; any other value shows as approved.
        if (data.get(position).getPostState() == 0) {
            vh.state.setText("等待审核");
        } else {
            vh.state.setText("审核通过");
        }
        vh.content.setText(data.get(position).getPostContent());

        return v;
    }

    class ViewHolder {
        ImageView iv;
        TextView title;
        TextView state;
        TextView time;
        TextView content;
    }
}

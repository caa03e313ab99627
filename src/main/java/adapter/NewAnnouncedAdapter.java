/*
 * Binds each NewKnowBean record to a row showing the goods picture, the user photo, the user name,
 * price, buy count and time. Both images load through the shared ImageLoader from
 * ImageLoaderutils, with separate display options for the picture and the photo. Row views are
 * cached in a ViewHolder stored in each view's tag, so recycled rows are rebound without new
 * lookups.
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

import vo.NewKnowBean;

import widget.MyImageView;

public class NewAnnouncedAdapter extends BaseAdapter {
    private BaseActivity act;
    /**
     * Read on every call, so adding or removing items requires the owner to notify the adapter for
     * the row count to follow.
     */
    private List<NewKnowBean> list2;
    private ImageLoader loader;
    private DisplayImageOptions imageOptions;
    private DisplayImageOptions userIcon;


    public NewAnnouncedAdapter(BaseActivity act, List<NewKnowBean> list2) {
        this.act = act;
        this.list2 = list2;
        // getOpt is used for the goods picture and getOpt2 for the user photo.
        imageOptions = ImageLoaderutils.getOpt();
        userIcon = ImageLoaderutils.getOpt2();
        loader = ImageLoaderutils.getInstance(act);

    }

    @Override
    public int getCount() {
        return list2.size();
    }

    @Override
    public Object getItem(int position) {
        return list2.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder vh = null;
        if (v == null) {
            vh = new ViewHolder();
            v = act.getLayoutInflater().inflate(R.layout.act_new_item, null);
            vh.iv2_p = (ImageView) v.findViewById(R.id.new2_image);
            //此处身为MyImageView
            vh.iv2_u = (MyImageView) v.findViewById(R.id.new2_head);
            vh.tv2_uname = (TextView) v.findViewById(R.id.new2_user);
            vh.tv2_money = (TextView) v.findViewById(R.id.new2_money);
            vh.tv2_cishu = (TextView) v.findViewById(R.id.new2_cishu);
            vh.tv2_time = (TextView) v.findViewById(R.id.new2_time);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }
            // Images are requested on every bind, including for recycled views, so a reused row
            // shows the current item's picture rather than the previous one.
            loader.displayImage(list2.get(position).getCodeGoodsPic(),vh.iv2_p,imageOptions);
            loader.displayImage(list2.get(position).getUserPhoto(),vh.iv2_u,userIcon);

        vh.tv2_uname.setText(list2.get(position).getUserName());
        // The "" + concatenation turns the number into text. Passing an int to setText would make
        // TextView treat it as a string resource id.
        vh.tv2_money.setText(""+list2.get(position).getCodePrice());
        vh.tv2_cishu.setText(""+list2.get(position).getCodeRUserBuyCount());
        // The time string is shown exactly as the bean provides it.
        vh.tv2_time.setText(list2.get(position).getCodeRTime());
        return v;
    }

    class ViewHolder {
        ImageView iv2_p;
        MyImageView iv2_u;
        TextView tv2_uname;
        TextView tv2_money;
        TextView tv2_cishu;
        TextView tv2_time;
    }
}

/*
 * Binds HomeNew items to rows showing a picture, a name, a price and a countdown. The countdown
 * reads tdb at the same position, so tdb must be at least as long as list1. getTimeStr turns the
 * remaining milliseconds into mm:ss:cc, or into the "正在揭晓" text once the value is zero or less.
 * The text changes only when a row is rebound, so the owner must refresh the list for the
 * countdown to move.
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

import vo.HomeNew;
import vo.TimeDownBean;

public class NewCountdownAdapter extends BaseAdapter {
    private BaseActivity act;
    private List<HomeNew> list1;
    /**
     * A parallel list whose index i holds the remaining time for list1's item i.
     */
    private List<TimeDownBean> tdb;
    private ImageLoader loader;
    private DisplayImageOptions imageOptions;


    public NewCountdownAdapter(BaseActivity act, List<HomeNew> list1, List<TimeDownBean> tdb) {
        this.act = act;
        this.list1 = list1;
        this.tdb = tdb;
        imageOptions = ImageLoaderutils.getOpt();
        loader = ImageLoaderutils.getInstance(act);

    }

    @Override
    public int getCount() {
        // The row count follows list1 alone, so a shorter tdb throws IndexOutOfBoundsException in
        // getView.
        return list1.size();
    }

    @Override
    public Object getItem(int position) {
        return list1.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder vh;
        if (v == null) {
            vh = new ViewHolder();
            v = act.getLayoutInflater().inflate(R.layout.act_new_item1, null);
            vh.iv1_p = (ImageView) v.findViewById(R.id.new1_image);
            vh.tv1_money = (TextView) v.findViewById(R.id.new1_money);
            vh.tv1_pname = (TextView) v.findViewById(R.id.new1_name);
            vh.tv1_time = (TextView) v.findViewById(R.id.new1_time);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }
        if (list1 != null) {

            loader.displayImage(list1.get(position).getGoodsPic(), vh.iv1_p, imageOptions);
            vh.tv1_pname.setText(list1.get(position).getGoodsSName());
            // The "" + concatenation makes the price a String, so setText does not read it as a
            // resource id.
            vh.tv1_money.setText("" + list1.get(position).getPrice());
            // Reads the milliseconds at bind time, so the shown value is the one stored when this
            // row was last drawn.
            vh.tv1_time.setText(getTimeStr(tdb.get(position).getMsecond()));

        }
        return v;
    }
    /**
     * For example, 125430 ms gives 125 seconds, which is 2 minutes and 5 seconds; 430 ms gives 43
     * hundredths; the result is "02:05:43". Minutes are not capped, so 100 minutes or more prints
     * three digits.
     */
    private String getTimeStr(int mSecond) {
        String str = null;
        // Any value of zero or below counts as finished, which covers a countdown that has passed
        // its end.
        if(mSecond <= 0){
            str = "正在揭晓";
        }else{
            int min = mSecond / 1000 / 60;
            int second = mSecond / 1000 % 60;
            int centi = mSecond % 1000 / 10;
            str = (min < 10 ? "0" + min : min) + ":" + (second < 10 ? "0" + second : second) + ":" + (centi < 10 ? "0" + centi: centi);
        }
        return str;
    }

    class ViewHolder {
        ImageView iv1_p;
        TextView tv1_pname;
        TextView tv1_money;
        TextView tv1_time;

    }
}

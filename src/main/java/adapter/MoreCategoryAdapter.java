/*
 * Shows eight fixed category labels, one per row. A row whose position maps to true in the
 * selected map gets a visible marker and red text; others get a hidden marker and grey text. The
 * map is the caller's own object, so its changes show on the next getView for that row.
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

import java.util.Map;

public class MoreCategoryAdapter extends BaseAdapter {
    private BaseActivity act;
    private String[] orderAll;
    /**
     * Needs an entry for every position from 0 to 7. A missing key returns null, and unboxing that
     * in getView throws NullPointerException.
     */
    private Map<Integer, Boolean> selected;

    public MoreCategoryAdapter(BaseActivity act, Map<Integer, Boolean> selected) {
        this.act = act;
        this.selected = selected;
        this.orderAll = new String[]{"全部分类", "手机数码", "电脑办公", "家用电器", "个性护肤", "钟表首饰", "记忆旅行", "其他商品",};
    }

    @Override
    public int getCount() {
        return this.orderAll.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item objects, so callers work with the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            ViewHoler vh = new ViewHoler();
            // Inflation and lookups happen only for a new row. The holder stored in the tag lets
            // recycled rows skip findViewById.
            v = act.getLayoutInflater().inflate(R.layout.more_order_item, null);
            vh.order = (TextView) v.findViewById(R.id.orderBy);
            vh.flage = (ImageView) v.findViewById(R.id.orderBy_flage);
            v.setTag(vh);
        }
        ViewHoler vh = (ViewHoler) v.getTag();
        vh.order.setText(orderAll[position]);
        if (selected.get(position)) {
            vh.flage.setVisibility(View.VISIBLE);
            vh.order.setTextColor(Color.parseColor("#E9284C"));
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so the label does not shift
            // when the selection moves.
            vh.flage.setVisibility(View.INVISIBLE);
            vh.order.setTextColor(Color.parseColor("#333333"));
        }
        return v;
    }

    class ViewHoler {
        TextView order;
        ImageView flage;
    }
}

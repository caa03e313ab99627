/*
 * Shows five fixed sort options in a list and highlights those whose position maps to true in the
 * caller's selected map. A highlighted row gets a visible marker and red text; the others get a
 * hidden marker and grey text. Changes the caller makes to the map appear on the next getView.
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

public class MoreSortAdapter extends BaseAdapter {
    private BaseActivity act;
    private String[] orderKnow;
    /**
     * Must hold an entry for positions 0 to 4. A missing key unboxes null in getView and throws
     * NullPointerException.
     */
    private Map<Integer, Boolean> selected;

    public MoreSortAdapter(BaseActivity act, Map<Integer, Boolean> selected) {
        this.act = act;
        this.selected = selected;
        this.orderKnow = new String[]{"人气", "即将揭晓", "价值(由高到低)", "价值(由低到高)", "最新"};
    }

    @Override
    public int getCount() {
        return this.orderKnow.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed, so callers identify the chosen sort by position.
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
            // Inflated only when no recycled view is passed in. The tag keeps the holder so later
            // binds avoid findViewById.
            v = act.getLayoutInflater().inflate(R.layout.more_order_item2, null);
            vh.order = (TextView) v.findViewById(R.id.orderBy2);
            vh.flage = (ImageView) v.findViewById(R.id.orderBy_flage2);
            v.setTag(vh);
        }
        ViewHoler vh = (ViewHoler) v.getTag();
        vh.order.setText(orderKnow[position]);
        if (selected.get(position)) {
            vh.flage.setVisibility(View.VISIBLE);
            vh.order.setTextColor(Color.parseColor("#E9284C"));
        } else {
            // INVISIBLE keeps the marker's width reserved, so the text stays aligned across rows.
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

/*
 * Shows a string array two items per grid row. The constructor computes how many rows are needed
 * and whether the last row is full. getView then fills a row's left and right cells from
 * consecutive array slots, blanking the right cell when the array has an odd length.
 */
package adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import base.BaseActivity;

import com.example.lxy.yiyuangou.R;

public class MyFightGride extends BaseAdapter {
    private BaseActivity act;
    private String[] data;
    private int rows;
    private boolean lastRowFull=true;

    public MyFightGride(BaseActivity act, String[] data) {
        this.act = act;
        this.data = data;
        // Rows round up: 4 items give 2 full rows, 5 items give 3 rows with lastRowFull false, and
        // an empty array gives 0 rows.
        if(data.length%2==0){
            rows=data.length/2;
        }else {
            lastRowFull=false;
            rows=data.length/2+1;
        }
    }

    @Override
    public int getCount() {
        Log.i("Log",rows+"Q");
        return rows;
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
        ViewHolder vh=null;
        if(v==null){
            vh=new ViewHolder();
            v=act.getLayoutInflater().inflate(R.layout.myfight_gridview,null);
            vh.num1 = (TextView) v.findViewById(R.id.gride_num1);
            vh.num2 = (TextView) v.findViewById(R.id.gride_num2);
            v.setTag(vh);
        }else {
            vh= (ViewHolder) v.getTag();
        }
        // The left cell shows index 2p and the right cell 2p+1; for position 1 these are data[2]
        // and data[3].
        int count1=position*2+1;
        int count2=position*2;
        Log.i("Log","data[position]:"+position);
       // Every row before the last has both slots filled, and both branches place the same pair.
       if(position<rows-1){
           if(position%2==0){
               vh.num1.setText(data[count2]);
               vh.num2.setText(data[count1]);
           }else {
               vh.num1.setText(data[count2]);
               vh.num2.setText(data[count1]);
           }
       }else {
           // Only the last row can be half full.
           if(lastRowFull){
               vh.num1.setText(data[count2]);
               vh.num2.setText(data[count1]);
           }else {
               // With 5 items the last position is 2, so data[4] goes left and the right cell is
               // cleared, which keeps a recycled view from showing stale text.
               vh.num1.setText(data[count2]);
               vh.num2.setText("");
           }
       }
        return v;
    }

    class ViewHolder {
        TextView num1;
        TextView num2;
    }
}

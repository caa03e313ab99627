/*
 * Shows the summary after a successful checkout: the cart rows that TotalGoods passes in the data
 * extra, the total join count across them, and a list giving each row's name and join count. Back
 * and continue close the screen, while my-purchases moves on to MyBuyLog.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;

import java.util.List;

import mydb.CarBean;

import utils.InternetGetDataUtils;

public class TotalResult extends BaseActivity implements BaseInteface {
    private ImageView back;
    private TextView continu, mybuy, jtimes;
    private ListView mListView;
    private List<CarBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_totalg_result);
        initViews();
        initDatas();
        initViewOper();

    }

    @Override
    public void initViews() {
        back = (ImageView) findViewById(R.id.totalresult_back);
        continu = (TextView) findViewById(R.id.totalresult_continu);
        mybuy = (TextView) findViewById(R.id.totalresult_mybuy);
        jtimes = (TextView) findViewById(R.id.totalresult_times);
        mListView = (ListView) findViewById(R.id.totalresult_list);

        InternetGetDataUtils.initSystemBar(this);

    }

    @Override
    public void initDatas() {
        // If the extra is missing, the total text and the list stay empty. The adapter reads list
        // directly, so it is set only when list is non-null.
        list = (List<CarBean>) getIntent().getSerializableExtra("data");
        if (list != null) {
            int money = 0;
            // This is the same sum TotalGoods uses for the price; counts 3 and 2 show a total of
            // 5.
            for (int i = 0; i < list.size(); i++) {
                money += list.get(i).getJoinTime();
            }
            jtimes.setText("本轮共参与" + money + "人次争夺");
            mListView.setAdapter(new MyAdapter());
        }
    }


    @Override
    public void initViewOper() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens MyBuyLog and closes this screen, so going back from there skips the summary.
        mybuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TotalResult.this, MyBuyLog.class);
                startActivity(intent);
                finish();
            }
        });
        continu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds each row from the outer list by position.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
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
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a new row is inflated.
            if (v == null) {
                vh = new ViewHolder();
                v = getLayoutInflater().inflate(R.layout.tatoal_result_item, null);
                vh.name = (TextView) v.findViewById(R.id.result_item_name);
                vh.times = (TextView) v.findViewById(R.id.result_item_times);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }
            vh.name.setText(list.get(position).getName());
            vh.times.setText("本次争夺" + list.get(position).getJoinTime() + "人次");
            return v;
        }

        class ViewHolder {
            TextView name, times;
        }
    }
}

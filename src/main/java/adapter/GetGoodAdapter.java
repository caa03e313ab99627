/*
 * Lists orders and turns each row's two status labels into actions, chosen by the order state and
 * the show-order state. getView sets each label's text, background and clickability. It wires
 * tvClick for the address-submission and delivery-confirmation states and baskClick for posting a
 * show-order. Network calls run in AsyncTask through UserLoginRequest.getString and are parsed
 * with Gson in onPostExecute. getGoods reloads a fixed slice of orders into data and redraws the
 * list.
 */
package adapter;

import activity.GetGoodActivity;
import activity.GoToBaskActivity;
import activity.ManageArea;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import base.BaseActivity;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

import utils.ImageLoaderutils;
import utils.InternetGetDataUtils;
import utils.ProgressDialogUtils;
import utils.UserLoginRequest;

import vo.GetGoodsBean;

public class GetGoodAdapter extends BaseAdapter {
	private BaseActivity act;
	private List<GetGoodsBean> data;
	private DisplayImageOptions opt;
	private ImageLoader loader;

	public GetGoodAdapter(BaseActivity act, List<GetGoodsBean> data) {
		this.act = act;
		this.data = data;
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
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder vh;
		if (v == null) {
			vh = new ViewHolder();
			v = act.getLayoutInflater().inflate(R.layout.act_getgoods_item,
					null);
			vh.iv = (ImageView) v.findViewById(R.id.mine_get_iamge);
			vh.num = (TextView) v.findViewById(R.id.mine_get_num);
			vh.name = (TextView) v.findViewById(R.id.mine_get_name);
			vh.time = (TextView) v.findViewById(R.id.mine_get_time);
			vh.state1 = (TextView) v.findViewById(R.id.mine_get_state1);
			vh.state2 = (TextView) v.findViewById(R.id.mine_get_state2);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		loader.displayImage(data.get(position).getGoodsPic(), vh.iv, opt);
		// The period goes in front of the name, e.g. period 8 gives (第8期) followed by the short
		// goods name.
		vh.name.setText("(第" + data.get(position).getCodePeriod() + "期)"
				+ data.get(position).getGoodsSName());
		vh.num.setText(data.get(position).getCodeRNO() + "");
		vh.time.setText(data.get(position).getCodeRTime() + "");
		// s1 is the order state and s2 the show-order state. Among the handled order states, only
		// 4 makes the second label visible.
		int s1 = data.get(position).getOrderState();
		int s2 = data.get(position).getIsPostSingle();
		// States 1 and 3 are the only actionable order states: each label is made clickable and
		// passed to tvClick with the matching flag, while states 2, 4 and 10 show plain status.
		if (s1 == 1) {
			vh.state1.setText("提交收货地址");
			vh.state1.setClickable(true);
			vh.state1.setBackgroundResource(R.drawable.mine_getgooding_shape);
			vh.state2.setVisibility(View.INVISIBLE);
			vh.state2.setClickable(false);
			tvClick(vh.state1, position, 1);
		} else if (s1 == 2) {
			vh.state1.setText("正在备货");
			// Turning clickable off stops a listener left from a recycled row from firing while
			// the label is not an action.
			vh.state1.setClickable(false);
			vh.state1.setBackgroundResource(R.drawable.mine_getgooded_shape);
			vh.state2.setVisibility(View.INVISIBLE);
			vh.state2.setClickable(false);
		} else if (s1 == 3) {
			vh.state1.setText("确认收货");
			vh.state1.setClickable(true);
			vh.state1.setBackgroundResource(R.drawable.mine_getgooding_shape);
			vh.state2.setVisibility(View.INVISIBLE);
			vh.state2.setClickable(false);
			tvClick(vh.state1, position, 3);
		} else if (s1 == 4) {
			vh.state1.setText("已收货");
			vh.state1.setClickable(false);
			vh.state1.setBackgroundResource(R.drawable.mine_getgooded_shape);
			vh.state2.setVisibility(View.VISIBLE);
			// Show-order states -1 and 1 open the posting screen through baskClick with the code
			// ID. States 0 and 2 show a label that cannot be clicked.
			if (s2 == -1) {
				vh.state2.setText("去晒单");
				vh.state2.setClickable(true);
				vh.state2
						.setBackgroundResource(R.drawable.mine_getgooding_shape);
				baskClick(vh.state2, data.get(position).getCodeID());
			} else if (s2 == 0) {
				vh.state2.setText("等待审核");
				vh.state2.setClickable(false);
				vh.state2.setBackgroundResource(R.drawable.mine_getgooded_shape);
			} else if (s2 == 1) {
				vh.state2.setText("审核未通过");
				vh.state2.setClickable(true);
				vh.state2
						.setBackgroundResource(R.drawable.mine_getgooding_shape);
				baskClick(vh.state2, data.get(position).getCodeID());
			} else if (s2 == 2) {
				vh.state2.setText("已晒单");
				vh.state2.setClickable(false);
				vh.state2.setBackgroundResource(R.drawable.mine_getgooded_shape);
			}
		} else if (s1 == 10) {
			vh.state1.setText("交易完成");
			vh.state1.setClickable(false);
			vh.state1.setBackgroundResource(R.drawable.mine_getgooded_shape);
			vh.state2.setVisibility(View.INVISIBLE);
		}
		return v;
	}

	/**
	 * Flag 1 opens ManageArea with the order number left in MyApplication under "orderNo" and the
	 * extra flage set to "submit". Flag 3 sends a delivery confirmation for the row's order. Any
	 * other flag gives a listener that does nothing.
	 */
	public void tvClick(TextView tv, final int position, final int flage) {
		tv.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				if (flage == 1) {
					Intent intent = new Intent(act, ManageArea.class);
					MyApplication.getApp().setDateObject("orderNo", data.get(position).getOrderNo());
					intent.putExtra("flage","submit");
					act.startActivity(intent);
				} else if (flage == 3) {
					AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

						@Override
						protected String doInBackground(String... params) {
							String result = null;
							try {
								// Any exception during the request is printed and leaves a null
								// result, which onPostExecute reports as a network failure.
								result = UserLoginRequest.getString(act, params[0]);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return result;
						}

						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							if (result == null) {
								Toast.makeText(act, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
								return;
							}
							Gson gson = new Gson();
							JsonObject object = gson.fromJson(result,
									JsonObject.class);
							int code = gson.fromJson(object.get("code"),
									Integer.class);
							// Code 0 means the confirmation succeeded: GetGoodActivity is started
							// afresh and the current activity finished, so the list is rebuilt
							// from the server. Any other code is reported as already received.
							if (code == 0) {
								Toast.makeText(act, "收货成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(act, GetGoodActivity.class);
								act.startActivity(intent);
								act.finish();
							} else {
								Toast.makeText(act, "您已经收货了", Toast.LENGTH_SHORT).show();
							}
						}

					};
					// The row's order number is appended as the oid query parameter.
					task.execute("http://www.shop.example/api/my/confimShip.action?action=confirmShiped&oid="
							+ data.get(position).getOrderNo());
				}
			}
		});
	}

	/**
	 * Opens GoToBaskActivity with the row's code ID under the extra "codeId".
	 */
	public void baskClick(TextView tv2, final int codeId) {
		tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, GoToBaskActivity.class);
				intent.putExtra("codeId", codeId);
				act.startActivity(intent);
			}
		});
	}

	/**
	 * Fetches the order list, replaces data with it and calls notifyDataSetChanged so getView
	 * redraws every row. A progress dialog covers the request and is dismissed once the response
	 * is handled.
	 */
	public void getGoods() {
		final ProgressDialog pd = ProgressDialogUtils.getPd(act);
		pd.show();
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			int totalCount;

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					result = UserLoginRequest.getString(act, params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Gson gson = new Gson();
				// A null result makes fromJson return null, which is reported as a network
				// failure.
				JsonObject object = gson.fromJson(result, JsonObject.class);
				if (object == null) {
					pd.dismiss();
					Toast.makeText(act, "请检查网络后重试!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Concatenating with an empty string turns a missing code into the text "null",
				// which marks a normal listing. For example, a body with count and listItems but
				// no code replaces data. Code 999 asks the user to log in and clears stored info
				// through InternetGetDataUtils.deleteInfo.
				String code = ""
						+ gson.fromJson(object.get("code"), Integer.class);
				if (code.equals("null")) {
					totalCount = gson.fromJson(object.get("count"),
							Integer.class);
					Type listType = new TypeToken<List<GetGoodsBean>>() {
					}.getType();
					data = gson.fromJson(object.get("listItems"), listType);
					notifyDataSetChanged();
				} else if ("999".equals(code)) {
					Toast.makeText(act, "请先登陆", Toast.LENGTH_SHORT).show();
					InternetGetDataUtils.deleteInfo(act);
				}
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
		};
		// FIdx=0 and EIdx=20 are fixed, so only that slice of orders is loaded.
		task.execute("http://www.shop.example/api/my/getMyOrderList.action?action=getUserOrderList&FIdx=0&EIdx=20&isCount=1");
	}

	class ViewHolder {
		ImageView iv;
		TextView num, name, time, state1, state2;
	}

}

/*
 * Lists a member's delivery addresses, lets each row set a default address or delete one, and
 * wires an outside submit button that confirms an address for an order. The constructor, and each
 * checked row as it is drawn, store the default entry's address ID in id, which the submit request
 * sends as cid along with the order number read from MyApplication. Row clicks go through
 * requestData, and a code of 0 leads to requstAgain, which reloads the list from the server,
 * replaces manage, rebinds submit and redraws the rows. One shared progress dialog is shown before
 * each row request and dismissed on the paths that end it.
 */
package adapter;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import base.BaseActivity;

import com.example.lxy.yiyuangou.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.UserLoginRequest;

import vo.ManageAreaBean;

public class ManageAreaAdapter extends BaseAdapter {
    private List<ManageAreaBean> manage;
    private BaseActivity act;
    /**
     * Maps row position to checked state; getView rewrites a row's entry from its status before
     * reading it, so the false values set in the constructor are only a starting point.
     */
    private Map<Integer, Boolean> isSelected;
    private ProgressDialog dialog;
    private Button submit;
    /**
     * Address ID of the entry whose status is 1; if several match, the last one scanned wins, and
     * if none does it stays at the int default of 0.
     */
    private int id;

    public ManageAreaAdapter(BaseActivity act, List<ManageAreaBean> manage, Button submit) {
        this.act = act;
        this.manage = manage;
        this.submit = submit;
        dialog = new ProgressDialog(act);
        // Not cancelable, so the dialog stays up until one of the onPostExecute branches dismisses
        // it.
        dialog.setCancelable(false);
        dialog.setMessage("请稍等...");
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < manage.size(); i++) {
            isSelected.put(i, false);
            if (manage.get(i).getStatus() == 1) {
                id = manage.get(i).getAddressID();
            }
        }
        // Binds submit right away, so it works before any reload has happened.
        btnClick();
    }

    @Override
    public int getCount() {
        return this.manage.size();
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
        ViewHolder vh = null;
        if (v == null) {
            vh = new ViewHolder();
            v = act.getLayoutInflater().inflate(R.layout.manage_area_item, null);
            vh.name = (TextView) v.findViewById(R.id.manage_item_name);
            vh.phone = (TextView) v.findViewById(R.id.manage_item_phone);
            vh.area = (TextView) v.findViewById(R.id.manage_item_area);
            vh.istrue = (CheckBox) v.findViewById(R.id.manage_item_istrue);
            vh.edter = (TextView) v.findViewById(R.id.manage_item_edit);
            vh.delete = (ImageView) v.findViewById(R.id.manage_item_delete);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }
        vh.name.setText("" + manage.get(position).getConsignee());
        vh.phone.setText("" + manage.get(position).getPhone());
        vh.area.setText(manage.get(position).getProvince() + " " + manage.get(position).getCity() + " " + manage.get(position).getDistrict() + " " + manage.get(position).getAddress());
        // Status 0 means unchecked; any other value counts as the default row.
        if (manage.get(position).getStatus() == 0) {
            isSelected.put(position, false);
        } else {
            isSelected.put(position, true);
        }
        // Listeners are set again on every bind and capture the final position, so a recycled view
        // acts on the row it now shows rather than the one it was built for.
        vh.istrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                // The default request sends the entry's getId() as contactID, while the delete
                // request below sends getAddressID().
                requestData("http://www.shop.example/api/my/setAddressDefault.action?action=setMemberContactDefault&contactID=" + manage.get(position).getId());
            }
        });

        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                requestData("http://www.shop.example/api/my/delAddress.action?action=deleteMemberContact&contactID=" + manage.get(position).getAddressID());

            }
        });
        // The checkbox uses a click listener rather than a check-change listener, so setting its
        // state here sends no request.
        vh.istrue.setChecked(isSelected.get(position));
        if(vh.istrue.isChecked()){
            vh.istrue.setText("默认地址");
            // Drawing a checked row also overwrites id, so submit sends the most recently drawn
            // default row's address ID.
            id=manage.get(position).getAddressID();
        }else {
            vh.istrue.setText("设为默认地址");
        }
        return v;
    }

    //设置默认地址或删除地址
    public void requestData(String url) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String string = null;
                try {
                    // A failed request leaves string null, which onPostExecute handles the same
                    // way as an unknown code.
                    string = UserLoginRequest.getString(act, params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return string;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Log.i("Log", "所给的消息" + s);
                Gson gson = new Gson();
                Integer code = null;
                if (s != null) {
                    JsonObject jsonObject = gson.fromJson(s, JsonObject.class);
                    code = gson.fromJson(jsonObject.get("code"), Integer.class);
                }
                // Code 0 keeps the dialog showing until requstAgain dismisses it; code 1 gets the
                // message that the default address cannot be deleted; a null response or any other
                // code shows the server-error toast.
                if (code != null && code == 0) {
                    requstAgain();
                } else if (code != null && code == 1) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(act, "默认地址不能被删除！", Toast.LENGTH_SHORT).show();
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(act, "服务器异常！", Toast.LENGTH_SHORT).show();
                }

            }
        }.execute(url);
    }

    //再次请求地址列表
    public void requstAgain() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String obj = null;
                try {
                    obj = UserLoginRequest.getString(act, params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return obj;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Gson gson = new Gson();
                // On a null response the old list is kept, but the dialog is still dismissed and
                // the rows redrawn.
                if (s != null) {
                    JsonObject jsonObject = gson.fromJson(s, JsonObject.class);
                    Type type = new TypeToken<List<ManageAreaBean>>() {
                    }.getType();
                    // Replaces the field's reference, so the list passed to the constructor is no
                    // longer shown.
                    manage = gson.fromJson(jsonObject.get("list"), type);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                //重新绑定提交按钮
                btnClick();
                notifyDataSetChanged();
            }
        }.execute("http://www.shop.example/api/my/getAddressList.action?action=getMemberContactList");
    }

    public void btnClick() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order number is read when the button is clicked, not when the adapter is
                // built, so a value stored after construction is picked up.
                int roderNo = (int) MyApplication.getApp().getDateObject("orderNo");
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        String string = null;
                        try {
                            string = UserLoginRequest.getString(act, params[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return string;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // A null response only shows the network toast and leaves the screen open;
                        // any parsed response closes the activity whether code is 0 or not.
                        if(s!=null){
                            Gson gson = new Gson();
                            JsonObject jsonObject = gson.fromJson(s, JsonObject.class);
                            int code = gson.fromJson(jsonObject.get("code"), Integer.class);
                            if (code == 0) {
                                Toast.makeText(act, "提交成功", Toast.LENGTH_SHORT).show();
                                act.finish();
                            } else {
                                Toast.makeText(act, "哦买噶的，提交失败了...", Toast.LENGTH_SHORT).show();
                                act.finish();
                            }
                        }else {
                            Toast.makeText(act, "哦买噶的，网络出现异常拉!", Toast.LENGTH_SHORT).show();
                        }



                    }
                }.execute("http://www.shop.example/api/my/confimAddress.action?action=confirmAddr&oid=" + roderNo + "&cid=" + id);
            }
        });
    }

    /**
     * Holds one row's child views, stored with setTag so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView name;
        TextView phone;
        TextView area;
        CheckBox istrue;
        TextView edter;
        ImageView delete;
    }
}

/*
 * Shows the third welcome page: it inflates frg_wel3, then in onActivityCreated decodes the
 * welecome_3 drawable through BitmapUtil and sets it on the image view welecome_3.
 */
package fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import base.BaseActivity;

import com.example.lxy.yiyuangou.R;

import utils.BitmapUtil;

/**
 * Description： 第三页
 */
public class Welecome3 extends Fragment{
    private BaseActivity act;
    private ImageView img3;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, because the cast here throws ClassCastException for any
        // other context.
        this.act = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_wel3,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        img3 = (ImageView) act.findViewById(R.id.welecome_3);
        Bitmap bitmap = BitmapUtil.readBitMap(act,R.drawable.welecome_3);
        img3.setImageBitmap(bitmap);
    }

}

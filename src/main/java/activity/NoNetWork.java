/*
 * Shows the goods page for the "goodsID" extra in a WebView and keeps following links inside the
 * same view.
 */
package activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;

public class NoNetWork extends BaseActivity implements BaseInteface{
	private WebView wb;
	private int goodsId;
	private boolean isNet = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nonet);
		initViews();
		initDatas();
		initViewOper();
	}

	@Override
	public void initViews() {
		wb = (WebView) findViewById(R.id.wb);
	}

	@Override
	public void initDatas() {
		// A missing extra gives 0, which is then sent as goodsID=0.
		goodsId = getIntent().getIntExtra("goodsID", 0);
		Log.i("Log", "web:"+goodsId);
	}

	@Override
	public void initViewOper() {
		Log.i("Log", "webView:"+goodsId);
		wb.loadUrl("http://www.shop.example/api/allgoods/getGoodsView.action?goodsID="+goodsId);
		wb.setWebViewClient(new WebViewClient(){
			// Loading the link here and returning true keeps navigation inside this WebView rather
			// than handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
}

/*
 * Shows the text of the asset file fwxy.properties in a text view with a back button.
 * readFromAssets opens the asset and hands the stream to readText, which joins its lines. Any
 * failure is printed and leaves the view with its layout text.
 */
package activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import com.example.lxy.yiyuangou.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import utils.InternetGetDataUtils;

//用户需知
public class Protocol extends BaseActivity {
	private ImageView back;
	private TextView show;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_protocol);
		InternetGetDataUtils.initSystemBar(this);
		show = (TextView) findViewById(R.id.protoaol_show);
		back = (ImageView) findViewById(R.id.protoaol_back);
		this.readFromAssets();
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 读取asset里的文件
	private void readFromAssets() {
		try {
			// Read synchronously on the UI thread during onCreate.
			InputStream is = getAssets().open("fwxy.properties");// 该文件在assets下
			String text = readText(is);
			// 把读取到的内容添加到文本框中去
			show.setText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 读取text文件
	private String readText(InputStream is) throws Exception {
		// No charset is given, so the platform default decodes the file.
		InputStreamReader reader = new InputStreamReader(is);
		BufferedReader bufferedReader = new BufferedReader(reader);
		StringBuffer buffer = new StringBuffer("");
		String str;
		// 按行读取
		while ((str = bufferedReader.readLine()) != null) {
			buffer.append(str);
			// readLine drops line endings, so one newline is added after every line, the last
			// included; lines "a" and "b" give "a\nb\n".
			buffer.append("\n");
		}
		return buffer.toString();
	}
}

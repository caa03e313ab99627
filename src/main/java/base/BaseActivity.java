/*
 * Common base for the app's activities: a short-toast helper, plus an activity reference that
 * getBac returns only as setBac last stored it.
 */
package base;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/***
 * 基本Activity
 * 
 * 
 */
public class BaseActivity extends AppCompatActivity {
	
	private BaseActivity act;
	
	public BaseActivity getBac() {
		return act;
	}

	public void setBac(BaseActivity act) {
		this.act = act;
	}

	public void toastS(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}

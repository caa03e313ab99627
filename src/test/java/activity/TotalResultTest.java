/*
 * Opens the purchase result screen on a list of two cart rows and checks its header total, a row's
 * text, and where each of its two buttons leads.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lxy.yiyuangou.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import mydb.CarBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pay result lists what was bought; 继续 returns, 查看记录 opens the buy log. */
@RunWith(RobolectricTestRunner.class)
public class TotalResultTest {

	static TotalResult open() {
		// The list is an `ArrayList` cast to `Serializable`, because the intent extra must be
		// serializable and `List` itself is not. The rows hold 3 and 2 shares.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TotalResult.class).putExtra("data", (Serializable) new ArrayList<>(Arrays.asList(
				new CarBean(1, 5023, "50元京东E卡", 4, 50, 3, "", 2010), new CarBean(2, 5019, "10元话费", 4, 7, 2, "", 2009))));
		return Robolectric.buildActivity(TotalResult.class, intent).setup().get();
	}

	@Test
	public void showsTheRowsAndItsTwoButtonsLeave() {
		TotalResult result = open();
		// The header sums the rows: 3 + 2 = 5.
		assertEquals("本轮共参与5人次争夺", ((TextView) result.findViewById(R.id.totalresult_times)).getText().toString());
		ListView rows = result.findViewById(R.id.totalresult_list);
		assertEquals(2, rows.getAdapter().getCount());
		// Row 1 is built through the adapter directly, so its text can be read without layout.
		TextView times = rows.getAdapter().getView(1, null, rows).findViewById(R.id.result_item_times);
		assertEquals("本次争夺2人次", times.getText().toString());

		result.findViewById(R.id.totalresult_continu).performClick();
		assertTrue(result.isFinishing());
		// Continue only finishes the screen; it starts nothing.
		assertNull(shadowOf(result).getNextStartedActivity());

		// The first instance is already finishing, so a fresh one is opened to test the buy-log
		// button.
		result = open();
		result.findViewById(R.id.totalresult_mybuy).performClick();
		assertTrue(result.isFinishing());
		assertEquals(MyBuyLog.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}
}

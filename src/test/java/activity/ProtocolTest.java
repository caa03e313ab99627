/*
 * Opens the agreement from the Mine tab built by MineFragmentTest.mineTab and builds Protocol from
 * the started intent. The screen's text is compared with the fwxy.properties asset read as UTF-8,
 * with surrounding whitespace ignored. The back button must then finish the screen.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.lxy.yiyuangou.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fragment.MineFragmentTest;

/** 服务协议 on the Mine tab shows the agreement from the assets. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	@Test
	public void showsTheAgreementFromTheAssets() throws Exception {
		ShowActivity show = MineFragmentTest.mineTab().get();
		show.findViewById(R.id.mine_protocol).performClick();
		Intent intent = shadowOf(show).getNextStartedActivity();
		Protocol protocol = Robolectric.buildActivity(Protocol.class, intent).setup().get();
		String text = ((TextView) protocol.findViewById(R.id.protoaol_show)).getText().toString();
		// try-with-resources closes the asset stream; readAllBytes needs Java 9 or later.
		try (InputStream in = protocol.getAssets().open("fwxy.properties")) {
			assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim(), text.trim());
		}
		// The prefix check catches the case where both sides are empty, which the equality alone
		// would pass.
		assertTrue(text.startsWith("一元购服务协议"));
		protocol.findViewById(R.id.protoaol_back).performClick();
		assertTrue(protocol.isFinishing());
	}
}

/*
 * Shows three intro fragments in a ViewPager, with the start button visible only on the last page.
 * The button opens ShowActivity and finishes this screen. The "isFirst" flag in the "first"
 * preferences is set to false as soon as the pages are set up.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import base.BaseActivity;
import base.BaseInteface;

import com.example.lxy.yiyuangou.R;

import fragment.Welecome1;
import fragment.Welecome2;
import fragment.Welecome3;

/**
 * 首次启动的引导页
 */
public class WelcomeActivity extends BaseActivity implements BaseInteface {

	private ViewPager viewPager;
	private Button start;
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_welcome);
		initViews();
		initDatas();
		initViewOper();
	}

	@Override
	public void initViews() {
		viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		start = (Button) findViewById(R.id.welcome_start);
	}

	@Override
	public void initDatas() {
		// 引导页只显示一次
		getSharedPreferences("first", MODE_PRIVATE).edit()
				.putBoolean("isFirst", false).commit();
		fragments = new Fragment[] { new Welecome1(), new Welecome2(),
				new Welecome3() };
		viewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Returns instances created once here, indexed by page position.
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
	}

	@Override
	public void initViewOper() {
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three fragments, only position 2 shows the button and any other page hides
				// it. onPageSelected does not fire for the page shown first, so the initial
				// visibility comes from the layout.
				start.setVisibility(position == fragments.length - 1 ? View.VISIBLE
						: View.GONE);
			}
		});
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomeActivity.this, ShowActivity.class));
				// Finishing removes the guide, so back from ShowActivity does not return to it.
				finish();
			}
		});
	}
}

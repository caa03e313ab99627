package widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import application.MyApplication;
import utils.ImageLoaderutils;

/**
 * 首页轮播图，图片地址取自MyApplication的"Url"
 */
public class SlideShowView extends FrameLayout {
	private static final int DELAY = 4000;// 切换间隔
	private final Handler handler = new Handler();
	private ImageView imageView;
	private String[] urls;
	private int current = 0;
	private ImageLoader loader;
	private DisplayImageOptions opt;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			current = (current + 1) % urls.length;
			showImage();
			handler.postDelayed(this, DELAY);
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		urls = (String[]) MyApplication.getApp().getDateObject("Url");
		loader = ImageLoaderutils.getInstance(context);
		opt = ImageLoaderutils.getOpt();
		if (urls != null && urls.length > 0)
			showImage();
	}

	private void showImage() {
		loader.displayImage(urls[current], imageView, opt);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (urls != null && urls.length > 1)
			handler.postDelayed(next, DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}

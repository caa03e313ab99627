/*
 * Decodes a raw image resource at 2 bytes per pixel, and recompresses a bitmap as JPEG at falling
 * quality until it fits a size budget in KB.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片读取与压缩
 */
public class BitmapUtil {
	// 以省内存的方式读取本地资源图片
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeStream(context.getResources()
				.openRawResource(resId), null, opt);
	}

	// 压缩Bitmap，使其不超过size KB
	public static Bitmap getBitmap(Bitmap src, int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		src.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// The size is compared in whole KB after integer division, so 100 KB plus 1023 bytes still
		// passes a limit of 100. Quality falls in steps of 10 and stops at 10 even if the output
		// is still too large. For example, a 300 KB image at quality 100 is retried at 90, 80 and
		// so on.
		while (out.size() / 1024 > size && quality > 10) {
			out.reset();
			quality -= 10;
			src.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
		// If decoding the JPEG bytes fails, the original bitmap is returned unchanged. Otherwise
		// the caller receives a new bitmap without alpha.
		return bitmap != null ? bitmap : src;
	}
}

package com.elberio.cfeduplatform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for the image loader and the list placeholders.
 */
public class UtilBitmap {

	/**
	 * The drawable as a bitmap of its intrinsic size (at least 1x1).
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Reads the whole stream and decodes it, sampled down by powers of two while the image stays
	 * at least reqWidth x reqHeight; a size of 0 or less keeps the full image. A null stream gives
	 * null. The stream is closed.
	 */
	public static Bitmap getimageFromStream(Context context, InputStream is, int reqWidth, int reqHeight)
			throws IOException {
		if (is == null) {
			return null;
		}
		byte[] data;
		try {
			data = UtilHttp.readAll(is);
		} finally {
			is.close();
		}
		return decodeSampled(data, reqWidth, reqHeight);
	}

	static Bitmap decodeSampled(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (reqWidth > 0 && reqHeight > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}

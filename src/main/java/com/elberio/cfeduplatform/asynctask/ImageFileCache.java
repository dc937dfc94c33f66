package com.elberio.cfeduplatform.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Disk cache of downloaded images for AsyncBitmapLoader: one PNG per URL in the app's cache
 * directory, named by the URL's hash.
 */
public class ImageFileCache {

	private final File dir;

	public ImageFileCache(Context context) {
		dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
	}

	/**
	 * The cached image of url, sampled down by powers of two while it stays at least
	 * reqWidth x reqHeight (0 or less keeps the full size); null when none is cached.
	 */
	public Bitmap getImage(Context context, String url, int reqWidth, int reqHeight) {
		File file = fileOf(url);
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (reqWidth > 0 && reqHeight > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}

	/**
	 * Writes bitmap as the cached image of url, replacing any older one.
	 */
	public void saveBitmap(Context context, Bitmap bitmap, String url) {
		FileOutputStream out = null;
		try {
			dir.mkdirs();
			out = new FileOutputStream(fileOf(url));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private File fileOf(String url) {
		return new File(dir, Integer.toHexString(url.hashCode()) + ".png");
	}
}

package com.elberio.cfeduplatform.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Image helpers for avatars, post pictures and saving pictures to the SD card.
 */
public class ImageUtils {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		return UtilBitmap.drawableToBitmap(drawable);
	}

	/**
	 * Null when the file is missing or not an image.
	 */
	public static Bitmap getBitmapByFile(File file) {
		return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public static Bitmap getBitmapByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * The centre square of bitmap cut to a circle, with transparent corners; null gives null.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * A matrix that scales bitmap so its longer side is size pixels; v[0] and v[1] receive the
	 * scaled width and height. For example a 400x200 bitmap with size 200 gives scale 0.5 and
	 * v = {200, 100}.
	 */
	public static Matrix setDefaultScale(Bitmap bitmap, int size, int[] v) {
		float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
		v[0] = Math.round(bitmap.getWidth() * scale);
		v[1] = Math.round(bitmap.getHeight() * scale);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return matrix;
	}

	/**
	 * Saves bitmap as a JPEG under external storage / dirName on a worker thread and reports to
	 * handler: 2 with the saved path, 0 when there is no bitmap, -1 when writing fails. A saved
	 * file is announced to the media scanner so the gallery lists it.
	 */
	public static void saveMyBitmap(final String dirName, final Bitmap bitmap, final Handler handler,
			Context context) {
		final Context appContext = context.getApplicationContext();
		new Thread() {
			public void run() {
				if (bitmap == null) {
					Util.msg(handler, 0, null);
					return;
				}
				File dir = new File(Environment.getExternalStorageDirectory(), dirName);
				File file = new File(dir, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
				FileOutputStream out = null;
				try {
					dir.mkdirs();
					out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
					Util.msg(handler, 2, file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
					Util.msg(handler, -1, null);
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
		}.start();
	}
}

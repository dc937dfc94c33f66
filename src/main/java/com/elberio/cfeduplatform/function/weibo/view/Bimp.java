/*
 * Loads an image file as a downsampled Bitmap and, when storage has room, shrinks it to fit
 * 1280x720 and saves a JPEG copy. revitionImageSize reads the bounds, picks a power-of-two sample
 * size, decodes, then calls comp. comp writes to one fixed file under Path() through the shared
 * static file field, so each call overwrites the last copy.
 */
package com.elberio.cfeduplatform.function.weibo.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import com.elberio.cfeduplatform.entity.ImageItem;
import com.elberio.cfeduplatform.util.Constant;
import com.elberio.cfeduplatform.util.SDCardUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class Bimp {
	private static File file;
	public static final String PATH = File.separator + "com.elberio.cfeduplatform" + File.separator;
	public static final String PICTURE_PATH = PATH + "image" + File.separator;

	public static int max = 0;

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(
				path)));
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This bounds-only pass fills outWidth and outHeight without decoding pixels. The stream
		// is then closed and reopened for the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		Bitmap bitmap = null;
		while (true) {
			// Finds the smallest shift that keeps both sides at or under 1000. For 4000x3000 it
			// stops at i=2 (1000x750), which gives inSampleSize 4.
			if ((options.outWidth >> i <= 1000)
					&& (options.outHeight >> i <= 1000)) {
				in = new BufferedInputStream(new FileInputStream(
						new File(path)));
				options.inSampleSize = (int) Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				break;
			}
			i += 1;
		}

		try {

			bitmap = BitmapFactory.decodeStream(in, null, options);
			// 空间足够时压缩图片
			if (bitmap != null && SDCardUtils.getFreeBytes(Path()) > bitmap
					.getByteCount()) {
				bitmap = comp(bitmap);
			}
		} catch (OutOfMemoryError e) {
			if (bitmap != null)
				bitmap.recycle();// 回收图片所占的内存
			System.gc();// 提醒系统及时回收
			bitmap = null;
		} finally {
			in.close();
		}
		return bitmap;
	}

	/**
	 * Scales the image to fit its orientation's box and writes the result to uploadpic.jpg at JPEG
	 * quality 100, returning the scaled copy; null input gives null.
	 */
	private static Bitmap comp(Bitmap image) {
		Bitmap bitmap = null;
		if (image != null) {
			int w = image.getWidth();
			int h = image.getHeight();
			float hh;
			float ww;
			// 判断一下宽高大小
			if (h > w) {
				hh = 1280f;
				ww = 720f;
			} else {
				hh = 720f;
				ww = 1280f;
			}
			Matrix matrix = new Matrix();
			float vv = ww / w;
			float ss = hh / h;
			float scale;
			// The smaller ratio keeps both sides inside the box. For 1000x750 the ratios are 1.28
			// and 0.96, so the scale is 0.96 and the result is 960x720.
			if (vv < ss) {
				scale = vv;
			} else {
				scale = ss;
			}
			// Capped at 1, so images already inside the box are never enlarged.
			if (scale > 1) {
				scale = 1;
			}
			// 缩放比
			matrix.setScale(scale, scale);
			// 宽高若大于0
			if ((w > 0 || h > 0) && matrix != null) {
				bitmap = Bitmap.createBitmap(image, 0, 0, w, h, matrix, true);
			}
			file = new File(Path() + "uploadpic" + ".jpg");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			FileOutputStream fOut = null;
			if (file.exists()) {
				try {
					fOut = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fOut != null) {
						try {
							fOut.flush();
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return bitmap;
		}
		return bitmap;

	}
	
	/**
	 * Builds the external storage directory plus Constant.PICTURE_PATH and creates the folders if
	 * they are missing. When storage is not mounted, it returns an empty path and creates nothing.
	 */
	public static String Path() {
		String state = Environment.getExternalStorageState();
		String path = "";
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ Constant.PICTURE_PATH;
			File loadDir = new File(path);
			if (!loadDir.exists()) {
				loadDir.mkdirs();
			}
		}
		return path;
	}
}

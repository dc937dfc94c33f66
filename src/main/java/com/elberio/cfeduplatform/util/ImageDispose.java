/*
 * Reads a photo's EXIF orientation as degrees clockwise. The value readPictureDegree returns can
 * be passed to rotaingImageView to turn a decoded bitmap upright.
 */
package com.elberio.cfeduplatform.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片处理：读取照片的旋转角度并按角度旋转
 */
public class ImageDispose {

	/**
	 * 读取图片exif中的旋转角度
	 * @param path 本地路径，可带"file://"前缀
	 * @return 0、90、180或270，读取失败返回0
	 */
	public static int readPictureDegree(String path) {
		if (path != null && path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			// Flipped and transposed orientations are not matched and fall to 0, as does a missing
			// tag.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 旋转图片
	 * @param angle 顺时针角度
	 * @param bitmap 原图，为null或角度为0时原样返回
	 * @return 旋转后的新图
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// Multiples of 360, including -360 and 720, need no rotation, so the same bitmap is
		// returned rather than a copy.
		if (bitmap == null || angle % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}

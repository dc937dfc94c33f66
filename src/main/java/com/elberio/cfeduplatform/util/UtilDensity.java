/*
 * Converts between dp and px with the display density and reports the standard and actual screen
 * sizes in dp. Standard sizes come from Constant.width and height, taken as px; actual sizes are
 * read from the default display's metrics.
 */
package com.elberio.cfeduplatform.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * @Descripton: 手机分辨率工具类 
 */
public class UtilDensity {

	public static int dip2px(Context mContext, float dipValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values to the nearest integer: 10 dp at density 2.75 gives
		// 27.5 + 0.5, which truncates to 28 px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context mContext, float pxValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// For example, 1080 px at density 3.0 gives 360 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int getTop(Context mContext, int top, float y) {
		// Truncates toward zero: 101 * 1.5 = 151.5 gives 151.
		return (int) (top * y);
	}

	public static int getLeft(Context mContext, int left, float x) {
		return (int) (left * x);
	}

	public static int getStandardWidth(Context mContext) {
		return UtilDensity.px2dip(mContext, Constant.width);
	}

	public static int getStandardHeight(Context mContext) {
		return UtilDensity.px2dip(mContext, Constant.height);
	}

	public static int getActualWidth(Context mContext, WindowManager mWindowManager) {
		return UtilDensity.px2dip(mContext, getScreenSize(mWindowManager).widthPixels);
	}

	public static int getActualHeight(Context mContext, WindowManager mWindowManager) {
		return UtilDensity.px2dip(mContext, getScreenSize(mWindowManager).heightPixels);
	}

	public static DisplayMetrics getScreenSize(WindowManager mWindowManager) {
		Display display = mWindowManager.getDefaultDisplay();
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		// getMetrics fills the passed object instead of returning a new one.
		display.getMetrics(displaysMetrics);
		return displaysMetrics;
	}

}

package com.elberio.cfeduplatform.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One shared short toast for the whole app: a new message replaces the one on screen instead of
 * queueing behind it.
 */
public class ToastUtil {

	private static ToastUtil instance;
	private final Context context;
	private Toast toast;

	private ToastUtil(Context context) {
		this.context = context;
	}

	/**
	 * The first call keeps the application context, so any context may be passed.
	 */
	public static synchronized ToastUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ToastUtil(context.getApplicationContext());
		}
		return instance;
	}

	public void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	public void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}

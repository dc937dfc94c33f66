/*
 * Wraps a full-screen PopupWindow built from popup_listview. addView puts the caller's content
 * into content_popup, and showAsDropDown places the window under an anchor. Tapping the outer
 * layout dismisses it, and every dismissal calls the registered PopupCallback.
 */
package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elberio.cfeduplatform.R;

public class CustomPopup {

	private PopupWindow popupWindow;
	private LinearLayout parentLayout;
	private Context context;
	private LinearLayout relativeLayout;

	/**
	 * 用于popup回调通知
	 * 
	 */
	public interface PopupCallback {
		public void callback();
	}

	private PopupCallback callback;

	public CustomPopup(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.popup_listview, null);

		relativeLayout = (LinearLayout) view.findViewById(R.id.content_popup);

		parentLayout = (LinearLayout) view.findViewById(R.id.popup_listview);
		// Taps on the outer layout close the popup; the content area sits inside this layout.
		parentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs for every dismissal path, including dismiss(boolean) and the outer-layout
				// tap.
				if (null != callback)
					callback.callback();
			}
		});
	}

	// 改变宽度
	public void changeParms(int x) {
		popupWindow.setWidth(x);
	}

	/**
	 * Clears the old content first, so the popup holds at most one child view.
	 */
	public void addView(View view, boolean flag) {
		if (relativeLayout.getChildCount() > 0)
			relativeLayout.removeAllViews();
		relativeLayout.addView(view);
	}

	public void showAsDropDown(View view, int position, int Xoff) {

		// x offset is Xoff+10; y offset is the popmenu_yoff dimension plus position, both in
		// pixels.
		popupWindow.showAsDropDown(view, Xoff + 10, context.getResources()
				.getDimensionPixelSize(R.dimen.popmenu_yoff) + position);
		// These flags are set after the window is shown, and update() applies them to the window
		// already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public boolean isShow() {
		if (null != popupWindow)
			return popupWindow.isShowing();
		else
			return false;
	}

	public void dismiss(boolean flag) {
		popupWindow.dismiss();
	}

	public PopupCallback getCallback() {
		return callback;
	}

	public void setCallback(PopupCallback callback) {
		this.callback = callback;
	}
}

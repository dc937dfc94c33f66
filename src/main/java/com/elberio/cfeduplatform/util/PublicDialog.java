/*
 * A dialog whose layout onCreate picks from type. Type 2 shows a message with confirm and cancel
 * buttons, type 1 a message with one button, and type 0 a message with no buttons; any other type
 * sets no content view. Dialog runs onCreate during the first show(), and the button fields are
 * only assigned there, so showDialog and showDialogOne attach their listeners after calling
 * show(). showDialog therefore needs type 2 and showDialogOne needs type 1. onKey swallows the
 * back key while forbidBack is true.
 */
package com.elberio.cfeduplatform.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;

public class PublicDialog extends Dialog implements DialogInterface.OnKeyListener {
	private String title;
	private String confirm;
	private String cancle;
	private int type; // 0为不需要确认、取消；1为需要确认，2为需要确认、取消
	private DialogCallBack1 dialogCallBack1;
	private DialogCallBack2 dialogCallBack2;
	private DialogCallBack3 dialogCallBack3;
	private TextView ok;
	private TextView cancel;
	private boolean forbidBack = false;// 是否禁用返回键

	/**
	 * 一个确定、一个取消
	 */
	public PublicDialog(Context context, String title, String confirm, String cancle, boolean isTuPian, int type) {
		super(context, R.style.MyDialogStyle);
		this.title = title;
		this.confirm = confirm;
		this.cancle = cancle;
		this.type = type;
		// Must come before setContentView, which onCreate calls later.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only this constructor turns off touch-outside cancelling; the others keep the Dialog
		// default.
		this.setCanceledOnTouchOutside(false);
		// Without this registration, setForbidBack would have no effect.
		this.setOnKeyListener(this);
	}

	/**
	 * 只有一个确定button的操作
	 */
	public PublicDialog(Context context, String title, String confirm, int type) {
		super(context, R.style.MyDialogStyle);
		this.title = title;
		this.confirm = confirm;
		this.type = type;
		// cancle stays null here; with type 1 only the confirm text is shown.
		this.setOnKeyListener(this);
	}

	protected PublicDialog(Activity mContext, boolean cancelable, OnCancelListener cancelListener) {
		super(mContext, cancelable, cancelListener);
		this.setOnKeyListener(this);
	}

	public PublicDialog(Activity context, int theme) {
		// Registers no key listener and leaves type at 0, so setForbidBack does nothing for these
		// dialogs.
		super(context, theme);
	}

	public PublicDialog(Activity context, String title, int type) {
		super(context, R.style.MyDialogStyle);
		this.title = title;
		this.type = type;
		this.setOnKeyListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (type == 2) {
			setContentView(R.layout.public_dialog);
			TextView content = (TextView) findViewById(R.id.publicdialog_confirmcontent);
			ok = (TextView) findViewById(R.id.publicdialog_confirmok);
			cancel = (TextView) findViewById(R.id.publicdialog_confirmres);
			content.setText(title);
			ok.setText(confirm);
			cancel.setText(cancle);
		} else if (type == 1) {
			setContentView(R.layout.public_dialog_one);
			TextView content = (TextView) findViewById(R.id.publicdialog_confirmcontent);
			content.setText(title);
			// In the one-button layout the confirm button is stored in cancel, and showDialogOne
			// relies on this.
			cancel = (TextView) findViewById(R.id.publicdialog_confirmok);
			cancel.setText(confirm);
		} else if (type == 0) {
			setContentView(R.layout.dialog_progress);
			TextView content = (TextView) findViewById(R.id.content_dialog);
			content.setText(title);
		}
		// Runs for every type, including types that set no layout.
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

	public void showDialogNo() {
		show();
	}

	public void dimissShow() {
		// Calling this on a dialog that is not showing does nothing.
		if (isShowing()) {
			dismiss();
		}
	}

	public void showDialogOne(DialogCallBack2 d2) {
		dialogCallBack2 = d2;
		show();
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before confirm() runs.
				dismiss();
				if (dialogCallBack2 != null) {
					dialogCallBack2.confirm();
				}
			}
		});
	}

	public void showDialog(DialogCallBack1 dcb) {
		dialogCallBack1 = dcb;
		show();
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel() also fires any OnCancelListener; the cancel button uses dismiss(),
				// which does not.
				cancel();
				if (dialogCallBack1 != null) {
					dialogCallBack1.confirm();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order: cancle(), then dismiss, then sdismiss(). sdismiss fires only from this
				// button, not from confirm or the back key.
				if (dialogCallBack1 != null) {
					dialogCallBack1.cancle();
				}
				dismiss();
				if (dialogCallBack3 != null) {
					dialogCallBack3.sdismiss();
				}

			}
		});
	}

	public interface DialogCallBack1 {
		void confirm();

		void cancle();
	}

	public interface DialogCallBack2 {
		void confirm();
	}

	public interface DialogCallBack3 {
		void sdismiss();
	}

	public void setDialogCallBack3(DialogCallBack3 dialogCallBack3) {
		this.dialogCallBack3 = dialogCallBack3;
	}

	/**
	 * 设置是否可以点击屏幕外取消Dialog
	 * 
	 * @param type
	 *            true:可以
	 */
	public void setOutsideClick(boolean type) {
		// This type is the touch-outside flag, not the layout type field.
		this.setCanceledOnTouchOutside(type);
	}

	/**
	 * 设置是禁止返回键
	 * 
	 * @param forbidBack
	 *            true禁用,false可用
	 */
	public void setForbidBack(boolean forbidBack) {
		this.forbidBack = forbidBack;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true consumes both the down and up events of the back key; every other key
		// passes through.
		if (event != null && keyCode == KeyEvent.KEYCODE_BACK && forbidBack) {

			return true;
		} else {

			return false;
		}
	}
}

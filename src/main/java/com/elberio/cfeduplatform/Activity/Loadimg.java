/*
 * Shows one image full screen in a DragImageView, loaded either from a file URL or over the
 * network through AsyncBitmapLoader, then fitted and centred on the screen. A progress dialog
 * stays up until a bitmap arrives. The status bar height is measured after the first layout so the
 * view knows its usable area. The download button saves the bitmap to external storage and closes
 * the screen.
 */
package com.elberio.cfeduplatform.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.DragImageView;

import java.io.File;

/**
 * 网络加载图片
 * 
 */
public class Loadimg extends BaseActivity implements View.OnClickListener {
	private DragImageView ima;
	private int window_width, window_height;// 屏幕宽高
	private int state_height;// 状态栏的高度
	private FrameLayout fl;
	private AsyncBitmapLoader asyncBitmapLoader = null;
	private String path;
	private Bitmap bitmap2 = null;
	private Dialog dialog = null;
	private ViewTreeObserver viewTreeObserver;
	int local;
	/**
	 * Receives result codes from the save step it is passed to: -1 for a request error, 2 for a
	 * text message in obj, 0 for a failed download.
	 */
	private Handler handler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Util.showMsg(Loadimg.this, "请求异常");
				break;
			case 2:
				Util.showMsg(Loadimg.this, (String) msg.obj);
				break;
			case 0:
				// 图片下载失败
				Util.showMsg(Loadimg.this, "下载失败");
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		initView();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The view resets its own state before the superclass applies the new configuration.
		ima.reInit();
		super.onConfigurationChanged(newConfig);

	}

	void setDefaultScale(Bitmap bitmap) {
		// The fit scale is the smaller ratio, clamped to 0.5 through 3, and the image is centred:
		// a 1440x960 bitmap on a 720x1280 screen gets 0.5 with offsets 0 and 400, while a 100x100
		// bitmap gets 7.2 clamped to 3, with offsets 210 and 490.
		float scalew = ((float) window_width) / bitmap.getWidth();
		float scaleh = ((float) window_height) / bitmap.getHeight();
		float defaultScale;
		if (scalew < scaleh) {
			defaultScale = scalew;
		} else {
			defaultScale = scaleh;
		}

		if (defaultScale > 3.0f) {
			defaultScale = 3.0f;
		}

		if (defaultScale < 0.5f) {
			defaultScale = 0.5f;
		}

		int dx = (int) ((window_width - bitmap.getWidth() * defaultScale) / 2);
		int dy = (int) ((window_height - bitmap.getHeight() * defaultScale) / 2);

		ima.setMatrix(dx, dy, defaultScale);

	}

	private void initView() {
		showProgressDialog();
		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(this.getApplicationContext());
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		// A local value of 1 means path is a file URL; any other value loads path through the
		// network loader.
		local = intent.getIntExtra("local", 0);
		ima = (DragImageView) findViewById(R.id.download_pic_imageView1);
		ImageView downimageView = (ImageView) findViewById(R.id.download_imageView2);
		fl = (FrameLayout) findViewById(R.id.download_FrameLayoutpic);
		if (local == 1) {
			if (path.startsWith("file://")) {
				File file = new File(path.substring(("file://").length()));
				bitmap2 = ImageUtils.getBitmapByFile(file);
			}
			if (bitmap2 == null) {
				dissmissProgressDialog();
				Util.showMsg(Loadimg.this, "图片加载失败");
			}

		} else {
			// A non-null return is shown right away below; the callback handles a bitmap delivered
			// later, fitting and showing it and keeping it for saving.
			bitmap2 = asyncBitmapLoader.loadBitmap(ima, path, new AsyncBitmapLoader.ImageCallBack() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					dissmissProgressDialog();
					setDefaultScale(bitmap);
					imageView.setImageBitmap(bitmap);
					bitmap2 = bitmap;

				}
			}, -1, -1, false);
		}
		if (bitmap2 != null) {
			dissmissProgressDialog();
			setDefaultScale(bitmap2);
			ima.setImageBitmap(bitmap2);
			ima.postInvalidate();
		}
		ima.setmActivity(Loadimg.this);
		viewTreeObserver = ima.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Layout callbacks keep firing, so state_height serves as a once-only flag: the
				// visible frame's top is the status bar height, and the view gets the height below
				// it.
				if (state_height == 0) {
					// 获取状况栏高度
					Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					state_height = frame.top;
					ima.setScreen_H(window_height - state_height);
					ima.setScreen_W(window_width);

				}
			}
		});
		ima.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
			}
		});
		fl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
			}
		});
		downimageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String status = Environment.getExternalStorageState();
				// Saving needs mounted external storage; the activity finishes right after
				// starting the save.
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					ImageUtils.saveMyBitmap("com.elberio.cfeduplatform", bitmap2, handler, Loadimg.this);
					Loadimg.this.finish();
				} else {
					Toast.makeText(Loadimg.this, "请先安装sdcard!", 1).show();
				}

			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 显示正在加载的对话框
	 */
	private void showProgressDialog() {
		dialog = new PublicDialog(this, getString(R.string.loading_text), 0);
		dialog.show();
	}

	/**
	 * 关闭正在加载的对话框
	 */
	private void dissmissProgressDialog() {
		// Several load paths call this, and it only needs the dialog to have been created.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}

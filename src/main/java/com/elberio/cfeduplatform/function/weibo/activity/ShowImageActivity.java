/*
 * Shows one image, taken from the "url" intent extra, in a zoomable DragImageViewnew and lets the
 * user save it. The image is loaded through the shared AppContext.imageLoader while a loading
 * dialog is shown. The decoded bitmap is kept in a field that the save button passes to
 * ImageUtils.saveMyBitmap, together with a handler that turns result codes into toast messages.
 * Tapping the image closes the screen, and onBackPressed and onDestroy recycle the bitmap.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.function.weibo.imageview.DragImageViewnew;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ShowImageActivity extends MyBaseActivity {


	/**
	 * Stays null until a load succeeds; it is recycled and reset to null on back press and on
	 * destroy.
	 */
	private Bitmap bitmap=null;
	PublicDialog dialog =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		
		// Shown before loading starts; it is dismissed on load failure, on load completion, or
		// when the handler receives code 4 with a non-null bitmap.
		dialog=new PublicDialog(this, getString(R.string.loading_text), 0);
		dialog.show();
		
		Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息 
		int orientation = mConfiguration.orientation;   
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
		String urlString=getIntent().getStringExtra("url");
		//相册展示的view
		final DragImageViewnew imageView = (DragImageViewnew) findViewById(R.id.download_pic_imageView1);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Zoom is limited to between half size and ten times the fitted size.
		imageView.setMinScale((float) 0.5);
		imageView.setMaxScale(10);
		imageView.setStrict(false);
		if (imageView.isHardwareAccelerated()) {
			imageView.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
		}
		imageView.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
		// The handler is passed to ImageUtils.saveMyBitmap and maps message codes to results: 4
		// shows a bitmap, 0 and -1 show error texts, and 2 shows the saved path taken from
		// msg.obj.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4:// 成功返回，直接给ImageView设置图像
					if ((Bitmap) msg.obj != null) {
						dialog.dismiss();
						bitmap = (Bitmap) msg.obj;
						imageView.setImageBitmap(bitmap);
					}
					break;
				case 0:// 失败
					Util.showMsg(ShowImageActivity.this, "下载失败");
					break;
				case -1:// 请求异常
					Util.showMsg(ShowImageActivity.this, "请求异常");
					break;
				case 2:// 保存
					Util.showMsg(ShowImageActivity.this, "保存到" + (String) msg.obj);
					break;
				}
			};
		};
		if (AppContext.imageLoader != null) {

			// An empty URI or a failed load shows default_logo. ImageScaleType.NONE keeps the full
			// decoded size, and ARGB_8888 uses 4 bytes per pixel, so a 1000x1000 image takes about
			// 4 MB.
			AppContext.imageLoader.loadImage(urlString, new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_logo)
			.showImageOnFail(R.drawable.default_logo)
			.cacheInMemory(true) // 将下载好的图片缓存到内存中
			.cacheOnDisk(true) 
			.imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build(), new ImageLoadingListener() {

				public void onLoadingStarted(String imageUri, View view) {

				}

				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {

					dialog.dismiss();
				}

				// The bitmap is stored so that the save button and the cleanup code can use it.
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage) {

					bitmap = loadedImage;
					imageView.setImageBitmap(loadedImage);
					dialog.dismiss();
				}

				public void onLoadingCancelled(String imageUri, View view) {


				}
			});
		}
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		ImageView downimageView = (ImageView) findViewById(R.id.download_imageView2);
		downimageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving is tried only when external storage reports MEDIA_MOUNTED; otherwise a
				// long toast is shown.
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {// 检查是否有SD卡
					ImageUtils.saveMyBitmap("com.elberio.cfnet",bitmap, handler,ShowImageActivity.this);
				} else {
					Toast.makeText(ShowImageActivity.this, "请先安装sdcard!",
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bitmap!=null)
		{
			// Recycling frees the pixel memory, and setting the field to null stops a second
			// recycle.
			bitmap.recycle();
			bitmap=null;
		}
		
	}
	@Override
    public void onBackPressed() {
		finish();
		if(bitmap!=null)
		{
			((ImageView) findViewById(R.id.download_pic_imageView1)).setImageDrawable(null);
			bitmap.recycle();
			bitmap=null;
		}
    }
	/**
	 * Both base-class hooks are empty, because all setup happens in onCreate.
	 */
	@Override
	protected void initWidget() {
		
	}
	@Override
	protected void initData() {
		
	}
}

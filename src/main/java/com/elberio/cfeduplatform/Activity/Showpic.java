/*
 * Shows a picture whose file path arrives in the intent extra "路径" in a zoomable GestureImageView,
 * and lets the user confirm it with a checkbox and a button. initView reads the extras, wires the
 * views, then asks the shared AppContext image loader for the file. The load callbacks enable or
 * grey out the button and, when storage has room, write a downscaled JPEG copy through comp into
 * the directory from Path() before showing a subsampled, rotated decode. In "预览" mode onClick
 * finishes the PicSelActivity instance held in its static field and returns result 111. The fields
 * showpicactivity and path are public and static, so they outlive this instance.
 */
package com.elberio.cfeduplatform.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.function.weibo.activity.PicSelActivity;
import com.elberio.cfeduplatform.util.Constant;
import com.elberio.cfeduplatform.util.ImageDispose;
import com.elberio.cfeduplatform.util.SDCardUtils;
import com.elberio.cfeduplatform.weight.GestureImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Showpic extends MyBaseActivity implements View.OnClickListener {
	private GestureImageView ima;
	private CheckBox cb;
	private FrameLayout back;
	private String conten = null;
	private Bitmap bitmap2 = null;
	private Button button;

	/**
	 * Set to the current instance in initView and not cleared in this class.
	 */
	public static Activity showpicactivity = null;
	private File file;
	private String select;
	/**
	 * initView overwrites it from the intent on each launch, and onClick sets it to null when the
	 * box is unchecked in preview mode.
	 */
	public static String path = null;
	public static final String PATH = File.separator
			+ "com.elberio.cfnet"
			+ File.separator;
	public static final String PICTURE_PATH = PATH
			+ "image" + File.separator;

	private int state_height;
	private int window_width, window_height;// 屏幕宽度，屏幕高度。
	private ViewTreeObserver viewTreeObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showpic);
		initView();
	}

	private void initView() {
		showpicactivity = this;
		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();

		Intent intent = getIntent();
		path = intent.getStringExtra("路径");
		if (path != null && !"".equals(path)) {
			Uri uri = Uri.parse(path);
			String filePath = uri.toString();
			L.d(filePath);
		}
		conten = intent.getStringExtra("conten");
		select = intent.getStringExtra("预览");
		ima = (GestureImageView) findViewById(R.id.showpic_drageimageView1);
		cb = (CheckBox) findViewById(R.id.showpic_pic_checkBox1);
		back = (FrameLayout) findViewById(R.id.hand_beck_LinearLayout);
		button = (Button) findViewById(R.id.showpic_pic_button1);
		back.setOnClickListener(this);
		button.setOnClickListener(this);

		// The button starts disabled and grey until a bitmap loads. The checkbox is forced back to
		// true at the end of initView, and the asynchronous callbacks set it again once the load
		// ends.
		cb.setChecked(false);
		button.setClickable(false);
		button.setTextColor(getResources().getColor(R.color.title_huise_text_color));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;

		ima.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ima.setMinScale((float) 0.5);
		ima.setMaxScale(10);
		ima.setStrict(false);
		if (ima.isHardwareAccelerated()) {
			ima.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		ima.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		if (!"".equals(path) && path!=null) {

			// The EXIF rotation is read before loading so that the callback, which captures
			// degree, can turn the decoded bitmap upright.
			int degree = ImageDispose.readPictureDegree(path);

			AppContext.imageLoader.loadImage("file://" + path, new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.pictures_no).showImageOnFail(R.drawable.pictures_no)
					.cacheInMemory(true)// 缓存到内存
					.cacheOnDisk(true)// 缓存到sd卡
					.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.ARGB_8888).build(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							cb.setChecked(false);
							button.setTextColor(getResources().getColor(R.color.title_huise_text_color));
							button.setClickable(false);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
							if (loadedBitmap == null) {
								cb.setChecked(false);
								button.setTextColor(getResources().getColor(R.color.title_huise_text_color));
								button.setClickable(false);
							} else {
								cb.setChecked(true);
								button.setClickable(true);
								button.setTextColor(getResources().getColor(R.color.black));
								// The full-size copy is written only when the free bytes in the
								// Path() directory exceed the bitmap's in-memory size. The return
								// value of comp is discarded, and the view instead gets the source
								// file decoded at 1/8 size, so 4000x3000 becomes 500x375.
								if (SDCardUtils.getFreeBytes(Path()) > loadedBitmap.getByteCount()) {
									comp(loadedBitmap);

									BitmapFactory.Options opts = new BitmapFactory.Options();
									opts.inSampleSize = 8;

									loadedBitmap = BitmapFactory.decodeFile(path, opts);
								}
							}
							// Rotation runs on every branch, so the displayed bitmap is either the
							// loader's bitmap or the 1/8 decode, turned by degree.
							loadedBitmap = ImageDispose.rotaingImageView(degree, loadedBitmap);
							ima.setImageBitmap(loadedBitmap);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});

		}
		cb.setChecked(true);
	}

	@Override
	protected void initWidget() {

	}

	@Override
	protected void initData() {
	}

	/**
	 * Returns the picture directory under external storage and creates it if it is missing, or
	 * returns an empty string when storage is not mounted. Callers append a file name directly to
	 * the result.
	 */
	public static String Path() {
		String path = "";
		String sdState = Environment.getExternalStorageState();

		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			// 获取SD的路径
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			path = path + Constant.PICTURE_PATH;

			// 创建目录对象
			File file = new File(path);
			if (!file.exists()) {
				// 创建目录树
				file.mkdirs();
			}
		}
		return path;
	}

	/**
	 * 将图片缩放到不超过1280x720后保存为uploadpic.jpg
	 */
	private Bitmap comp(Bitmap image) {
		Bitmap bitmap = null;
		if (image != null) {
			float hh = 1280f;
			float ww = 720f;
			int w = image.getWidth();
			int h = image.getHeight();
			// The orientation picks the box: a portrait image fits 720 wide by 1280 high, a
			// landscape or square one fits 1280 wide by 720 high.
			if (h > w) {
				hh = 1280f;
				ww = 720f;
			} else {
				hh = 720f;
				ww = 1280f;
			}
			Matrix matrix = new Matrix();
			float scaleWidth = ww / w;
			float scaleHeight = hh / h;
			// The smaller ratio keeps both sides inside the box and preserves the aspect ratio.
			// For example, 3000x4000 portrait gives 720/3000=0.24 and 1280/4000=0.32, so 0.24
			// yields 720x960.
			if (scaleWidth < scaleHeight) {
				matrix.setScale(scaleWidth, scaleWidth);
			} else {
				matrix.setScale(scaleHeight, scaleHeight);
			}
			// mapRadius(1) returns the scale factor, so a value above 1 means the image already
			// fits. Resetting to 1 keeps its own size; a 500x400 landscape image would otherwise
			// grow by 1.8.
			if (matrix.mapRadius(1f) > 1f) {
				matrix.setScale(1f, 1f);
			}
			if ((w > 0 || h > 0) && matrix != null) {
				bitmap = Bitmap.createBitmap(image, 0, 0, w, h, matrix, true);
			}
			// The fixed name means each call replaces the previous uploadpic.jpg, because
			// FileOutputStream truncates an existing file.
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
					// Quality 100 is the highest JPEG setting; write errors are only printed.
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
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showpic_pic_button1:
			// Only preview mode finishes the picture picker and returns result 111. In other modes
			// the button just closes this screen.
			if ("预览".equals(select)) {
				if (PicSelActivity.picactivity != null) {
					PicSelActivity.picactivity.finish();
				}
				Intent intent = new Intent();
				// The result intent carries no extras, so an unchecked box shows only as
				// Showpic.path and PicSelActivity.picactivity being null afterwards.
				if (!cb.isChecked()) {
					path = null;
					PicSelActivity.picactivity = null;
				}
				setResult(111, intent);

			}
			finish();
			break;
		case R.id.hand_beck_LinearLayout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// bitmap2 is recycled only if it was set and not yet recycled, and System.gc is then
		// requested.
		if (bitmap2 != null && !bitmap2.isRecycled()) {
			try {
				bitmap2.recycle();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
			bitmap2 = null;
		}
		super.onDestroy();
	}
}

/*
 * Builds a picture picker whose chosen paths are kept in the static selectedPicture list, which
 * PicGalleryActivity also reads and replaces. onCreate records this screen in picactivity, wires
 * the grid and its buttons, then calls initData. initData seeds the selection from the caller's
 * Intent and starts a thread that queries MediaStore. The thread passes its path list to the
 * main-thread handler, which fills allPicture and refreshes the grid. Taps toggle paths up to
 * MAX_PICTURE. onResume redraws, because the preview may have swapped the list in the meantime.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.MyBaseActivity;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

/**
 * 从相册选图：以网格列出设备上的图片，点选后"完成"把选中的路径以"路径"返回(结果码10)。
 * 预览交给PicGalleryActivity，它返回时直接把结果转给调用者。
 */
public class PicSelActivity extends MyBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * The open picker, so Showpic and PicGalleryActivity can reach it; null once it is gone.
	 */
	public static Activity picactivity = null;
	/**
	 * The chosen paths. PicGalleryActivity puts its list back here when it is left with back.
	 */
	public static ArrayList<String> selectedPicture = new ArrayList<String>();

	/**
	 * A post carries one picture, as in Dosaveweibo ("最多选择一张").
	 */
	private static final int MAX_PICTURE = 1;
	/**
	 * The message code of the one message the loader thread sends; onDestroy removes any that are
	 * still queued.
	 */
	private static final int LOADED = 1;

	private GridView gridView;
	private TextView cancel, finishTv, preview;
	private ArrayList<String> allPicture = new ArrayList<String>();
	private PicAdapter adapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Thread loadThr;

	/**
	 * Built during construction on the main thread, so handleMessage runs there and can touch the
	 * adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOADED) {
				@SuppressWarnings("unchecked")
				ArrayList<String> paths = (ArrayList<String>) msg.obj;
				// Replaces the whole grid content in one step: entries from any earlier load
				// vanish.
				allPicture.clear();
				allPicture.addAll(paths);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picsel);
		picactivity = this;
		initWidget();
		initData();
	}

	@Override
	protected void initWidget() {
		// Must run before the first displayImage call in getView.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// RGB_565 takes 2 bytes a pixel against 4 for ARGB_8888, so a 200x200 thumbnail needs
		// 80,000 bytes instead of 160,000. Loading, empty and failed states all show the same
		// placeholder.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pictures_no)
				.showImageForEmptyUri(R.drawable.pictures_no).showImageOnFail(R.drawable.pictures_no)
				.cacheInMemory(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		cancel = (TextView) findViewById(R.id.photo_albun_cancel_textView1);
		finishTv = (TextView) findViewById(R.id.photo_albun_textView2);
		preview = (TextView) findViewById(R.id.photo_albun_preview_button1);
		gridView = (GridView) findViewById(R.id.photo_albun_gridView1);
		adapter = new PicAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		cancel.setOnClickListener(this);
		finishTv.setOnClickListener(this);
		preview.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Pictures already chosen by the caller start checked.
		selectedPicture = new ArrayList<String>();
		// The caller's earlier choice arrives under the same "路径" key that the result uses; with
		// no extra the selection starts empty.
		ArrayList<String> paths = getIntent().getStringArrayListExtra("路径");
		if (paths != null) {
			selectedPicture.addAll(paths);
		}
		// Sets the counter before the grid loads; with one path carried over the label ends in
		// "(1/1)".
		updateCount();
		// The MediaStore query runs off the main thread, and its result goes to the handler
		// instead of touching views from here.
		loadThr = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> paths = new ArrayList<String>();
				// Reads only the file path column, newest modified first, so grid position 0 is
				// the most recently changed image.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						// Drops rows with a null path or a deleted file, so the grid holds only
						// paths that exist at load time.
						if (path != null && new File(path).exists()) {
							paths.add(path);
						}
					}
					cursor.close();
				}
				// Sent even when the cursor is null, which leaves the grid empty.
				handler.sendMessage(handler.obtainMessage(LOADED, paths));
			}
		});
		loadThr.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from the preview, selectedPicture may have been replaced.
		adapter.notifyDataSetChanged();
		// Keeps the "(n/1)" label in step with whichever list selectedPicture now points to.
		updateCount();
	}

	private void updateCount() {
		// For example, one chosen path and MAX_PICTURE 1 give the finish text followed by "(1/1)".
		finishTv.setText(getString(R.string.finish) + "(" + selectedPicture.size() + "/" + MAX_PICTURE + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = allPicture.get(position);
		// A tap toggles. A chosen path can always be unchosen, but a new one is refused with a
		// toast once size reaches MAX_PICTURE: with one path chosen, a tap on another changes
		// nothing.
		if (selectedPicture.contains(path)) {
			selectedPicture.remove(path);
		} else if (selectedPicture.size() >= MAX_PICTURE) {
			ToastUtil.getInstance(this).showToast("最多选择一张");
			return;
		} else {
			selectedPicture.add(path);
		}
		adapter.notifyDataSetChanged();
		updateCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_albun_cancel_textView1:
			finish();
			break;
		case R.id.photo_albun_textView2:
			Intent intent = new Intent();
			// Result code 10 is what both the caller and onActivityResult below test for.
			intent.putExtra("路径", selectedPicture);
			setResult(10, intent);
			finish();
			break;
		case R.id.photo_albun_preview_button1:
			// With nothing chosen, the preview button does nothing.
			if (selectedPicture.size() > 0) {
				Intent previewIntent = new Intent(this, PicGalleryActivity.class);
				previewIntent.putExtra("预览", "预览");
				// A copy is passed, so the preview edits its own list until it writes that list
				// back to selectedPicture.
				previewIntent.putExtra("路径", new ArrayList<String>(selectedPicture));
				previewIntent.putExtra("ID", 0);
				// Request code 10 lets onActivityResult tell the preview's return apart from any
				// other.
				startActivityForResult(previewIntent, 10);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "完成" in the preview: its checked paths are the result.
		if (requestCode == 10 && resultCode == 10 && data != null) {
			// Passes the preview's Intent through unchanged as this screen's result, then closes
			// so the caller receives it.
			setResult(10, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static only while it still points here, so a newer picker opened in the
		// meantime keeps its reference.
		if (picactivity == this) {
			picactivity = null;
		}
		if (loadThr != null && loadThr.isAlive()) {
			loadThr.interrupt();
		}
		// Drops a LOADED message still queued, so the grid of a finished screen is not refreshed
		// from the queue.
		handler.removeMessages(LOADED);
		super.onDestroy();
	}

	class PicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return allPicture.size();
		}

		@Override
		public Object getItem(int position) {
			return allPicture.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id, since paths have no numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled; the holder, kept in the view's tag, saves
			// repeating findViewById.
			if (convertView == null) {
				convertView = View.inflate(PicSelActivity.this, R.layout.item_picsel, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.show_pictrue);
				holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = allPicture.get(position);
			imageLoader.displayImage("file://" + path, holder.iv, options);
			// The check state is recomputed on every bind, because a recycled row still shows its
			// previous one.
			holder.cb.setChecked(selectedPicture.contains(path));
			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv;
		CheckBox cb;
	}
}

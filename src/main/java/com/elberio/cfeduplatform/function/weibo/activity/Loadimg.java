/*
 * Shows one picture full screen from a path passed in the intent, with a loading dialog until the
 * bitmap is ready. AsyncBitmapLoader either returns a cached bitmap at once or hands it to a
 * callback later, and both paths dismiss the dialog, compute a fit scale and show the bitmap. The
 * shown bitmap is kept in bitmap2, which the download button saves to external storage before
 * closing. Tapping the picture or its frame closes the screen, and the handler shows toasts for
 * the message codes it receives.
 */
package com.elberio.cfeduplatform.function.weibo.activity;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asynctask.AsyncBitmapLoader;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.PublicDialog;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.view.DragImageView;

/**
 * @类功能说明：自定义图片浏览器
 */
public class Loadimg extends BaseActivity implements OnClickListener  {
	
	private DragImageView ima;
	private String path;
	private AsyncBitmapLoader asyncBitmapLoader;
	/**
	 * Read once in initView from the default display and used as the bounds that setDefaultScale
	 * fits the picture into.
	 */
	private int window_width, window_height;// 屏幕宽高
	/**
	 * Stays 0 until the first global layout pass, which sets it to the top of the visible window
	 * frame.
	 */
	private int state_height;// 状态栏的高度
	private ViewTreeObserver viewTreeObserver;
	/**
	 * Set either from loadBitmap's return value or from the load callback, whichever delivers the
	 * bitmap; the download button saves whatever it holds when tapped.
	 */
	Bitmap bitmap2=null;
    Dialog dialog=null;
    /**
     * Code 0 and code -1 show fixed failure texts, and code 2 shows the String carried in msg.obj,
     * so a sender of code 2 must put a String there.
     */
    Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.getInstance(Loadimg.this).showToast("下载失败");
				break;
				case -1:
					ToastUtil.getInstance(Loadimg.this).showToast("请求异常");
					break;
					case 2:
						ToastUtil.getInstance(Loadimg.this).showToast((String)msg.obj);
						break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		initView();		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
		
	}
	
	@Override
	public void onClick(View v) {

	}
	/** * 获取默认的scale,即以屏幕宽或者高为准能完全显示的缩放比例 */
	void setDefaultScale(Bitmap bitmap) {
		// The smaller of the two ratios lets the whole picture fit; for a 1080x1920 window and a
		// 540x1280 bitmap, scalew is 2.0 and scaleh is 1.5, so scale is 1.5.
		float scalew = window_width / (float) bitmap.getWidth(); // 宽成比例
		float scaleh = window_height / (float) bitmap.getHeight(); // 高成比例
		float scale = scalew < scaleh ? scalew : scaleh;
		// The scale is clamped to the range 0.5 to 3.0, so a tiny bitmap is not enlarged more than
		// three times and a huge one is not shrunk below half.
		if (scale > 3.0f)
			scale = 3.0f;
		if (scale < 0.5f)
			scale = 0.5f;
		// Centring offsets: with the numbers above, xPadding is (1080 - 540*1.5)/2 = 135 and
		// yPadding is (1920 - 1280*1.5)/2 = 0.
		int xPadding = (int) ((window_width - bitmap.getWidth() * scale) / 2);
		int yPadding = (int) ((window_height - bitmap.getHeight() * scale) / 2);
	}
	
	private void initView(){
		// The dialog must exist before loadBitmap runs, because either load path may dismiss it.
		showProgressDialog();
		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth(); // 手机屏幕宽度
		window_height = manager.getDefaultDisplay().getHeight(); // 手机屏幕高度	
		//加载bitmap到内存中
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(getApplicationContext());
		//获取传递过来的图片路径
		path=getIntent().getStringExtra("path");
		ima=(DragImageView) findViewById(R.id.download_pic_imageView1);
		ImageView downimageView=(ImageView) findViewById(R.id.download_imageView2);//下载按钮
		FrameLayout fl=(FrameLayout) findViewById(R.id.download_FrameLayoutpic);//图片外层布局
		
		//加载网络图片还是缓存图片  是缓存的话 bitmap不为空
	     bitmap2=asyncBitmapLoader.loadBitmap(ima, path, new AsyncBitmapLoader.ImageCallBack() {
				
				// Runs when the bitmap is not returned at once, and repeats the same steps as the
				// cached path below, also storing the bitmap so that download can use it.
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					dissmissProgressDialog();
					setDefaultScale(bitmap);
					imageView.setImageBitmap(bitmap);
					bitmap2=bitmap;
				}
			},-1, -1,false);	
	     // A non-null result means the loader had the bitmap already, so no callback is awaited
	     // for it here.
	     if(null!=bitmap2){
	    	 dissmissProgressDialog();
	    	 setDefaultScale(bitmap2);
	    	 ima.setImageBitmap(bitmap2);
	    	 ima.postInvalidate();
				}
	    
		viewTreeObserver = ima.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Only the first layout pass with a zero height measures the frame, so
						// later layouts skip the lookup.
						if (state_height == 0) {
							// 获取状况栏高度
							Rect frame = new Rect();
							getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
							state_height = frame.top;
						} 
					}
				});
		//点击图片结束当前页面
		ima.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();					
					}
				});
		
		//点击图片结束当前页面
		fl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();					
			}
		});	
		
		//下载图片
		downimageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs mounted external storage; otherwise only a toast is shown and the
				// screen stays open.
				if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
					// The screen closes right after the save call returns.
					ImageUtils.saveMyBitmap("com.elberio.cfeduplatform", bitmap2, handler,Loadimg.this);
					Loadimg.this.finish();
				} else {
					Toast.makeText(Loadimg.this, "请先安装sdcard!",
							Toast.LENGTH_LONG).show();
				}					
			}
		});
		
	}

	 // 显示加载中的Dialog
    private void showProgressDialog() {
    	dialog=new PublicDialog(Loadimg.this, getString(R.string.loading_text),0);
		dialog.show();

    }

    // 隐藏加载中的Dialog
    private void dissmissProgressDialog() {
        // Guards against dismissing before showProgressDialog has created the dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    
	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler = null;
		}
		ToastUtil.getInstance(Loadimg.this).cancelToast();
		super.onDestroy();
	}
	
	
}

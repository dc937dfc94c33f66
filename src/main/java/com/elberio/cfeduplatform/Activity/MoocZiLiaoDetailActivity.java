/*
 * Shows a MOOC material page from a MoocBean's real URL in a WebView, under a top bar holding the
 * chapter name and a back button. A SuperListView overlay is set to view 3 when loading starts and
 * on reload, and to view 2 when an error arrives. It is hidden when a page finishes without error.
 * Single taps on the page, found by a GestureDetector, slide the top bar out or back in by the
 * height measured after layout. onCreate runs initUI before initData and setWebViewAttr, because
 * those two use the views and detector it creates.
 */
package com.elberio.cfeduplatform.Activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.MoocBean;
import com.elberio.cfeduplatform.view.SuperListView;

/**
 * MOOC资料详情Activity
 */

public class MoocZiLiaoDetailActivity extends FreeCourseBaseActivity implements View.OnClickListener{
	
	private SuperListView superListView;
	private boolean loadFailed;// the page failed since the last load or reload
	private RelativeLayout back;
	private AppContext appContextp;
	// 文本请求路径
	private String uri;
	private WebView webContent;	//相关内容的webview
	//捕获电子书的触摸事件
	private GestureDetector detector;
	//标志变量
	private boolean flag = true;
	//顶部栏的布局
	private LinearLayout topLayout;
	//显示章节名称的控件
	private TextView chapterName;
	/**
	 * Top bar height in pixels. It is 0 until the first layout pass, and then the slide animations
	 * move the bar by nothing.
	 */
	private int topHeight;
	private int cid;
	
	private int pid;
	
	public static final String CSS_STYLE = "<head><style>" 
			+"* {font-size:16px; font-family:#5d5d5d;} "
			+"p {color:#5d5d5d;} "
			+"a {color:#5d5d5d;} "
			+"img {max-width:310px;} "
			+"pre {font-size:9pt;line-height:12pt;"
			+"font-family:Courier New,Arial;border:1px solid #5d5d5d;"
			+"border-left:5px solid #6CE26C;background:#f6f6f6;padding:5px;}"//代码的样式
			+"</style></head>";	//Webview的HTML样式设置
	
	private String vid;
	//微课程类
	private MoocBean moocBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.activity_mooc_ziliao_detail);
		
		initUI();
		initData();
		setWebViewAttr();
	}

	private String chapterTitle;
	private void initUI(){
		superListView = (SuperListView) findViewById(R.id.superlistview);
		superListView.setCallBack(new SuperListView.SuperListViewCallBack() {
			@Override
			public void reload() {
				// loadFailed is cleared before reloading so the next onPageFinished can hide the
				// overlay again.
				loadFailed = false;
				superListView.setPositionView(3);
				webContent.reload();
			}
		});
		superListView.setPositionView(3);
		
		appContextp =(AppContext) getApplicationContext();
		back = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		
		topLayout = (LinearLayout) findViewById(R.id.wenben_top);
		chapterName = (TextView) findViewById(R.id.hand_textView1_text);
		webContent = (WebView) findViewById(R.id.webView_wenben);
		
		//获取Top栏的高度，用于设置动画效果
		ViewTreeObserver observer = topLayout.getViewTreeObserver();  
		
		back.setOnClickListener(this);
		
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener stays registered, so the height is read again on each layout pass.
				topHeight =  topLayout.getMeasuredHeight();
			}
		});
		
		// 单击手势判断
		detector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						// flag is true while the bar is shown, so each tap flips between the two
						// animations.
						if(flag){	//显示状态点击隐藏
							topOut();
						} else {		//隐藏状态点击显示
							topIn();
						}
						return true;
					}
				});
	}
	
	//加载进来展示的动画
	private void topIn(){
		//top栏进入动画
		TranslateAnimation ta = new TranslateAnimation(0,0,-topHeight,0);
		// setFillAfter keeps the bar drawn at its end position after the 1000 ms slide. Only the
		// drawing moves, not the view's layout.
		ta.setDuration(1000);
		ta.setFillAfter(true);
		topLayout.startAnimation(ta);
				
		
		flag = true;
	}
	//隐藏顶部栏的动画
	private void topOut(){
		//top栏退出动画
		TranslateAnimation ta = new TranslateAnimation(0,0,0,-topHeight);
		ta.setDuration(1000);
		ta.setFillAfter(true);
		topLayout.startAnimation(ta);
		
		flag = false;
	}
	
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		// The extras must hold a MoocBean under "moocBean". Its real URL becomes the page to load
		// and its names the chapter title.
		moocBean = (MoocBean)bundle.getSerializable("moocBean");
		//获取文本内容路径
		uri = moocBean.getRealurl();
		//章节名称，用于展示
		chapterName.setText(moocBean.getNames());
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewAttr(){
		//设置背景色为白色
		webContent.setBackgroundColor(Color.parseColor("#FFFFFF"));
		webContent.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			//在当前WebView中打开链接，不调用系统浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps links inside this
				// WebView instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}
			//webview 链接失败
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On error superListView switches to state 2 and stays shown, as the page still
				// finishes after the error.
				loadFailed = true;
				superListView.setPositionView(2);
			}
			//webview 加载完成
			@Override
			public void onPageFinished(WebView view, String url) {
				// If an error was seen during this load, the overlay stays visible with its error
				// view.
				if (!loadFailed) {
					superListView.setVisibility(View.INVISIBLE);
				}
			}
		});
		//屏蔽长按事件
		webContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Consuming long clicks keeps the WebView's default long-press handling from
				// running.
				return true;
			}
		});
		//触摸事件交给手势判断
		webContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch goes to the detector first. When it reports the single tap handled,
				// that event is not passed on to the WebView.
				return detector.onTouchEvent(event);
			}
		});
		
		WebSettings wSet = webContent.getSettings();
		wSet.setUseWideViewPort(true); // 关键点  
		wSet.setLoadWithOverviewMode(true); // 关键点  
		wSet.setJavaScriptEnabled(true);  
		wSet.setSupportZoom(false); // 不支持缩放  
		wSet.setBuiltInZoomControls(false);  
		//防止动态生成的组件获取不到焦点，例如多级下拉框的二级，三级下拉框   
		wSet.setNeedInitialFocus(false);   
		wSet.setDomStorageEnabled(true);  
		wSet.setSupportMultipleWindows(true);
		wSet.setLoadWithOverviewMode(true);
		// Cached resources are used when present, even if expired; the network is used only
		// otherwise.
		wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wSet.setAppCacheEnabled(true);
		wSet.setDatabaseEnabled(true);   
		wSet.setDatabasePath("/android_asset/js"); 
		wSet.setAppCachePath("/android_asset/js");
		
		wSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// The initial scale is a percentage chosen so that a page 1024 pixels wide fits the screen
		// width.
		webContent.setInitialScale(getScale());
		
		webContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webContent.setHorizontalScrollBarEnabled(false);// 水平不显示  
		webContent.setVerticalScrollBarEnabled(false); // 垂直不显示
		
		webContent.loadUrl(uri);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.comm_relativelayout:
				// Result code 2011 is returned only for the top bar's back button; the system back
				// key finishes without setting it.
				this.setResult(2011);
				this.finish();
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	private int getScale() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// 按1024的页面宽度计算初始缩放百分比
		Double val = new Double(screenW) / new Double(1024);
		val = val * 100d;
		return val.intValue();
	}

}

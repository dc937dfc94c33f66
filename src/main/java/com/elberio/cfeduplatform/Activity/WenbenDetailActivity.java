/*
 * Shows a text course resource in a WebView and reports study progress to AppContext. onCreate
 * sets up the views, takes a Bundle from saved state or the launching intent, and initData fills
 * pid, cid, vid, the title and uri according to courseType. For type 1 the page path is fetched in
 * the background first and setWebViewAttr runs when it arrives; for every other type onCreate
 * calls it directly. Once a page finishes, a timer posts study time every minute until pause or
 * destroy. The back key, the back button and a successful learn-over reply all leave through
 * submitResult, which sets a result code and finishes.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.CourseStudyEntity;
import com.elberio.cfeduplatform.entity.MoocLearnOver;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.SuperListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 文本查看界面
 * 
 */
public class WenbenDetailActivity extends FreeCourseBaseActivity implements View.OnClickListener {

	private RelativeLayout back;
	private WebView webContent;
	private LinearLayout topLayout;
	private TextView chapterName;
	// 顶部栏是否显示
	private boolean flag = true;
	private TextView learnOver;

	private AppContext appContextp;
	private Bundle bundle;
	// 课程类型，1为免费课
	private int courseType;
	/**
	 * Measured height of the top bar, updated on each layout pass; the slide animations move the
	 * bar by this many pixels, so before the first layout it is 0 and the bar would not move.
	 */
	private int topHeight;
	/**
	 * Kept in a field so onPostExecute can check whether this submission was cancelled.
	 */
	private AsyncTask<Void, Void, Message> learnOverAsync;
	private int pid;
	private int cid;
	private String chapterTitle;
	private FreeCourseEntity entity;
	private SuperListView superListView;
	private boolean loadFailed;// the page failed since the last load or reload
	/**
	 * For types 1 and 2105 a URL passed to loadUrl; for 2106 URL-encoded HTML that setWebViewAttr
	 * decodes before loading.
	 */
	private String uri;
	private String vid;
	private GestureDetector detector;
	/**
	 * True until the first onPageFinished; while true, touches bypass the gesture detector and
	 * onResume does not start the timer.
	 */
	private boolean animationShow = true;
	/**
	 * Prepended only to the decoded HTML of type 2106, so that fragment renders with these styles;
	 * URL loads do not use it.
	 */
	public static final String CSS_STYLE = "<head><style>* {font-size:16px; font-family:"
			+ "#5d5d5d;} p {color:#5d5d5d;} a {color:#5d5d5d;} img {max-width:310px;} "
			+ "pre {font-size:9pt;line-height:12pt;font-family:Courier New,Arial;border:1px solid #" + "5d5d5d;border-left:5px solid #6CE26C;background:#f6f6f6;padding:5px;}</style></head>";

	/**
	 * Non-null only while study-time reporting is scheduled; startTime checks it so that at most
	 * one timer runs.
	 */
	private Timer timer;

	/**
	 * Passed to the AppContext calls: what 1 shows the unstable-network toast and 100 shows the
	 * network-unavailable message; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.getInstance(WenbenDetailActivity.this).showToast("当前网络不稳定，请重新连接！");
				break;
			case 100:
				Util.showMsg(WenbenDetailActivity.this, "网络不可用");
				break;
			}
		}
	};

	/**
	 * init must run before initData, which writes to learnOver and chapterName. Type 1 skips
	 * setWebViewAttr here because uri is not known until getFreeMoocFileDoc returns.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenben_detail);
		init();
		// The saved bundle takes precedence over the intent extra, so a recreated activity reads
		// the values stored in onSaveInstanceState.
		if (savedInstanceState != null) {
			bundle = savedInstanceState.getBundle("bundle");
		} else {
			bundle = getIntent().getBundleExtra("bundle");
		}
		initData();
		if (courseType != 1)
			setWebViewAttr();

	}

	/**
	 * 初始化控件
	 */
	private void init() {

		superListView = (SuperListView) this.findViewById(R.id.superlistview);
		superListView.setCallBack(new SuperListView.SuperListViewCallBack() {

			@Override
			public void reload() {
				// Clearing loadFailed before the reload lets a successful retry hide the list view
				// in onPageFinished.
				loadFailed = false;
				superListView.setPositionView(3);
				webContent.reload();
			}
		});
		superListView.setPositionView(3);
		appContextp = (AppContext) getApplicationContext();
		back = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		topLayout = (LinearLayout) findViewById(R.id.wenben_top);
		chapterName = (TextView) findViewById(R.id.hand_textView1_text);
		learnOver = (TextView) findViewById(R.id.learnover_wenben);
		learnOver.setOnClickListener(this);
		webContent = (WebView) findViewById(R.id.webView_wenben);
		webContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webContent.setVerticalScrollBarEnabled(false);

		// Minimum height is the smaller of _WIDTH and _HIGHT, e.g. 720 when they are 720 and 1280.
		if (_WIDTH > _HIGHT) {
			webContent.setMinimumHeight(_HIGHT);
		} else {
			webContent.setMinimumHeight(_WIDTH);
		}
		ViewTreeObserver observer = topLayout.getViewTreeObserver();
		back.setOnClickListener(this);
		// The listener is never removed, so topHeight follows every layout pass.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				topHeight = topLayout.getMeasuredHeight();
			}
		});
		// A single tap toggles the top bar: while flag is true the bar is shown, so it slides out;
		// otherwise it slides back in.
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (flag) {
					topOut();
				} else {
					topIn();
				}
				return true;
			}

		});

	}

	/**
	 * 处理intent传递过来的参数
	 */
	private void initData() {
		// With a null bundle courseType stays 0, so setWebViewAttr matches no case, nothing is
		// loaded, and the title is set to null.
		if (bundle != null) {
			courseType = bundle.getInt("courseType");
			switch (courseType) {
			case 1:
				learnOver.setVisibility(View.VISIBLE);
				// Type 1 expects firstData, secondData and thirdData in the bundle, as their
				// getters are called directly.
				CourseEntity_New center2 = (CourseEntity_New) bundle.getSerializable("firstData");
				FreeCourseEntity entity3 = (FreeCourseEntity) bundle.getSerializable("thirdData");
				pid = center2.getPlanid();
				cid = center2.getCourseid();
				vid = entity3.getId();
				entity = (FreeCourseEntity) bundle.getSerializable("secondData");
				chapterTitle = entity.getCdetailtitle();
				// uri is filled asynchronously; the WebView is configured only when the path comes
				// back.
				getFreeMoocFileDoc(entity.getRid());// 通过rid获取文件路径
				getFreeStartTime(appContextp, entity3.getId(), strF(center2.getPlanid()), center2.getCourseid() + "");

				break;
			case 2105:
				// For 2105 the bundle carries a ready URL, defaulting to an empty string.
				uri = bundle.getString("uri", "");
				pid = bundle.getInt("pid");
				cid = bundle.getInt("cid");
				vid = bundle.getString("vid");
				chapterTitle = bundle.getString("chapterName");
				break;
			case 2106:
				// The HTML is taken from the preference and kept in the bundle, which is saved
				// with the instance state, so a recreated activity reads it there once the
				// preference is cleared.
				uri = bundle.getString("bundle_data", Util.getstrPrefarence(this, "bundle_data", ""));
				bundle.putString("bundle_data", uri);
				Util.saveStrPreference(this, "bundle_data", "");// 清空资源数据
				pid = bundle.getInt("pid");
				cid = bundle.getInt("cid");
				vid = bundle.getString("vid");
				chapterTitle = bundle.getString("chapterName");
				break;
			}
		}
		chapterName.setText(chapterTitle);

	}

	/**
	 * 设置WebView 的属性，并显示选中的文本内容
	 */
	@SuppressWarnings("static-access")
	private void setWebViewAttr() {
		// Sets the client, listeners and settings, then loads uri as a URL for types 1 and 2105 or
		// as decoded HTML for 2106; any other type gets the listeners but loads nothing.
		webContent.setBackgroundColor(Color.parseColor("#FFFFFF"));
		webContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On a load error the list view is switched to position 2. Position 3 is set while
				// loading and on reload. It stays shown, as the page still finishes after the error.
				loadFailed = true;
				superListView.setPositionView(2);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// startTime does nothing while a timer exists, so repeated finishes, such as after
				// a reload, do not stack timers.
				startTime();
				if (!loadFailed) {
					superListView.setVisibility(View.INVISIBLE);
				}
				// From now on touches reach the gesture detector and onResume may restart the
				// timer.
				animationShow = false;
			}

		});
		webContent.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are handed to whichever app handles ACTION_VIEW for the URL, and this
				// screen does not save the file.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// 屏蔽长按事件
		webContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While animationShow is true returning false leaves every touch to the WebView;
				// afterwards the detector's return value is used, so an event it consumes, such as
				// a single tap, is not passed on.
				return animationShow ? false : detector.onTouchEvent(event);
			}
		});
		switch (courseType) {
		case 1:
		case 2105:
			WebSettings settings = webContent.getSettings();
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setJavaScriptEnabled(true);
			settings.setSupportZoom(false);
			settings.setBuiltInZoomControls(false);
			settings.setNeedInitialFocus(false);
			settings.setDomStorageEnabled(true);
			settings.setSupportMultipleWindows(true);
			settings.setLoadWithOverviewMode(true);
			// Cached content is used whenever present, even if stale; the network is used only
			// when nothing is cached.
			settings.setCacheMode(settings.LOAD_CACHE_ELSE_NETWORK);
			settings.setAppCacheEnabled(true);
			settings.setDatabaseEnabled(true);
			String appCachePath = "/android_asset/js";
			settings.setDatabasePath(appCachePath);
			settings.setAppCachePath(appCachePath);
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			// getScale gives the initial zoom in percent so the page width fits the screen.
			webContent.setInitialScale(getScale());
			webContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webContent.setHorizontalScrollBarEnabled(false);
			webContent.setVerticalScrollBarEnabled(false);
			webContent.loadUrl(uri);
			break;
		case 2106:
			String con;
			try {
				// An UnsupportedEncodingException is only logged, leaving the page blank and the
				// list view showing.
				con = URLDecoder.decode(uri, "utf-8");
				webContent.loadDataWithBaseURL("", CSS_STYLE + con, "text/html", "UTF-8", "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 按屏幕宽度计算网页缩放比例
	 */
	private int getScale() {
		// Converts screen width into a percentage of a 1024-pixel page: a 720-pixel screen gives
		// 720 / 1024 * 100 = 70.3, truncated to 70.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		Double val = new Double(screenW) / new Double(1024);
		val = val * 100d;
		return val.intValue();
	}

	private void topIn() {
		// 顶部栏滑入动画

		TranslateAnimation animation = new TranslateAnimation(0, 0, -topHeight, 0);
		// Fill-after keeps the bar at its end offset once the one-second slide ends; flag records
		// the new state for the next tap.
		animation.setDuration(1000);
		animation.setFillAfter(true);
		topLayout.startAnimation(animation);
		flag = true;
	}

	private void topOut() {
		// Mirror of topIn: moves the bar up by topHeight and records it as hidden.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -topHeight);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		topLayout.startAnimation(animation);
		flag = false;

	}

	/**
	 * 线程处理 获取课程资源
	 */
	private void getFreeMoocFileDoc(final String rid) {
		// Fetches the resource JSON for rid off the main thread; on the main thread its view_path
		// becomes uri and setWebViewAttr loads it, while a null result, bad JSON or an empty path
		// shows a toast and closes the activity.
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();

				String message = appContextp.getMoocFileDocCache(appContextp, rid, false, handler);

				msg.obj = message;
				return msg;
			}

			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				if (result.obj != null) {
					String u = result.obj.toString();
					if (u!=null) {
						try {
							JSONObject jsonObject = new JSONObject(u);
							// getString throws JSONException when view_path is absent, which lands
							// in the same error branch as malformed JSON.
							uri = jsonObject.getString("view_path");
							if (uri==null||uri.length()==0) {
								ToastUtil.getInstance(WenbenDetailActivity.this).showToast("文件已经被删除！");
								finish();
							}else {
								setWebViewAttr();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.getInstance(WenbenDetailActivity.this).showToast("文件出错！");
							finish();
						}
					}else {
						ToastUtil.getInstance(WenbenDetailActivity.this).showToast("文件出错！");
						finish();
					}
				}else {
					ToastUtil.getInstance(WenbenDetailActivity.this).showToast("文件出错！");
					finish();
				}
			}
		}.execute();
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		// The back button returns to the caller without marking the chapter learned.
		case R.id.comm_relativelayout:
			submitResult();
			break;
		// Marks the chapter learned with the ids from initData and the stored Uid and jid; only a
		// success reply leaves the screen.
		case R.id.learnover_wenben:
			/***
			 * 标记已学完
			 */
			submitLearnOver(cid + "", pid + "", vid, Util.getstrPrefarence(this, "Uid", ""),
					Util.getstrPrefarence(this, "jid", ""), true, false);
			break;
		}
	}

	/***
	 * 标记已学完
	 */
	private void submitLearnOver(final String cid, final String pid, final String vid, final String uid,
			final String jid, final boolean isRefresh, final boolean isReadDB) {
		// Returns the outcome in a Message: what 1 with the MoocLearnOver, or -1 with the caught
		// exception, so a failed call becomes a toast rather than a crash.
		learnOverAsync = new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					MoocLearnOver learnOver = appContextp.submitLearnOver(appContextp, cid, pid, vid, uid, jid,
							isReadDB, isRefresh, handler);
					msg.what = 1;
					msg.obj = learnOver;
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				// A cancelled task drops its result without any toast or navigation.
				if (learnOverAsync == null || !learnOverAsync.isCancelled()) {
					if (msg.what == -1) {
						ToastUtil.getInstance(WenbenDetailActivity.this).showToast("操作失败！");
					} else {
						MoocLearnOver learnOver = (MoocLearnOver) msg.obj;
						String message = learnOver.getMessage();
						// Only this exact reply text counts as success; any other text, or a null
						// message, shows the failure toast.
						if ("修改成功！".equals(message)) {
							// 返回
							submitResult();
						} else {
							ToastUtil.getInstance(WenbenDetailActivity.this).showToast("操作失败！");
						}
					}
				}
			}
		};
		learnOverAsync.execute();
	}
	
	/**
	 * 返回内容
	 */
	private void submitResult() {
		// Type 1 returns result code 2006 with TIME_LOG_ID set from getStudyLogId; every other
		// type returns 2011 with an empty intent, and finish follows either way.
		if (courseType == 1) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("TIME_LOG_ID", getStudyLogId());
			intent.putExtras(bundle);
			setResult(2006, intent);
		} else {
			setResult(2011, new Intent());
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back goes through submitResult so the caller always receives a result code.
		submitResult();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause has normally cancelled the timer already; the null check makes this a no-op
		// then.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The timer is restarted only after a page has finished, since onPageFinished starts it
		// the first time.
		if (!animationShow) {
			startTime();
		}
	}

	/** 计时 */
	private void startTime() {
		if (timer == null) {
			timer = new Timer();
			// The first submission is sent after 1 s and then every 60 s. It keeps running until
			// onPause or onDestroy cancels the timer.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Each tick rereads Uid and jid from preferences and starts a new SubTime
					// task.
					SubTime(Util.getstrPrefarence(WenbenDetailActivity.this, "Uid", ""),
							Util.getstrPrefarence(WenbenDetailActivity.this, "jid", ""), cid + "", pid + "", vid, false, true);
				}
			}, 1000, 1000 * 60);
		}
	}

	/** 提交学习时间 */
	private void SubTime(final String uid, final String jid, final String cid, final String pid, final String vid,
			final boolean isReadDb, final boolean isRefresh) {
		// Sends the study time through getTimeControl with the inherited baseHandler; the returned
		// entity is placed in the Message.
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				CourseStudyEntity surveyentity = appContextp.getTimeControl(appContextp, uid, jid, cid, pid, vid,
						isReadDb, isRefresh, baseHandler);
				msg.obj = surveyentity;
				return msg;
			}

			protected void onPostExecute(Message msg) {
				super.onPostExecute(msg);
			}
		}.execute();
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the whole bundle keeps courseType, the ids, the title and the 2106 HTML across
		// recreation.
		outState.putBundle("bundle", bundle);
		super.onSaveInstanceState(outState);
	}
}

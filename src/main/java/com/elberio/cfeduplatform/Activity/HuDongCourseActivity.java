/*
 * Plays an interactive course. A WebView loads a chapter page built from the plan id, course id
 * and chapter id, while a ViewPager shows one HudongCourseFragment per entry of a course index
 * fetched from the server. onCreate reads the course and an optional chapter from the intent
 * extras. onResume then either loads the page at once or first fetches the chapter list and takes
 * the first chapter; both paths also fetch the index. Tapping a fragment toggles the top and
 * bottom bars, the share button opens a grid popup of platforms, and back returns the study log id
 * to the caller.
 */
package com.elberio.cfeduplatform.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.HttpApi;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseBaseActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.adapter.CustomPopupAdapter;
import com.elberio.cfeduplatform.adapter.HudongCourseAdapter;
import com.elberio.cfeduplatform.adapter.ShareAdapter;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.asynctask.AsyncTaskCourseChapter;
import com.elberio.cfeduplatform.entity.CourseChapterEntity;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.HuDongCourseIndexEntity;
import com.elberio.cfeduplatform.entity.HuDongCourseListEntity;
import com.elberio.cfeduplatform.entity.LearnCourseListEntity;
import com.elberio.cfeduplatform.entity.NoteListEntity;
import com.elberio.cfeduplatform.entity.PopupItemEntity;
import com.elberio.cfeduplatform.entity.ShareItemEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.fragment.HudongCourseFragment;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动课程的界面
 */
public class HuDongCourseActivity extends FreeCourseBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, Handler.Callback {
	/**
	 * 屏幕的上部布局
	 */
	private RelativeLayout topLayout;
	/**
	 * 屏幕的下部布局
	 */
	private RelativeLayout bottomLayout;
	/**
	 * 记录上次页码
	 */
	private int preState;
	/**
	 * 记录当前页码
	 */
	private int curPage;
	/**
	 * 弹出控制布局
	 */
	private List<PopupItemEntity> popupItems;
	/**
	 * 自定义弹窗布局listView数据适配器
	 */
	private CustomPopupAdapter customPopupAdapter;
	private WebView webView;
	private int cid;
	private int pid;
	private String courseName = "";
	/**
	 * Sentinel -1 until initData or the chapter callback in getChapter stores a real chapter id.
	 */
	private int chapterid = -1;
	/**
	 * Built as Url.WEBVIEWIP followed by a query string; for example pid 5, cid 12 and chapter 40
	 * give Url.WEBVIEWIP plus pid=5&cid=12&chapterid=40.
	 */
	private String courseUrl;
	private List<CourseChapterEntity> arrayList;
	private LearnCourseListEntity entity;
	private CourseEntity_New firstData;
	private FreeCourseEntity thirdData;
	private NoteListEntity listEntity;
	private AppContext appContext;
	private ViewPager viewPager;
	/**
	 * Set by setWebView before the page loads, so later resumes neither reconfigure the WebView
	 * nor refetch the index.
	 */
	private boolean courseLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudongcourse);
		// Any exception from view lookup or extras parsing is printed and swallowed; onResume
		// still runs with whatever fields were assigned before it.
		try {
			initUi();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initUi() {
		webView = (WebView) findViewById(R.id.webView_hudongcourse);
		viewPager = (ViewPager) findViewById(R.id.viewpager_hudongcourse);
		topLayout = (RelativeLayout) findViewById(R.id.top_hudongcourse);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_hudongcourse);
		// Only the share button gets this activity as click listener here; catalogue covers are
		// wired in inflateCatalogueLayout.
		findViewById(R.id.share_hudongcourse).setOnClickListener(this);
	}

	/**
	 * chapterid is still -1 only when initData did not set it. In that case the chapter list is
	 * fetched and the first chapter is used; otherwise the page is set up and the course index is
	 * fetched once, on the first resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (chapterid == -1) {
			getChapter(true, false);
		} else if (!courseLoaded) {
			setWebView();
			getCourseIndex();
		}
	}

	/**
	 * 根据屏幕大小设置Webview页面
	 * 
	 * @return
	 */
	private int getScale() {
		// The initial scale is the screen width as a percentage of a 1024-pixel page: a 720 px
		// screen gives 720/1024 = 0.703, so the scale is 70, and a 1080 px screen gives 105.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		Double val = new Double(screenW) / new Double(1024);
		return Double.valueOf(val * 100).intValue();
	}

	private void setWebView() {
		if (webView != null) {
			WebSettings settings = webView.getSettings();
			/**
			 * 启用remote DOM Storage 模式
			 */
			settings.setDomStorageEnabled(true);
			//设置缓存大小
			settings.setAppCacheMaxSize(1024 * 1024 * 8);  
			//设置缓存路径  
			String appCacheDir = this.getApplicationContext().getDir("cache",Context.MODE_PRIVATE).getPath();  
			settings.setAppCachePath(appCacheDir);  
			settings.setAllowFileAccess(true);  
			settings.setAppCacheEnabled(true);  
			//设置缓存模式，这里设置的是默认的cache模式  
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);   
			// Wide viewport with overview mode lets the page lay out at its own width and zoom out
			// to fit, and getScale's value is applied below as the initial zoom.
			settings.setUseWideViewPort(true);     
			settings.setLoadWithOverviewMode(true); 
			//启用javaScript交互
			settings.setJavaScriptEnabled(true);
			// 支持缩放
			settings.setSupportZoom(true);
			// 设置是否提供内置的缩放机制，该机制需要与下一个属性被设置为一致
			settings.setBuiltInZoomControls(true);
			// 隐藏原生的缩放控件，由于一些手机本身自带多点触控，缩放控件则会重复
			settings.setDisplayZoomControls(false);
			// 渲染优先级
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			webView.setInitialScale(this.getScale());
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// 设置一行显示横向滚动条
			webView.setHorizontalScrollBarEnabled(false);
			// 设置纵向滚动条
			webView.setVerticalScrollBarEnabled(false);
			// m_chromeClient is a field initialised at construction, so it already exists when
			// this runs.
			webView.setWebChromeClient(m_chromeClient);
			// 设置WebViewClient类
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				/**
				 * 链接在当前WebView中载入
				 */
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// Every navigation stays inside this WebView; returning true tells the WebView
					// the app has handled the URL itself.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// The loading overlay is hidden as soon as any page finishes, including pages
					// reached through links.
					stopAnimation();
				}
			});

			// Set before loading so onResume will not call setWebView and getCourseIndex again.
			courseLoaded = true;
			if (!"".equals(courseUrl)) {
				webView.loadUrl(courseUrl);
			}
		}
	}

	private void stopAnimation() {
		// The overlay is looked up on each call and hidden with GONE; this class never makes it
		// visible again.
		RelativeLayout loading = (RelativeLayout) findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
	}

	/**
	 * Path prefix of the APK assets as seen through file URLs.
	 */
	public static final String RootDir() {
		return "/android_asset/";
	}

	private void getChapter(boolean isReadDb, boolean isRefresh) {

		// isReadDb and isRefresh go straight to the task; onResume passes true and false.
		AsyncTaskCourseChapter async = new AsyncTaskCourseChapter(this, isReadDb, isRefresh);
		async.setCallback(new AsyncTaskInterface() {

			@Override
			public void callback(boolean flag, Object result, AppException exception) {
				// On failure only a toast is shown and chapterid stays -1, so the next onResume
				// requests the chapters again.
				if (exception != null) {
					exception.makeToast(getApplicationContext());
				} else {
					listEntity = (NoteListEntity) result;
					if (listEntity != null) {
						arrayList = FastJsonTool.getObjects(listEntity.getDetaillist(), CourseChapterEntity.class);
						if (arrayList != null && arrayList.size() > 0) {
							// The first chapter in the list is the one shown; its coursedetailid
							// string must parse as an int, or Integer.valueOf throws inside the
							// callback.
							chapterid = Integer.valueOf(arrayList.get(0).getCoursedetailid());
							courseUrl = Url.WEBVIEWIP + "pid=" + pid + "&cid=" + cid + "&chapterid=" + chapterid;
							// chapterid is now set, so a later onResume goes to the courseLoaded
							// branch instead of fetching chapters.
							setWebView();
						}
					}
				}
			}
		});
		async.execute(String.valueOf(cid), String.valueOf(pid));
		// The index request starts right away and runs alongside the chapter task rather than
		// after it.
		getCourseIndex();
	}

	private void getCourseIndex() {
		// The network call and parsing run off the main thread; onPostExecute hands the result to
		// getCourse on the main thread.
		new AsyncTask<Void, Void, HuDongCourseListEntity>() {
			private AppException error;

			@Override
			protected HuDongCourseListEntity doInBackground(Void... params) {
				try {
					// The user id and jid come from saved preferences and default to empty
					// strings.
					return FastJsonTool.getObject(HttpApi.getHuDongCourseIndex(appContext, Util.getstrPrefarence(HuDongCourseActivity.this, "Uid", ""),
							Util.getstrPrefarence(HuDongCourseActivity.this, "jid", ""), String.valueOf(cid)), HuDongCourseListEntity.class);
				} catch (AppException e) {
					e.printStackTrace();
					// The error is kept in this task instance's field so onPostExecute can show
					// it.
					error = e;
					return null;
				}
			}

			protected void onPostExecute(HuDongCourseListEntity result) {
				if (error != null) {
					error.makeToast(getApplicationContext());
				}
				// This is called even after a failure; getCourse ignores a null result, so the
				// pager and bars are left as they were.
				getCourse(result);
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		// Hides the overlay, then stops, empties and destroys the WebView before the superclass
		// teardown; webView is nulled so setWebView's null check skips it afterwards.
		stopAnimation();
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	/**
	 * Reads firstData and thirdData from the extras. thirdData's id becomes chapterid, so onResume
	 * loads the page directly instead of fetching chapters; the course list sends no thirdData, and
	 * the first chapter is fetched.
	 */
	private void initData() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			firstData = (CourseEntity_New) bundle.getSerializable("firstData");
			thirdData = (FreeCourseEntity) bundle.getSerializable("thirdData");
			// pid and cid are read from firstData, which must be present whenever extras exist.
			pid = firstData.getPlanid();
			cid = firstData.getCourseid();
			courseName = firstData.getCoursename();
			if (thirdData != null) {
				chapterid = Integer.valueOf(thirdData.getId());
				courseUrl = Url.WEBVIEWIP + "pid=" + pid + "&cid=" + cid + "&chapterid=" + chapterid;
			}
		}
		// This list is shared with customPopupAdapter, which inflateListView builds on the same
		// instance.
		popupItems = new ArrayList<PopupItemEntity>();
		appContext = (AppContext) getApplicationContext();
		if (thirdData != null) {
			// Only when a chapter was passed in, the chapter id, the plan id through strF and the
			// course id as a string go to the base class's getFreeStartTime.
			getFreeStartTime(appContext, thirdData.getId(), strF(firstData.getPlanid()), firstData.getCourseid() + "");
		}
	}

	/**
	 * Loads the learning course list into the entity field in the background; msg.what is 0 on
	 * success, or -1 with the exception in obj, and only the failure case is acted on.
	 */
	private void initDataOnLine(final int cid, final boolean isReadDb, final boolean isRefresh) {

		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				Message msg = new Message();
				try {
					// The cid parameter shadows the field while pid is the field, and the base
					// class's baseHandler is handed to the loader.
					entity = appContext.learnCourseList(appContext, Util.getstrPrefarence(HuDongCourseActivity.this, "Uid", ""), Util.getstrPrefarence(
							HuDongCourseActivity.this, "jid", ""), cid + "", pid + "", isReadDb, isRefresh, baseHandler);
					msg.what = 0;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				switch (result.what) {

				case -1:
					if (result.obj instanceof AppException) {
						// 提示异常
						((AppException) result.obj).makeToast(appContext);
					}
					break;
				}
			}

		}.execute();

	}

	/**
	 * Builds one fragment per index entry and gives the adapter both lists, which therefore have
	 * the same order and length.
	 */
	private void getCourse(HuDongCourseListEntity courseListEntity) {
		if (courseListEntity != null) {
			String data = courseListEntity.getData();
			// A null or empty data string leaves the pager, title and bars unchanged.
			if (data != null && !"".equals(data)) {
				List<HuDongCourseIndexEntity> list = FastJsonTool.getObjects(data, HuDongCourseIndexEntity.class);
				List<HudongCourseFragment> fragments = new ArrayList<HudongCourseFragment>();
				for (int i = 0; i < list.size(); i++) {
					HudongCourseFragment courseFragment = new HudongCourseFragment();
					// Each fragment's fullScreen callback toggles the bars through alterScreen.
					courseFragment.setCallback(new HudongCourseFragment.PagerCallback() {

						@Override
						public void fullScreen() {
							alterScreen();
						}
					});
					fragments.add(courseFragment);
				}
				viewPager.setAdapter(new HudongCourseAdapter(getSupportFragmentManager(), this, fragments, list));
				// Paging events feed onPageScrolled and onPageScrollStateChanged, which produce
				// the edge toasts.
				viewPager.setOnPageChangeListener(this);
				((TextView) findViewById(R.id.title_hudongcourse)).setText(courseName);
				viewPager.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 隐藏底部和顶部布局
	 */
	private void alterScreen() {
		// Toggles only when both bars agree; if one is visible and the other gone, nothing
		// changes.
		if (bottomLayout.getVisibility() == View.VISIBLE && topLayout.getVisibility() == View.VISIBLE) {
			bottomLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
		} else if (bottomLayout.getVisibility() == View.GONE && topLayout.getVisibility() == View.GONE) {
			bottomLayout.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Catalogue cover views from inflateCatalogueLayout also route their clicks here.
		case R.id.cover_hudongcourse_contents:
			Toast.makeText(this, "跳转到指定的目录...", 100).show();
			break;
		case R.id.share_hudongcourse:
			// The share popup is a 3-column grid of platforms built from the resource arrays, and
			// picking a platform dismisses it.
			GridView grid = new GridView(this);
			grid.setNumColumns(3);
			grid.setBackgroundColor(getResources().getColor(R.color.white));
			final PopupWindow popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			ShareAdapter shareAdapter = new ShareAdapter(this, getShareItemFromResource(R.array.shareplateform_name, R.array.share_name));
			shareAdapter.setonShareListener(new ShareAdapter.onShareListener() {
				@Override
				public void openShare(String platformName) {
					popup.dismiss();
				}
			});
			grid.setAdapter(shareAdapter);
			// Made focusable so the popup takes input focus, then anchored to the bottom of the
			// window that holds v.
			popup.setFocusable(true);
			popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 从资源文件里获取分享平台和名字
	 * 
	 * @param plateformid
	 * @param nameid
	 * @return 分享平台实体集合
	 */
	private List<ShareItemEntity> getShareItemFromResource(int plateformid, int nameid) {
		List<ShareItemEntity> itemEntities = new ArrayList<ShareItemEntity>();
		List<String> plateforms = Util.getListFromResource(this, plateformid, 1);
		List<String> names = Util.getListFromResource(this, nameid, 1);
		List<Integer> images = new ArrayList<Integer>();
		for (String plateform : plateforms) {
			// Drawable ids are looked up by name, share_ plus the lowercased platform;
			// getIdentifier returns 0 when no such drawable exists.
			images.add(getResources().getIdentifier("share_" + plateform.toLowerCase(), "drawable", getPackageName()));
		}
		// Items are built only when all lists are non-empty and of equal length, otherwise an
		// empty list is returned; 4 platforms with 3 names give no items.
		if (plateforms.size() > 0 && names.size() > 0 && images.size() > 0) {
			if (plateforms.size() == names.size() && names.size() == images.size() && images.size() == plateforms.size()) {
				for (int i = 0; i < plateforms.size(); i++) {
					ShareItemEntity itemEntity = new ShareItemEntity();
					itemEntity.setImageId(images.get(i));
					itemEntity.setPlateformName(plateforms.get(i));
					itemEntity.setName(names.get(i));
					itemEntities.add(itemEntity);
				}
			}
		}
		return itemEntities;
	}

	/**
	 * cid goes in as courseId inside a Bundle stored under the extra data, so the target must read
	 * it with getBundleExtra("data") rather than from the top-level extras.
	 */
	private void startActivity(int id, Class cla) {
		Intent intent = new Intent(this, cla);
		Bundle bundle = new Bundle();
		bundle.putInt("courseId", cid);
		intent.putExtra("data", bundle);
		startActivity(intent);
	}

	/**
	 * 载入ListView 布局文件
	 */
	private View inflateListView(int flag) {
		// Each call inflates a fresh list but reuses one adapter, so clearing popupItems also
		// empties any list already showing it.
		View listview = View.inflate(this, R.layout.listview_item, null);
		ListView textView = (ListView) listview.findViewById(R.id.listView_item);
		// flag selects the click behaviour in MyItemOnClickListener: 0 and 1 show toasts, any
		// other value does nothing.
		textView.setOnItemClickListener(new MyItemOnClickListener(this, flag));
		popupItems.clear();
		if (customPopupAdapter == null) {
			customPopupAdapter = new CustomPopupAdapter(this, popupItems);
		}
		textView.setAdapter(customPopupAdapter);
		return listview;
	}

	/**
	 * 获取课程目录布局
	 * 
	 * @return
	 */
	private View inflateCatalogueLayout(Object entity) {
		// Every row is built the same way: an arrow cover, a fixed title, and cover clicks sent to
		// onClick.
		View catalogue = View.inflate(getApplicationContext(), R.layout.hudongcourse_contents, null);
		ImageView cover = (ImageView) catalogue.findViewById(R.id.cover_hudongcourse_contents);
		ImageView view = (ImageView) catalogue.findViewById(R.id.status_hudongcourse_contents);
		TextView name = (TextView) catalogue.findViewById(R.id.name_hudongcourse_contents);

		cover.setOnClickListener(this);
		cover.setBackgroundResource(R.drawable.arrow);
		name.setText("课程目录");
		return catalogue;
	}

	/**
	 * 异步下载课程资源
	 * 
	 * @param courseId
	 *            课程的Id
	 * @param type
	 *            下载的课程资源类型,0,代表下载练习题，1，代表下段落，2代表下载目录
	 * @param layout
	 *            存放下载结果的布局
	 */
	private void downInfoByCourseId(int courseId, final Object object, final int type, final LinearLayout layout) {
		new AsyncTask<Integer, Void, Message>() {

			@Override
			protected Message doInBackground(Integer... params) {
				Message message = new Message();
				switch (type) {
				/**
				 * 下载课程练习题
				 */
				case 0:

					break;

				/**
				 * 下载段落练习课程
				 */
				case 1:

					break;
				/**
				 * 课程目录
				 */
				case 2:

					break;
				default:
					break;
				}
				message.what = type;
				message.obj = "test";
				return message;
			}

			protected void onPostExecute(android.os.Message result) {
				super.onPostExecute(result);
				// popupItems is cleared for every result before the type switch, which empties the
				// shared popup adapter's data.
				popupItems.clear();
				Object object = result.obj;
				if (object != null) {
					switch (result.what) {
					/**
					 * 课程练习题
					 */
					case 0:
						String examJson = (String) result.obj;
						if (examJson != null && !"".equals(examJson)) {
							for (int i = 0; i < 5; i++) {
							}

							customPopupAdapter.notifyDataSetChanged();
						}
						break;
					/**
					 * 段落练习题
					 */
					case 1:
						String paragraphJson = (String) result.obj;
						if (paragraphJson != null && !"".equals(paragraphJson)) {
							for (int i = 0; i < 5; i++) {
							}

							customPopupAdapter.notifyDataSetChanged();
						}

						break;
					/**
					 * 课程目录
					 */
					case 2:
						String catalogusJson = (String) result.obj;
						if (catalogusJson != null && !"".equals(catalogusJson)) {
							// For a non-empty result, ten catalogue rows are appended to the
							// layout that was passed in.
							for (int i = 0; i < 10; i++) {
								View v = inflateCatalogueLayout(new Object());
								layout.addView(v);
							}
						}

						break;
					default:
						break;
					}

				}
			};
		}.execute(courseId);
	}

	/**
	 * 监听弹窗item的点击事件
	 * 
	 */
	class MyItemOnClickListener implements AdapterView.OnItemClickListener {

		private Context context;
		private int flag;

		public MyItemOnClickListener(Context context, int flag) {
			this.context = context;
			this.flag = flag;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// flag was fixed when the listener was made, and position is not consulted, so every
			// row reacts the same way.
			switch (flag) {
			// 开始考试
			case 0:
				Toast.makeText(HuDongCourseActivity.this, "开始考试..", 100).show();
				break;
			// 选择段落
			case 1:
				Toast.makeText(HuDongCourseActivity.this, "选择段落..", 100).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// ViewPager reports 1 for dragging and 0 for idle; going straight from dragging to idle
		// without settling means the drag could not move the page. curPage 0 is read as the first
		// page, and any other value as the last.
		if (preState == 1 && arg0 == 0 && curPage == 0) {
			Toast.makeText(this, "已到最前页", 100).show();
		} else if (preState == 1 && arg0 == 0) {
			Toast.makeText(this, "已到最后一页", 100).show();
		}
		preState = arg0;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// The position of the leftmost visible page during a scroll, read by
		// onPageScrollStateChanged.
		curPage = arg0;
	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		// what 1 shows the share failure toast; returning false reports the message as not
		// handled.
		if (msg.what == 1) {
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	private WebChromeClient m_chromeClient = new WebChromeClient() {
		/**
		 * 缓存空间不足时扩大为所需空间的两倍
		 */
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the space asked for; a request of 3 MB raises the quota to 6 MB.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

	};
	
	/**
	 * Back sets result code 2006 with the base class's study log id under TIME_LOG_ID, then
	 * finishes without calling super.
	 */
	public void onBackPressed() {
		Intent intent=new Intent();
		 Bundle bundle=new Bundle();
		 bundle.putString("TIME_LOG_ID", this.getStudyLogId());
		 intent.putExtras(bundle);
		setResult(2006, intent);
		finish();
	};
}

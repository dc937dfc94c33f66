/*
 * Shows a paged list of courses for the stored user ("Uid") and "jid" preferences, first from the
 * app cache and then from the network through AppContext.getAllCourses on a background AsyncTask.
 * When "jid" is "25" the three header tabs switch ctype between 1, 2 and 3 and reload page one
 * directly; otherwise each tab opens a drop-down popup whose choice sets planId, categoryId or
 * type, shows the cached page for that filter, then refetches. The state field (0 for first page
 * or refresh, 1 for load-more) travels from initDataOnLine through onPostExecute into
 * parseCourseListJson and updateCourses, which decide whether the shared items list backing the
 * adapter is replaced or appended. onCreate must run initUI before initData and both before any
 * load, because the loaders use the views and lists they create; opening the sliding left menu
 * loads user info, a photo and a study-time chart.
 */
package com.elberio.cfeduplatform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.Activity.CommentActivity;
import com.elberio.cfeduplatform.Activity.HuDongCourseActivity;
import com.elberio.cfeduplatform.Activity.MyWendaActivity;
import com.elberio.cfeduplatform.Activity.NoteActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseActivity;
import com.elberio.cfeduplatform.adapter.CourseAdapter_new;
import com.elberio.cfeduplatform.adapter.CustomPopupAdapter;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.asyncinterface.AsyncTaskInterface;
import com.elberio.cfeduplatform.asynctask.AsyncTaskUserInfo;
import com.elberio.cfeduplatform.entity.CourseCategoryEntity;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.CourseListEntity;
import com.elberio.cfeduplatform.entity.CoursePlanEntity;
import com.elberio.cfeduplatform.entity.PopupItemEntity;
import com.elberio.cfeduplatform.entity.UserInfoEntity;
import com.elberio.cfeduplatform.entity.UserJobEntity;
import com.elberio.cfeduplatform.util.CommUtil;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.ImageUtils;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.util.UtilBitmap;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.ChartView;
import com.elberio.cfeduplatform.view.CustomPopup;
import com.elberio.cfeduplatform.view.SuperListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the back button, the three header tabs and the three left-menu
 * entries, all routed through onClick by view id.
 */
public class CourseListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Built over the same items list instance, so items has to be changed in place and followed by
	 * notifyDataSetChanged for rows to update.
	 */
	private CourseAdapter_new adapter;
	private SuperListView listView;
	/**
	 * The left edge of layoutPlans sets the popup item indent in inflateListView.
	 */
	private RelativeLayout layoutPlans, layoutCategory, layoutmYcourse, layoutProgress;
	private CustomPopup customPopup;
	private CustomPopupAdapter customPopupAdapter;
	private TextView topTitle;
	private ImageView ivPlans, ivCategorys, ivCourses, userPhoto, scrollPlan, scrollCategory, scrollMycourse;
	private RelativeLayout back;
	/**
	 * Backing list of the adapter; its size also gives the next page number, since each page
	 * requests 20 rows.
	 */
	private List<CourseEntity_New> items;
	private TextView plans, categorys, courses, userName, station, job, progressNotice;
	private List<PopupItemEntity> myCourseItems, categoryItems, planItems;
	private List<CourseCategoryEntity> categorsTypes;
	private List<CoursePlanEntity> planTypes;
	private SlidingMenu menu;
	private LinearLayout navigate;
	private ChartView chartView;
	private RelativeLayout relativeLayout;
	/**
	 * Reassigned in onCreate from the "jid" preference; true selects the direct-reload tab mode,
	 * false the popup filter mode.
	 */
	private boolean isNeixun = true;
	/**
	 * state is -1 until the first request, so reload does nothing before then; categoryId and
	 * planId of -1 mean no choice and are sent and cached as 0; type is 0 or 1 from the my-course
	 * popup; currentType holds the id of the indicator image that changeView should update.
	 */
	private int type = 0, ctype = 1, state = -1, categoryId = -1, planId = -1, currentType;
	/**
	 * flag records whether the last inflated popup list had more than five entries and is passed
	 * to CustomPopup.addView.
	 */
	private boolean isNew = false, flag = false;
	private AppContext appContext;
	/**
	 * Holds the single course request in flight; initDataOnLine cancels the previous one before
	 * starting a new one.
	 */
	private AsyncTask<String, Void, Message> asyncTask;
	private AsyncTask<Void, Void, Message> openFreecourse;
	/**
	 * Written by the background thread and read in onPostExecute, so it always reflects the latest
	 * completed request.
	 */
	private CourseListEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.courses_list);

		initUI();
		initData();

		listView.startAnimation();
		// Cache key format is "getAllCourses" + jid + "_" + uid + "_" + type + "_" + ctype + "_" +
		// page + "_" + category + "_" + plan; with jid "7", uid "12" and the defaults this is
		// "getAllCourses7_12_0_1_1_0_0", and the same format is rebuilt in itemClickListener.
		getCache("getAllCourses" + Util.getstrPrefarence(this, "jid", "") + "_" + Util.getstrPrefarence(this, "Uid", "") + "_" + type + "_" + ctype + "_" + 1
				+ "_" + "0" + "_" + "0");
		// Only the "jid" value "25" switches to tab mode; changeTabLayout relabels the tabs before
		// the first network load.
		if (Util.getstrPrefarence(this, "jid", "").equals("25")) {
			isNeixun = true;
			changeTabLayout();
			// Requests page "1" of 20 rows with category and plan "0" and state 0, so the response
			// replaces whatever the cache showed.
			initDataOnLine(0, Util.getstrPrefarence(this, "Uid", ""), Util.getstrPrefarence(this, "jid", ""), 1 + "", 20 + "", type + "", ctype + "", 0 + "", 0
					+ "", true, false);
		} else {
			isNeixun = false;
			initDataOnLine(0, Util.getstrPrefarence(this, "Uid", ""), Util.getstrPrefarence(this, "jid", ""), 1 + "", 20 + "", type + "", ctype + "", 0 + "", 0
					+ "", true, false);
		}
	}

	public void initUI() {
		// 设置顶部标题
		topTitle = (TextView) findViewById(R.id.hand_textView1_text);
		topTitle.setVisibility(View.VISIBLE);
		topTitle.setText("课程");

		back = (RelativeLayout) findViewById(R.id.comm_relativelayout);
		listView = (SuperListView) findViewById(R.id.superlistview);
		// On a retry from the list's error view, state decides what is repeated: 0 clears the
		// adapter and reloads page one, 1 retries the next page.
		listView.setCallBack(new SuperListView.SuperListViewCallBack() {

			@Override
			public void reload() {
				switch (state) {
				case 0:
					listView.startAnimation();
					refreshData(true, true, false);
					break;
				case 1:
					asyncTask.cancel(true);
					listView.startAnimation();
					// The page is derived from rows already held: with 40 items, 40 / 20 + 1 gives
					// page 3; with 45 items integer division still gives page 3.
					initDataOnLine(1, Util.getstrPrefarence(CourseListActivity.this, "Uid", ""),
							Util.getstrPrefarence(CourseListActivity.this, "jid", ""), (items.size() / 20 + 1) + "", 20 + "", type + "", ctype + "", categoryId + "",
							planId + "", true, false);
					break;

				default:
					break;
				}
			}
		});
		scrollPlan = (ImageView) findViewById(R.id.scroll_plan);
		scrollCategory = (ImageView) findViewById(R.id.scroll_category);
		scrollMycourse = (ImageView) findViewById(R.id.scroll_mycourse);
		layoutPlans = (RelativeLayout) findViewById(R.id.layout1_courselist);
		layoutCategory = (RelativeLayout) findViewById(R.id.layout2_courselist);
		layoutmYcourse = (RelativeLayout) findViewById(R.id.layout3_courselist);

		navigate = (LinearLayout) findViewById(R.id.linear_courses_list);
		plans = (TextView) findViewById(R.id.tv_learnplan);
		categorys = (TextView) findViewById(R.id.tv_coursecategory);
		courses = (TextView) findViewById(R.id.myCourse_courses_list);
		ivPlans = (ImageView) findViewById(R.id.plan_arrow);
		ivCategorys = (ImageView) findViewById(R.id.category_arrow);
		ivCourses = (ImageView) findViewById(R.id.course_arrow);

		layoutProgress = (RelativeLayout) findViewById(R.id.progressBar_menu);
		progressNotice = (TextView) findViewById(R.id.tv_nodata_menu);
		userPhoto = (ImageView) findViewById(R.id.img_leftMenu);
		userName = (TextView) findViewById(R.id.name_leftMenu);
		station = (TextView) findViewById(R.id.gangwei_leftMenu);
		job = (TextView) findViewById(R.id.position_leftMenu);
		relativeLayout = (RelativeLayout) findViewById(R.id.bottom_courselist_leftmenu);
		// The chart view is inflated from its own layout without being attached here;
		// Util.createLineChart later receives it together with relativeLayout.
		chartView = (ChartView) View.inflate(CourseListActivity.this, R.layout.learntime_line, null).findViewById(R.id.myView);
		// The left menu lies under the content; opening it loads the user's info and study chart.
		menu = (SlidingMenu) findViewById(R.id.slidingmenu_courselist);
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				// Each opening of the menu starts a fresh user-info request; nothing is kept
				// between openings.
				GetuserInfo(Util.getstrPrefarence(CourseListActivity.this, "Uid", ""), Util.getstrPrefarence(CourseListActivity.this, "jid", ""));
			}
		});
		findViewById(R.id.note_leftmenu).setOnClickListener(this);
		findViewById(R.id.wenda_leftmenu).setOnClickListener(this);
		findViewById(R.id.comment_leftmenu).setOnClickListener(this);
		// All three tab indicators start hidden; changeView shows one only while the popup is
		// showing.
		scrollPlan.setVisibility(View.INVISIBLE);
		scrollCategory.setVisibility(View.INVISIBLE);
		scrollMycourse.setVisibility(View.INVISIBLE);
	}

	/**
	 * In tab mode the arrows are hidden because tabs reload directly instead of opening a popup,
	 * and the tabs are relabelled as required, elective and history courses, with the first tab
	 * marked current.
	 */
	private void changeTabLayout() {
		ivPlans.setVisibility(View.GONE);
		ivCategorys.setVisibility(View.GONE);
		ivCourses.setVisibility(View.GONE);
		plans.setText("必修课程");
		categorys.setText("选修课程");
		courses.setText("历史课程");
		changeView(R.id.scroll_plan);
		currentType = R.id.scroll_plan;
	}

	/**
	 * Depends on initUI having run, since it wires listeners onto listView and the header layouts.
	 */
	public void initData() {

		appContext = (AppContext) getApplicationContext();
		items = new ArrayList<CourseEntity_New>();
		adapter = new CourseAdapter_new(this, items);
		// When the adapter reports it has no data (flag false), isNew is cleared.
		adapter.setCallBack(new CourseAdapter_new.DataCallBack() {

			@Override
			public void showNoData(boolean flag) {
				if (!flag) {
					if (isNew) {
						isNew = false;
					}
				}
			}
		});
		listView.setAdapter(adapter);
		// Default indicator for popup mode; in tab mode onCreate overrides it through
		// changeTabLayout, which runs after this method.
		currentType = R.id.scroll_mycourse;

		listView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {

				// Cancels any in-flight request and asks for the next page with state 1, so the
				// response is appended rather than replacing the list.
				asyncTask.cancel(true);
				initDataOnLine(1, Util.getstrPrefarence(CourseListActivity.this, "Uid", ""), Util.getstrPrefarence(CourseListActivity.this, "jid",
						""), (items.size() / 20 + 1) + "", 20 + "", type + "", ctype + "", categoryId + "", planId + "", true, false);
			}
		});

		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Passes flag false so the current rows stay visible until updateCourses clears
				// them when the new first page actually arrives.
				refreshData(false, false, true);
			}
		});

		planItems = new ArrayList<PopupItemEntity>();
		categoryItems = new ArrayList<PopupItemEntity>();
		myCourseItems = new ArrayList<PopupItemEntity>();
		// Fixed two-entry list: position 0 maps to type 0 and position 1 to type 1 in
		// itemClickListener.
		myCourseItems.add(getEntity(getResources().getString(R.string.mycourse), true, 0));
		myCourseItems.add(getEntity(getResources().getString(R.string.hostoryCourse), false, 1));

		categorsTypes = new ArrayList<CourseCategoryEntity>();
		planTypes = new ArrayList<CoursePlanEntity>();

		customPopup = new CustomPopup(this);
		// When the popup calls back, changeView is rerun for the current tab so its indicator
		// follows CustomPopup.isShow().
		customPopup.setCallback(new CustomPopup.PopupCallback() {

			@Override
			public void callback() {
				changeView(currentType);
			}
		});

		layoutCategory.setOnClickListener(this);
		layoutPlans.setOnClickListener(this);
		layoutmYcourse.setOnClickListener(this);
		back.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Rows are offset by one from items, so position 1 opens items[0]; with 20 items
				// the row at position 21, just past the last course, is ignored.
				if (position - 1 != items.size()) {

					Bundle bundle = new Bundle();
					CourseEntity_New entity_New = items.get(position - 1);
					bundle.putSerializable("entity", entity_New);
					// Dispatch is by the course type string; type "2107" opens
					// HuDongCourseActivity without a network check, the other listed types need a
					// network and open FreeCourseActivity, and any unlisted type does nothing.
					if ("2107".equals(items.get(position - 1).getCoursetype())) {
						// 互动课程
						Intent intent = new Intent(getApplicationContext(), HuDongCourseActivity.class);
						intent.putExtra("firstData", entity_New);
						intent.putExtra("chapterid", -1);
						CourseListActivity.this.startActivity(intent);
					} else if ("2108".equals(items.get(position - 1).getCoursetype())) {
						// A network type of 0 sends message 100 to baseHandler instead of opening
						// the course.
						if (appContext.getNetworkType() == 0) {
							// 提示没网络
							Util.msg(baseHandler, 100, "");
						} else {
							bundle.putInt("type", 2108);
							// Only type 2108 also passes the course name in the bundle.
							bundle.putString("courseName", entity_New.getCoursename());
							openCourse(bundle, FreeCourseActivity.class);

						}
					} else if ("2109".equals(items.get(position - 1).getCoursetype())) {
						if (appContext.getNetworkType() == 0) {
							// 提示没网络
							Util.msg(baseHandler, 100, "");
						} else {
							bundle.putInt("type", 2109);
							openCourse(bundle, FreeCourseActivity.class);

						}
					} else if ("2103".equals(items.get(position - 1).getCoursetype())) {
						if (appContext.getNetworkType() == 0) {
							// 提示没网络
							Util.msg(baseHandler, 100, "");
						} else {
							// Builds the same intent as openCourse, with the bundle under the
							// "bundle" extra.
							Intent learnIntent = new Intent(CourseListActivity.this, FreeCourseActivity.class);
							bundle.putInt("type", 2103);
							learnIntent.putExtra("bundle", bundle);
							CourseListActivity.this.startActivity(learnIntent);
						}
					} else if ("2105".equals(items.get(position - 1).getCoursetype())) {
						if (appContext.getNetworkType() == 0) {
							// 提示没网络
							Util.msg(baseHandler, 100, "");
						} else {
							Intent learnIntent = new Intent(CourseListActivity.this, FreeCourseActivity.class);
							bundle.putInt("type", 2105);
							learnIntent.putExtra("bundle", bundle);
							CourseListActivity.this.startActivity(learnIntent);
						}
					} else if ("2106".equals(items.get(position - 1).getCoursetype())) {
						if (appContext.getNetworkType() == 0) {
							// 提示没网络
							Util.msg(baseHandler, 100, "");
						} else {
							Intent learnIntent = new Intent(CourseListActivity.this, FreeCourseActivity.class);
							bundle.putInt("type", 2106);
							learnIntent.putExtra("bundle", bundle);
							CourseListActivity.this.startActivity(learnIntent);
						}
					}

				}
			}
		});
	}

	/**
	 * Wraps the bundle under the "bundle" extra, the key FreeCourseActivity is sent in every
	 * branch above.
	 */
	private void openCourse(Bundle bundle, Class<?> cls) {
		Intent learnIntent = new Intent(CourseListActivity.this, cls);
		learnIntent.putExtra("bundle", bundle);
		startActivity(learnIntent);
	}

	/**
	 * flag true empties the adapter first (used by the reload callback); the request is always
	 * page 1 with state 0 under the current type, ctype and filters.
	 */
	protected void refreshData(boolean flag, boolean isReadDb, boolean isRefresh) {
		if (flag) {
			adapter.deleteData();
		}
		initDataOnLine(0, Util.getstrPrefarence(this, "Uid", ""), Util.getstrPrefarence(this, "jid", ""), 1 + "", 20 + "", type
				+ "", ctype + "", categoryId + "", planId + "", isReadDb, isRefresh);

	}

	/**
	 * Cancels the current request and forwards to initDataOnLine, taking ctype from the field
	 * rather than a parameter.
	 */
	protected void loadMore(int state, String uid, String jid, String page, String pagerows, String type, String category, String planlist) {
		asyncTask.cancel(true);
		initDataOnLine(state, uid, jid, page, pagerows, type, ctype + "", category, planlist, true, false);

	}

	/**
	 * Numbers travel as strings; the result comes back as a Message whose what is 0 on success
	 * (with the response in the entity field) or -1 carrying the AppException.
	 */
	private void initDataOnLine(final int state, final String uid, final String jid, final String page, final String pagerows, final String type,
			final String ctype, String category, String planlist, boolean isReadDb, boolean isRefresh) {

		// A filter id of -1 means none chosen and is sent as "0", matching the cache keys built in
		// itemClickListener.
		final String cate = "-1".equals(category) ? 0 + "" : category;
		final String plan = "-1".equals(planlist) ? 0 + "" : planlist;
		// Stored so the reload callback knows whether to retry a refresh or a load-more.
		this.state = state;

		// Cancelling means the old task's onPostExecute will not run (AsyncTask calls onCancelled
		// instead), so only the newest response reaches the list.
		if ((asyncTask != null) && (!asyncTask.isCancelled())) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		asyncTask = new AsyncTask<String, Void, Message>() {

			@Override
			protected Message doInBackground(String... params) {
				Message msg = null;
				// A task cancelled before it starts returns without calling the server.
				if (isCancelled()) {
					return msg;
				}
				msg = new Message();
				try {
					// Category and plan arrive as params[0] and params[1] from execute(cate, plan)
					// at the end of this method.
					entity = appContext.getAllCourses(appContext, uid, jid, page, pagerows, type, ctype + "", params[0], params[1], false, true, baseHandler);
					msg.what = 0;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				return msg;

			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				switch (result.what) {
				// Failure shows position view 2, marks the list state with -1 and shows the
				// exception's toast.
				case -1:
					listView.setPositionView(2);
					Util.alterListViewState(state, -1, listView.getAutoListView());
					if (result.obj instanceof AppException) {
						((AppException) result.obj).makeToast(appContext);
					}
					break;
				case 0:
					// A null response is handled like an empty one: on refresh the empty view 1 is
					// shown, on load-more view 0 keeps existing rows visible.
					if (entity != null) {
						parseCourseListJson(state, entity);
					} else {
						Util.alterListViewState(state, -1, listView.getAutoListView());
						switch (state) {
						case 0:
							listView.setPositionView(1);
							break;
						case 1:
							listView.setPositionView(0);
							break;

						default:
							break;
						}
					}
					break;

				default:
					break;
				}
			}

			@Override
			protected void onCancelled() {
				// listView is null after onDestroy, so late cancellations skip the animation call.
				if (listView != null) {
					listView.stopAnimation(1);
				}
			}

		};
		asyncTask.execute(cate, plan);
	}

	/**
	 * Status values 1 and 0 take the same path; any other status leaves the list, popups and
	 * refresh or load state as they were.
	 */
	private void parseCourseListJson(int state, CourseListEntity listEntity) {

		if (listEntity.getStatus() == 1) {
			// This fixed message string means no learnable courses remain; the view is chosen by
			// state and the list state set to 0, while category and plan popups are still
			// refreshed from the same response.
			if ("你没有可学的课程！(计划过期或者已学完)".equals(listEntity.getMessage())) {
				switch (state) {
				case 0:
					listView.setPositionView(1);
					break;
				case 1:
					listView.setPositionView(0);
					break;

				default:
					break;
				}
				Util.alterListViewState(state, 0, listView.getAutoListView());
			} else {
				updateCourses(state, listEntity);
			}
			getCategorysInfo(listEntity);
			// Completes whichever gesture started the request: load-more for state 1,
			// pull-to-refresh for state 0.
			if (state == 1) {
				listView.onLoadComplete();
			} else if (state == 0) {
				listView.onRefreshComplete();
			}
		} else if (listEntity.getStatus() == 0) {
			if ("你没有可学的课程！(计划过期或者已学完)".equals(listEntity.getMessage())) {
				switch (state) {
				case 0:
					listView.setPositionView(1);
					break;
				case 1:
					listView.setPositionView(0);
					break;

				default:
					break;
				}
				Util.alterListViewState(state, 0, listView.getAutoListView());
			} else {
				updateCourses(state, listEntity);
			}
			getCategorysInfo(listEntity);
			if (state == 1) {
				listView.onLoadComplete();
			} else if (state == 0) {
				listView.onRefreshComplete();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTaskRoot()) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClass(getApplicationContext(), MainActivity.class);
				intent.putExtra("root", true);
				startActivity(intent);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both lists must parse to non-null before either popup is rebuilt; an empty list leaves its
	 * previous entries in place.
	 */
	private void getCategorysInfo(CourseListEntity listEntity) {
		List<CourseCategoryEntity> categorys = CommUtil.getListFromJson(listEntity.getCategory(), CourseCategoryEntity.class);
		List<CoursePlanEntity> plans = CommUtil.getListFromJson(listEntity.getPlanlist(), CoursePlanEntity.class);
		if ((categorys != null) && (plans != null)) {
			if ((categorys != null) && (categorys.size() > 0)) {
				categorsTypes.clear();
				categorsTypes.addAll(categorys);
				categoryItems.clear();
				List<PopupItemEntity> test = getCategorys(categorys);
				PopupItemEntity itemEntity = new PopupItemEntity();
				// Each popup gets an "all" entry with id 0 at the top, selected only when the
				// matching filter id is 0; with categoryId still -1 neither it nor any category is
				// marked.
				itemEntity.setCon(getResources().getString(R.string.allCourse));
				itemEntity.setId(0);
				if (categoryId == 0) {
					itemEntity.setSelected(true);
				} else {
					itemEntity.setSelected(false);
				}
				test.add(0, itemEntity);
				if (test != null) {
					categoryItems.addAll(test);
				}
			}
			if ((plans != null) && (plans.size() > 0)) {
				planTypes.clear();
				planTypes.addAll(plans);
				planItems.clear();
				List<PopupItemEntity> pl = getPlans(plans);
				PopupItemEntity itemEntity = new PopupItemEntity();
				itemEntity.setCon(getResources().getString(R.string.allCourse));
				itemEntity.setId(0);
				if (planId == 0) {
					itemEntity.setSelected(true);
				} else {
					itemEntity.setSelected(false);
				}
				pl.add(0, itemEntity);
				if (pl != null) {
					planItems.addAll(pl);
				}
			}
		}
	}

	/**
	 * On state 0 with courses the list is replaced and isNew set; on state 1 they are appended; an
	 * empty parsed list leaves items unchanged and passes count 0 to Util.alterListViewState.
	 */
	private void updateCourses(int state, CourseListEntity listEntity) {
		String coursesJson = listEntity.getList();
		if ((coursesJson != null) && (!"".equals(coursesJson))) {
			List<CourseEntity_New> courses = CommUtil.getListFromJson(coursesJson, CourseEntity_New.class);
			if (courses != null) {
				if (courses.size() > 0) {
					if (state == 0) {
						items.clear();
						listView.onRefreshComplete();
						isNew = true;
					} else {
						listView.onLoadComplete();
						isNew = false;
					}
					items.addAll(courses);
					adapter.notifyDataSetChanged();
				}
				listView.setPositionView(0);
				// The count of courses in this response, e.g. 20 for a full page or 7 for a short
				// one, is passed on to adjust the list state.
				Util.alterListViewState(state, courses.size(), listView.getAutoListView());
			} else {
				// A list that fails to parse shows view 2 and reports -1, the same as a network
				// failure.
				listView.setPositionView(2);
				Util.alterListViewState(state, -1, listView.getAutoListView());
			}
		} else {
			// Missing or empty course JSON is handled like a null response: empty view on refresh,
			// existing rows kept on load-more.
			switch (state) {
			case 0:

				listView.setPositionView(1);
				break;
			case 1:
				listView.setPositionView(0);
				break;

			default:
				break;
			}
			Util.alterListViewState(state, -1, listView.getAutoListView());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_relativelayout:
			if (isTaskRoot()) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClass(getApplicationContext(), MainActivity.class);
				intent.putExtra("root", true);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.layout1_courselist:
			if (isNeixun) {
				ctype = 1;
				initDataOnLine(0, Util.getstrPrefarence(this, "Uid", ""), Util.getstrPrefarence(this, "jid", ""), 1 + "", 20 + "", type + "", ctype + "", 0
						+ "", 0 + "", true, false);
			} else {
				// inflateListView sets flag from the entry count before addView reads it on the
				// next line.
				View learnView = inflateListView(1, planItems);
				customPopup.addView(learnView, flag);
				customPopup.showAsDropDown(navigate, 2, 0);
			}
			changeView(R.id.scroll_plan);
			currentType = R.id.scroll_plan;
			break;
		case R.id.layout2_courselist:
			if (isNeixun) {
				ctype = 2;
				initDataOnLine(0, Util.getstrPrefarence(this, "Uid", ""), Util.getstrPrefarence(this, "jid", ""), 1 + "", 20 + "", type + "", ctype + "", 0
						+ "", 0 + "", true, false);
			} else {
				View categoryView = inflateListView(2, categoryItems);
				customPopup.addView(categoryView, flag);
				customPopup.showAsDropDown(navigate, 2, 0);
			}
			changeView(R.id.scroll_category);
			currentType = R.id.scroll_category;
			break;
		case R.id.layout3_courselist:
			if (isNeixun) {
				ctype = 3;
				initDataOnLine(0, Util.getstrPrefarence(this, "Uid", ""), Util.getstrPrefarence(this, "jid", ""), 1 + "", 20 + "", type + "", ctype + "", 0
						+ "", 0 + "", true, false);
			} else {
				View myCourseView = inflateListView(3, myCourseItems);
				// The my-course list holds two entries, so false is passed directly.
				customPopup.addView(myCourseView, false);
				customPopup.showAsDropDown(navigate, 2, 0);
			}
			changeView(R.id.scroll_mycourse);
			currentType = R.id.scroll_mycourse;
			break;
		case R.id.note_leftmenu:
			Util.intent(CourseListActivity.this, NoteActivity.class);
			break;
		case R.id.wenda_leftmenu:
			Util.intent(CourseListActivity.this, MyWendaActivity.class);
			break;
		case R.id.comment_leftmenu:
			Util.intent(CourseListActivity.this, CommentActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * Handles a tap in any popup list; tag 1, 2 or 3 picks which filter field and entry list are
	 * updated.
	 */
	class itemClickListener implements AdapterView.OnItemClickListener {

		/*
		 * tag: 1学习计划 2课程分类 3我的课程
		 */
		private int tag;
		private List<PopupItemEntity> strs;

		public itemClickListener(Context context, int tag, List<PopupItemEntity> strs) {
			this.tag = tag;
			this.strs = strs;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			switch (tag) {
			case 1:
				currentType = R.id.scroll_plan;
				// Position 0 is the "all" entry, whose id 0 becomes the plan filter.
				planId = planItems.get(position).getId();
				listView.setResultSize(-1);
				customPopup.dismiss(true);
				listView.startAnimation();

				// Shows the cached first page for the new filter at once, with -1 ids mapped to 0
				// as in initDataOnLine, before the network refresh replaces it.
				getCache("getAllCourses" + Util.getstrPrefarence(CourseListActivity.this, "jid", "") + "_"
						+ Util.getstrPrefarence(CourseListActivity.this, "Uid", "") + "_" + type + "_" + ctype + "_" + 1 + "_"
						+ (categoryId == -1 ? 0 : categoryId) + "_" + (planId == -1 ? 0 : planId));

				refreshData(false, true, false);
				// getPopupItemEntity changes the same object, so removing and re-adding at index i
				// keeps order while marking only the tapped entry selected.
				for (int i = 0; i < planItems.size(); i++) {
					PopupItemEntity centity = planItems.get(i);
					if (i != position) {
						planItems.remove(i);
						planItems.add(i, getPopupItemEntity(centity, false));
					} else {
						planItems.remove(i);
						planItems.add(i, getPopupItemEntity(centity, true));
					}
				}
				break;
			case 2:
				currentType = R.id.scroll_category;
				categoryId = categoryItems.get(position).getId();
				customPopup.dismiss(true);
				listView.setResultSize(-1);
				listView.startAnimation();
				getCache("getAllCourses" + Util.getstrPrefarence(CourseListActivity.this, "jid", "") + "_"
						+ Util.getstrPrefarence(CourseListActivity.this, "Uid", "") + "_" + type + "_" + ctype + "_" + 1 + "_"
						+ (categoryId == -1 ? 0 : categoryId) + "_" + (planId == -1 ? 0 : planId));
				refreshData(false, true, false);

				for (int i = 0; i < categoryItems.size(); i++) {
					PopupItemEntity centity = categoryItems.get(i);
					if (i != position) {
						categoryItems.remove(i);
						categoryItems.add(i, getPopupItemEntity(centity, false));
					} else {
						categoryItems.remove(i);
						categoryItems.add(i, getPopupItemEntity(centity, true));
					}
				}
				break;
			case 3:
				currentType = R.id.scroll_mycourse;
				// Position 0 selects type 0 and position 1 type 1, the order of myCourseItems
				// built in initData.
				if (position == 0) {
					type = 0;
				} else if (position == 1) {
					type = 1;
				}
				customPopup.dismiss(true);
				listView.setResultSize(-1);
				listView.startAnimation();

				getCache("getAllCourses" + Util.getstrPrefarence(CourseListActivity.this, "jid", "") + "_"
						+ Util.getstrPrefarence(CourseListActivity.this, "Uid", "") + "_" + type + "_" + ctype + "_" + 1 + "_"
						+ (categoryId == -1 ? 0 : categoryId) + "_" + (planId == -1 ? 0 : planId));

				refreshData(false, true, false);
				for (int i = 0; i < myCourseItems.size(); i++) {
					PopupItemEntity centity = myCourseItems.get(i);
					if (i != position) {
						myCourseItems.remove(i);
						myCourseItems.add(i, getPopupItemEntity(centity, false));
					} else {
						myCourseItems.remove(i);
						myCourseItems.add(i, getPopupItemEntity(centity, true));
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * A new list view and adapter are made on each call; the indent is layoutPlans' left edge plus
	 * 3, e.g. a left of 0 gives 3.
	 */
	private View inflateListView(int tag, List<PopupItemEntity> strs) {
		customPopupAdapter = null;
		int leftWidth = layoutPlans.getLeft() + 3;
		View listview = View.inflate(CourseListActivity.this, R.layout.listview_item, null);
		ListView itemListView = (ListView) listview.findViewById(R.id.listView_item);
		itemListView.setDivider(null);
		itemListView.setOnItemClickListener(new itemClickListener(CourseListActivity.this, tag, strs));
		if (customPopupAdapter == null) {
			customPopupAdapter = new CustomPopupAdapter(this, strs);
		}
		customPopupAdapter.setLeftWidth(leftWidth);
		itemListView.setAdapter(customPopupAdapter);
		// Seven entries (six categories plus "all") set flag true; five or fewer set it false.
		if (strs.size() > 5) {
			flag = true;
		} else {
			flag = false;
		}
		return listview;
	}

	/**
	 * Returns null for a null or empty input; getCategorysInfo only calls it with a non-empty
	 * list, so its result there is non-null.
	 */
	private List<PopupItemEntity> getCategorys(List<CourseCategoryEntity> list) {
		List<PopupItemEntity> result = null;
		if ((list != null) && (list.size() > 0)) {
			result = new ArrayList<PopupItemEntity>();
			for (CourseCategoryEntity obj : list) {
				// The entry whose id equals categoryId is marked selected so the popup reopens
				// showing the current filter.
				if (categoryId == obj.getId()) {
					result.add(getEntity(obj.getLessoncategory(), true, obj.getId()));
				} else {
					result.add(getEntity(obj.getLessoncategory(), false, obj.getId()));
				}
			}
		}
		return result;
	}

	private List<PopupItemEntity> getPlans(List<CoursePlanEntity> list) {
		List<PopupItemEntity> result = null;
		if ((list != null) && (list.size() > 0)) {
			result = new ArrayList<PopupItemEntity>();
			for (CoursePlanEntity obj : list) {
				// Same selection rule as getCategorys, using planId and plan titles.
				if (planId == obj.getId()) {
					result.add(getEntity(obj.getTitle(), true, obj.getId()));
				} else {
					result.add(getEntity(obj.getTitle(), false, obj.getId()));
				}
			}
		}
		return result;
	}

	/**
	 * On error the exception's toast is shown and, with no network, a hint is shown in the menu;
	 * otherwise the result goes to showUserInfo.
	 */
	private void GetuserInfo(String uid, String jid) {
		AsyncTaskUserInfo asyncTaskUserInfo = new AsyncTaskUserInfo(this, false, true);
		asyncTaskUserInfo.setCallback(new AsyncTaskInterface() {

			@Override
			public void callback(boolean status, Object obj, AppException e) {

				if (e != null) {
					e.makeToast(getApplicationContext());
					if (appContext.getNetworkType() == 0) {
						progressNotice.setText("请检查网络");
						progressNotice.setVisibility(View.VISIBLE);
					}
				} else {
					showUserInfo((UserInfoEntity) obj);
				}
			}
		});
		asyncTaskUserInfo.execute();
	}

	/**
	 * A null label becomes an empty string so the popup adapter has text to show.
	 */
	private PopupItemEntity getEntity(String con, boolean selected, int id) {
		PopupItemEntity entity = new PopupItemEntity();
		con = con == null ? "" : con;
		entity.setId(id);
		entity.setCon(con);
		entity.setSelected(selected);
		return entity;
	}

	/**
	 * Job details come as JSON in the timlist field; if they fail to parse the progress layout is
	 * hidden, otherwise loadbgImage hides it once the photo is set.
	 */
	private void showUserInfo(UserInfoEntity infoEntity) {
		if (infoEntity == null) {
			if (appContext.getNetworkType() == 0) {
				progressNotice.setText("请检查网络");
				progressNotice.setVisibility(View.VISIBLE);

			}
		} else {
			String jobEntityJson = infoEntity.getTimlist();
			UserJobEntity jobEntity = FastJsonTool.getObject(jobEntityJson, UserJobEntity.class);
			if (jobEntity == null) {
				layoutProgress.setVisibility(View.GONE);
			} else {
				loadbgImage(jobEntity.getPic(), userPhoto, Url.userInfo);
				userName.setText(jobEntity.getUname());
				station.setText(Util.getSubString(jobEntity.getReason(), jobEntity.getUname()));
				job.setText(Util.getSubString(jobEntity.getVftitle(), jobEntity.getUname()));
				Util.createLineChart(jobEntity, chartView, relativeLayout);
			}
		}
	}

	/**
	 * Downloads the photo off the main thread; on failure or a null bitmap the bundled default
	 * image is used, and in each case the image is rounded and the progress layout hidden.
	 */
	private void loadbgImage(final String name, final ImageView imageView, final String url) {

		new AsyncTask<ImageView, Void, Message>() {

			@Override
			protected Message doInBackground(ImageView... params) {

				Message msg = new Message();
				Bitmap bitmap;
				try {
					bitmap = appContext.downLoadImage(appContext, name, url, true, true, baseHandler);
					msg.what = 0;
					msg.obj = bitmap;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				switch (result.what) {
				case -1:
					// The failure path decodes the default resource directly, while the
					// null-bitmap path converts its drawable; both end up rounded.
					Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.default_userimg);
					imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap2));
					layoutProgress.setVisibility(View.GONE);
					if (result.obj instanceof AppException) {
						((AppException) result.obj).makeToast(getApplicationContext());
					}
					break;
				case 0:
					Bitmap bitmap = (Bitmap) result.obj;
					if (bitmap == null) {
						imageView.setImageBitmap(ImageUtils.toRoundBitmap(UtilBitmap.drawableToBitmap(getResources().getDrawable(R.drawable.default_userimg))));
					} else {
						imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap));
					}
					layoutProgress.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
		}.execute(imageView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.release();
		chartView = null;
		listView = null;
		if ((asyncTask != null) && (!asyncTask.isCancelled())) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		if ((openFreecourse != null) && (!openFreecourse.isCancelled())) {
			openFreecourse.cancel(true);
			openFreecourse = null;
		}
		if (planItems != null) {
			planItems.clear();
			planItems = null;
		}
		if (planTypes != null) {
			planTypes.clear();
			planTypes = null;
		}
		if (categoryItems != null) {
			categoryItems.clear();
			categoryItems = null;
		}
		if (categorsTypes != null) {
			categorsTypes.clear();
			categorsTypes = null;
		}
		if (myCourseItems != null) {
			myCourseItems.clear();
			myCourseItems = null;
		}

	}

	/**
	 * Mutates and returns the same instance rather than a copy.
	 */
	private PopupItemEntity getPopupItemEntity(PopupItemEntity itemEntity, boolean flag) {
		itemEntity.setSelected(flag);
		return itemEntity;
	}

	/**
	 * Hides the other two indicators and shows the chosen one only while the popup is showing.
	 */
	private void changeView(int id) {
		switch (id) {
		case R.id.scroll_plan:
			scrollCategory.setVisibility(View.INVISIBLE);
			scrollMycourse.setVisibility(View.INVISIBLE);
			if (customPopup.isShow()) {
				scrollPlan.setVisibility(View.VISIBLE);
			} else {
				scrollPlan.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.scroll_category:
			scrollPlan.setVisibility(View.INVISIBLE);
			scrollMycourse.setVisibility(View.INVISIBLE);
			if (customPopup.isShow()) {
				scrollCategory.setVisibility(View.VISIBLE);
			} else {
				scrollCategory.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.scroll_mycourse:
			scrollPlan.setVisibility(View.INVISIBLE);
			scrollCategory.setVisibility(View.INVISIBLE);
			if (customPopup.isShow()) {
				scrollMycourse.setVisibility(View.VISIBLE);
			} else {
				scrollMycourse.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10000 with result code 0 refreshes user info, and only when the left
		// menu is open.
		if (requestCode == 10000) {
			if (resultCode == 0) {
				if (menu.isMenuShowing()) {
					GetuserInfo(Util.getstrPrefarence(this, "Uid", ""), Util.getstrPrefarence(this, "jid", ""));
				}
			}
		}
	}

	/**
	 * A missing cache entry leaves the list and popups as they are; a hit with courses replaces
	 * items, shows the list, starts its auto-refresh and scrolls to the top, and the popups are
	 * rebuilt from the same cached response.
	 */
	private void getCache(String cacheKey) {
		if (appContext == null) {
			appContext = (AppContext) getApplicationContext();
		}
		String result = (String) appContext.cache.readObject(cacheKey, 604800000);
		if (result != null) {
			CourseListEntity listEntity = FastJsonTool.getObject(result, CourseListEntity.class);
			String coursesJson = listEntity.getList();
			if ((coursesJson != null) && (!"".equals(coursesJson))) {
				List<CourseEntity_New> courses = CommUtil.getListFromJson(coursesJson, CourseEntity_New.class);
				if ((courses != null) && (courses.size() > 0)) {
					items.clear();
					items.addAll(courses);
					Log.e("TAG", "------>3");
					adapter.notifyDataSetChanged();
					listView.setPositionView(0);
					listView.getAutoListView().autoRefresh();
					listView.getAutoListView().setSelection(0);
				}
			}
			getCategorysInfo(listEntity);
		}
	}
}

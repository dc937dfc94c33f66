/*
 * Exercises the course list and the screens reached from the home screen and from course pages:
 * project switching, the filter tabs, the left menu, field practices, resources, and the
 * interactive, MOOC, text, video and picture screens. Navigation goes as a user's would: a view is
 * tapped, the intent Robolectric recorded is read, and open() asserts its target before building
 * that activity, so each hop is checked. Several helpers (open, courseList, switchProject,
 * fromLeftMenu, pick, fieldPractice) are static and package-visible for other test classes. Tests
 * edit the stub server's live JSON arrays to set up cases and read them afterwards for what the
 * app sent, such as study logs, learnt marks and study time. Background loads are awaited with
 * waitFor polling.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import com.baidu.cyberplayer.sdk.BVideoView;
import com.elberio.cfeduplatform.Activity.Loadimg;
import com.elberio.cfeduplatform.Activity.Showpic;
import com.elberio.cfeduplatform.video.VideoPlayingNewActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import android.graphics.Color;
import android.webkit.WebView;
import com.elberio.cfeduplatform.Activity.FieldPracticeCourseListActivity;
import com.elberio.cfeduplatform.Activity.MoocZiLiaoDetailActivity;
import com.elberio.cfeduplatform.Activity.ResourcesActivity;
import com.elberio.cfeduplatform.Activity.WenbenDetailActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.operate.FreeCourseOperateActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseChooseStudentActivity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.view.OperatorView;
import java.net.URLDecoder;
import com.elberio.cfeduplatform.entity.Jiaarr;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.Activity.Chagejid;
import com.elberio.cfeduplatform.Activity.CommentActivity;
import com.elberio.cfeduplatform.Activity.Frist_Interface;
import com.elberio.cfeduplatform.Activity.HuDongCourseActivity;
import com.elberio.cfeduplatform.Activity.MyWendaActivity;
import com.elberio.cfeduplatform.Activity.NoteActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseRichTextActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.Interface.jsObject;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The course list with its left menu, and the course screens it and the course pages open. */
public class CoursesTest extends AppTest {
	/**
	 * Used to read the popup windows the app shows and as the parent of the cache directory for
	 * the local picture.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedIn() {
		// Runs before each test; tests that need another user log in again over it.
		logIn("student@example.com", "123456");
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// A missing started activity gives a null intent and fails here, and so does an intent
		// that targets another screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() drives the activity to resumed and visible, so whatever load it starts on
		// creation has begun when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static AutoListView courses(Activity screen) {
		// The course list is the AutoListView inside the SuperListView wrapper.
		return ((SuperListView) screen.findViewById(R.id.superlistview)).getAutoListView();
	}

	/** The course names the list shows, one a line. */
	private static String courseNames(Activity screen) {
		ListView list = courses(screen);
		StringBuilder out = new StringBuilder();
		// The header and footer make the adapter a HeaderViewListAdapter; the wrapped adapter
		// holds only the course rows, so index i is the i-th course.
		android.widget.ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			out.append(((TextView) rows.getView(i, null, list).findViewById(R.id.name_courseitem)).getText()).append('\n');
		}
		return out.toString();
	}

	static CourseListActivity courseList() {
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class).setup().get();
		home.findViewById(R.id.first_courses).performClick();
		return open(CourseListActivity.class, shadowOf(home).getNextStartedActivity());
	}

	/** Switches to the project of that name on the home screen, as a user does. */
	static void switchProject(String name) {
		// Starts from a fresh home screen each call; the chosen project persists for the screens
		// built after it.
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class).setup().get();
		home.findViewById(R.id.first_changejid).performClick();
		ListView projects = (ListView) open(Chagejid.class, shadowOf(home).getNextStartedActivity()).findViewById(R.id.list_listView1);
		for (int i = 0; i < projects.getAdapter().getCount(); i++) {
			// Every row whose name matches is tapped; a name matching none taps nothing and leaves
			// the current project in place.
			if (name.equals(((Jiaarr) projects.getAdapter().getItem(i)).getName())) {
				// The tap goes to the row's own layout, which carries the click listener, not to
				// the list item.
				projects.getAdapter().getView(i, null, projects).findViewById(R.id.RelativeLayout1).performClick();
			}
		}
	}

	/** The course list's left menu opened, and its item (my notes, Q&A or comments) tapped. */
	static <T extends Activity> T fromLeftMenu(int item, Class<T> type) {
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class).setup().get();
		home.findViewById(R.id.first_courses).performClick();
		CourseListActivity screen = open(CourseListActivity.class, shadowOf(home).getNextStartedActivity());
		((SlidingMenu) screen.findViewById(R.id.slidingmenu_courselist)).showMenu();
		screen.findViewById(item).performClick();
		return open(type, shadowOf(screen).getNextStartedActivity());
	}

	/** Project 25's required courses, as the list shows them. */
	private static final String REQUIRED = "Java 程序设计入门\nAndroid 开发入门\n摄影基础\n数据结构\n";

	private static Intent clickCourse(CourseListActivity screen, int row) {
		ListView list = courses(screen);
		// Position row + 1 skips the list header, with the row index as the id; for row 0 that is
		// position 1.
		list.performItemClick(null, row + 1, row);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void projectTwentyFiveListsRequiredElectiveAndHistoryCoursesAndOpensThem() {
		CourseListActivity screen = courseList();
		// Project 25 is in effect here, so its required tab lists these four courses.
		waitFor(() -> REQUIRED.equals(courseNames(screen)));
		assertEquals("必修课程\n选修课程\n历史课程\n",
				texts(screen.findViewById(R.id.linear_courses_list)));
		View row = ((HeaderViewListAdapter) courses(screen).getAdapter()).getWrappedAdapter().getView(0, null, courses(screen));
		// A row shows the name, score, progress and then two numbers, one value per line.
		assertEquals("Java 程序设计入门\n评分：5\n进度：40%\n8\n120\n", texts(row));

		Intent hudong = clickCourse(screen, 0);
		assertEquals(HuDongCourseActivity.class.getName(), hudong.getComponent().getClassName());
		// A required course opens the interactive screen carrying course 12 as its firstData
		// extra.
		assertEquals(12, ((CourseEntity_New) hudong.getSerializableExtra("firstData")).getCourseid());

		screen.findViewById(R.id.layout2_courselist).performClick();
		waitFor(() -> "办公软件基础\n".equals(courseNames(screen)));
		Intent free = clickCourse(screen, 0);
		assertEquals(FreeCourseActivity.class.getName(), free.getComponent().getClassName());
		Bundle bundle = free.getBundleExtra("bundle");
		// An elective opens the free course screen with type 2108 in its bundle; a history course,
		// below, carries 2103.
		assertEquals(2108, bundle.getInt("type"));
		assertEquals("办公软件基础", bundle.getString("courseName"));
		assertEquals(15, ((CourseEntity_New) bundle.getSerializable("entity")).getCourseid());

		screen.findViewById(R.id.layout3_courselist).performClick();
		waitFor(() -> "安全生产规范\n".equals(courseNames(screen)));
		assertEquals(2103, clickCourse(screen, 0).getBundleExtra("bundle").getInt("type"));
	}

	/** Clicks the popup row of the filter tab, as a user picks a plan, category or my/history. */
	static void pick(CourseListActivity screen, int tab, int row) {
		screen.findViewById(tab).performClick();
		// The tab's choices are in a popup window; the latest one the application showed is the
		// one just opened.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView items = (ListView) content.findViewById(R.id.listView_item);
		// populateItems lays out the popup's rows so that getChildAt(row) returns a view; without
		// it the list has no children.
		shadowOf(items).populateItems();
		items.performItemClick(items.getChildAt(row), row, row);
	}

	@Test
	public void otherProjectsFilterByCategoryPlanAndHistory() {
		// This project labels its tabs plan, category and my courses, and filters by them instead.
		switchProject("样例外语培训中心");
		CourseListActivity screen = courseList();
		waitFor(() -> "英语口语练习\n商务英语写作\n".equals(courseNames(screen)));
		assertEquals("学习计划\n课程分类\n我的课程\n", texts(screen.findViewById(R.id.linear_courses_list)));

		// Category row 2 narrows to one course, row 0 restores all, plan row 1 keeps one, and
		// history row 1 shows a course not in the others.
		pick(screen, R.id.layout2_courselist, 2);
		waitFor(() -> "商务英语写作\n".equals(courseNames(screen)));
		pick(screen, R.id.layout2_courselist, 0);
		waitFor(() -> "英语口语练习\n商务英语写作\n".equals(courseNames(screen)));
		pick(screen, R.id.layout1_courselist, 1);
		waitFor(() -> "英语口语练习\n".equals(courseNames(screen)));
		pick(screen, R.id.layout3_courselist, 1);
		waitFor(() -> "英语听力\n".equals(courseNames(screen)));
	}

	@Test
	public void aSwipeOpensTheLeftMenuWithTheUsersInfoAndStudyChart() {
		CourseListActivity screen = courseList();
		waitFor(() -> courseNames(screen).length() > 0);
		SlidingMenu menu = (SlidingMenu) screen.findViewById(R.id.slidingmenu_courselist);
		assertFalse(menu.isMenuShowing());
		long t = SystemClock.uptimeMillis();
		// A drag from x 20 to 260 over 40 milliseconds, starting near the left edge, is the
		// gesture the sliding menu opens on.
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 305, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 260, 310, 0));
		assertTrue(menu.isMenuShowing());
		// The menu's user info loads in the background; the progress bar going away marks it done.
		waitFor(() -> screen.findViewById(R.id.progressBar_menu).getVisibility() == View.GONE);
		assertEquals("张测试", ((TextView) screen.findViewById(R.id.name_leftMenu)).getText().toString());
		assertEquals("学员", ((TextView) screen.findViewById(R.id.gangwei_leftMenu)).getText().toString());
		assertEquals("软件开发岗", ((TextView) screen.findViewById(R.id.position_leftMenu)).getText().toString());
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.bottom_courselist_leftmenu)).getChildCount());
		assertEquals(5, ((com.elberio.cfeduplatform.view.ChartView) screen.findViewById(R.id.myView)).Data.length); // the days of his study logs

		screen.findViewById(R.id.note_leftmenu).performClick();
		// getNextStartedActivity consumes the recorded intent, so each check reads only the one
		// started by the tap before it.
		assertEquals(NoteActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.wenda_leftmenu).performClick();
		assertEquals(MyWendaActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.comment_leftmenu).performClick();
		assertEquals(CommentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLeftMenuShowsTheInfoOfEveryLearnerOfTheProject() {
		// A second account logs in over the one from @Before.
		logIn("13800000001", "654321");
		switchProject("样例外语培训中心");
		CourseListActivity screen = courseList();
		((SlidingMenu) screen.findViewById(R.id.slidingmenu_courselist)).showMenu();
		waitFor(() -> screen.findViewById(R.id.progressBar_menu).getVisibility() == View.GONE);
		assertEquals("李样例/学员", ((TextView) screen.findViewById(R.id.name_leftMenu)).getText() + "/"
				+ ((TextView) screen.findViewById(R.id.gangwei_leftMenu)).getText());
	}

	@Test
	public void aSecondVisitShowsTheCachedCoursesAndRefreshesThem() {
		CourseListActivity first = courseList();
		waitFor(() -> REQUIRED.equals(courseNames(first)));
		// The server data changes after the first visit, so the second visit passes only if it
		// fetches again rather than stopping at the cached list.
		StubServer.data().getJSONArray("courses").getJSONObject(0).put("coursename", "Java 程序设计进阶");
		CourseListActivity again = courseList();
		// replace changes only the first course's name, leaving the other three lines of REQUIRED.
		waitFor(() -> REQUIRED.replace("入门\nAndroid", "进阶\nAndroid").equals(courseNames(again)));
	}

	@Test
	public void aUserWithoutHistorySeesTheEmptyNotice() {
		logIn("13800000001", "654321");
		switchProject("样例外语培训中心"); // the project kept from the last login is his too
		CourseListActivity screen = courseList();
		waitFor(() -> "英语口语练习\n".equals(courseNames(screen)));
		// History row 1 of the my-courses tab; this user has no history there.
		pick(screen, R.id.layout3_courselist, 1);
		SuperListView list = (SuperListView) screen.findViewById(R.id.superlistview);
		// SuperListView's children are checked by index: the notice at 1 visible, 3 hidden and,
		// below, 2 invisible. Reordering its children breaks this test.
		waitFor(() -> list.getChildAt(1).getVisibility() == View.VISIBLE && list.getChildAt(3).getVisibility() != View.VISIBLE);
		assertEquals(View.INVISIBLE, list.getChildAt(2).getVisibility());
	}

	private static String loadedUrl(Activity screen, int webView) {
		// Null until the screen has called loadUrl on that WebView.
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void anInteractiveCourseFromTheListLoadsItsFirstChapter() {
		CourseListActivity list = courseList();
		waitFor(() -> REQUIRED.equals(courseNames(list)));
		HuDongCourseActivity course = open(HuDongCourseActivity.class, clickCourse(list, 0));
		waitFor(() -> loadedUrl(course, R.id.webView_hudongcourse) != null);
		// The chapter page is WEBVIEWIP followed by the project, course and chapter ids, here 3,
		// 12 and 45.
		assertEquals(Url.WEBVIEWIP + "pid=3&cid=12&chapterid=45", loadedUrl(course, R.id.webView_hudongcourse));
	}

	/** The MOOC course 数据结构 (70) from the course list, and its lesson of that title tapped: the screen it starts. */
	private static Intent lesson(String title) {
		FreeCourseActivity course = FreeCourseTest.openFromCourseList("数据结构");
		ExpandableListView catalogue = (ExpandableListView) course.findViewById(R.id.floatingGroupExpandableListView);
		// Both lesson groups must be loaded before they can be searched.
		waitFor(() -> catalogue.getExpandableListAdapter().getGroupCount() == 2);
		ExpandableListAdapter lessons = catalogue.getExpandableListAdapter();
		for (int g = 0; g < lessons.getGroupCount(); g++) {
			for (int c = 0; c < lessons.getChildrenCount(g); c++) {
				// The title is matched between line breaks, so it does not match inside a longer
				// line of a child row.
				if (texts(lessons.getChildView(g, c, false, null, catalogue)).contains("\n" + title + "\n")) {
					// performItemClick needs a flat position; the packed group and child index is
					// converted to one.
					catalogue.performItemClick(null, catalogue.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
				}
			}
		}
		// Null when no lesson matched, which then fails in open().
		return shadowOf(course).getNextStartedActivity();
	}

	private static JSONArray records(String key) {
		return StubServer.data().getJSONArray(key);
	}

	@Test
	public void aChapterFromACoursePageStartsAStudyLogAndHandsItsIdBack() {
		HuDongCourseActivity course = open(HuDongCourseActivity.class, lesson("遍历演示"));
		assertEquals(Url.WEBVIEWIP + "pid=8&cid=70&chapterid=70214", loadedUrl(course, R.id.webView_hudongcourse));
		// The seed has 5 study logs; opening the chapter adds the sixth, and the screen keeps its
		// id.
		waitFor(() -> records("study_logs").size() == 6 && course.getStudyLogId() != null);
		assertEquals("1001/25/70214/8/70", log(records("study_logs").getJSONObject(5), "uid", "jid", "chapterid", "pid", "cid"));
		// Going back returns result 2006 with the new log's id, "6", as TIME_LOG_ID.
		course.onBackPressed();
		assertEquals(2006, shadowOf(course).getResultCode());
		assertEquals("6", shadowOf(course).getResultIntent().getStringExtra("TIME_LOG_ID"));
	}

	private static String log(JSONObject row, String... keys) {
		StringBuilder out = new StringBuilder();
		for (String k : keys) {
			// Values are joined with "/", so keys uid and jid give, for example, "1001/25".
			out.append(out.length() == 0 ? "" : "/").append(row.getString(k));
		}
		return out.toString();
	}

	/** The hub's 现场实践 list, its first page (20 practices) shown. */
	private static FieldPracticeCourseListActivity practiceList() {
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class).setup().get();
		home.findViewById(R.id.first_fieldpractice).performClick();
		FieldPracticeCourseListActivity screen = open(FieldPracticeCourseListActivity.class, shadowOf(home).getNextStartedActivity());
		// The first page is 20 rows; the server holds more.
		waitFor(() -> rows((AutoListView) screen.findViewById(R.id.freecourse_listView)) == 20);
		return screen;
	}

	private static int rows(AutoListView list) {
		// Counts course rows only, without the header and footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String rowText(AutoListView list, int row) {
		return texts(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list));
	}

	@Test
	public void fieldPracticeCoursesPageOnAndARefreshStartsOver() {
		FieldPracticeCourseListActivity screen = practiceList();
		AutoListView list = (AutoListView) screen.findViewById(R.id.freecourse_listView);
		assertEquals("车间安全巡检\n按巡检表逐项检查\n", rowText(list, 0));
		// onLoad asks for the next page directly: 20 rows become 22, the last being 应急预案.
		screen.onLoad();
		waitFor(() -> rows(list) == 22);
		assertEquals("应急预案\n", rowText(list, 21));

		records("field_practices").getJSONObject(0).put("coursename", "车间安全巡检（新）");
		// onRefresh starts over from page one: the count returns to 20 and the first row shows the
		// edited name.
		screen.onRefresh();
		waitFor(() -> rows(list) == 20 && rowText(list, 0).startsWith("车间安全巡检（新）"));
		// Position 2 is the second practice, after the header.
		list.performItemClick(null, 2, 1);
		Intent operate = shadowOf(screen).getNextStartedActivity();
		assertEquals(FreeCourseOperateActivity.class.getName(), operate.getComponent().getClassName());
		assertEquals("设备点检", ((FreeCourseEntity) operate.getSerializableExtra("thirdData")).getCdetailtitle());
	}

	/** The training that the first row of the hub's 现场实践 list opens. */
	static FreeCourseOperateActivity fieldPractice() {
		FieldPracticeCourseListActivity practices = practiceList();
		((AutoListView) practices.findViewById(R.id.freecourse_listView)).performItemClick(null, 1, 0);
		return open(FreeCourseOperateActivity.class, shadowOf(practices).getNextStartedActivity());
	}

	/** A field practice's row opens its training: its introduction, its items graded, its groups' students scored. */
	@Test
	public void aFieldPracticeRowOpensItsTrainingAndItsStudentsAreScored() throws Exception {
		FreeCourseOperateActivity screen = fieldPractice();
		assertEquals("车间安全巡检\n", texts(screen.findViewById(R.id.hand_textView1_text)));
		// The body WebView is added once the practice details load, so findViewById returns null
		// until then.
		waitFor(() -> screen.findViewById(R.id.freecourseoperate_body) != null);
		// The page is loaded as URL-encoded data, so it is decoded before searching for the text.
		assertTrue(URLDecoder.decode(shadowOf((WebView) screen.findViewById(R.id.freecourseoperate_body))
				.getLastLoadDataWithBaseURL().data, "utf-8").contains("按巡检表逐项检查"));

		OperatorView mine = GradesTest.tab(screen, R.id.freecourse_bottommy_gradelayout);
		// Each bottom tab's rows are read from the OperatorView by child index: item name, then
		// its scores.
		assertEquals("劳保用品穿戴\n0.0\n0.0/0.0/0.0\n", texts(mine.getChildAt(2)));
		OperatorView self = GradesTest.tab(screen, R.id.freecourse_bottom_myscorelayout);
		assertEquals("隐患上报\n10.0\n10.0\n", texts(self.getChildAt(5)));
		GradesTest.tab(screen, R.id.freecourse_bottom_teamscorelayout);
		screen.findViewById(R.id.select_stude).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		// The choose-students request carries the practice's chapterid 1 and pid 1091.
		assertEquals("1/1091", request.getStringExtra("chapterid") + "/" + request.getStringExtra("pid"));
		FreeCourseChooseStudentActivity choose = open(FreeCourseChooseStudentActivity.class, request);
		ListView students = GradesTest.list(choose, R.id.freecourse_choosestudent_listView, 5);
		choose.findViewById(R.id.freecourse_choosestudent_allgroup).performClick();
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popwindow_listView)).performItemClick(null, 1, 1);
		waitFor(() -> students.getChildCount() == 3);
		assertEquals("张测试 巡检一组 0, 王小明 巡检一组 0, Zoe 巡检一组 0", GradesTest.rows(students));
		students.getChildAt(0).findViewById(R.id.item_choosestudent_checkBox).performClick();
		choose.findViewById(R.id.hand_textView1_action).performClick();
		// Robolectric does not deliver activity results, so the chooser's result is passed to the
		// training screen by hand.
		shadowOf(screen).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		screen.findViewById(R.id.action_commit).performClick();
		GradesTest.confirm();
		// The screen closes only once the commit has succeeded.
		waitFor(screen::isFinishing);
		assertEquals("数据提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("9102:1003>1001=10.0 9102:1006>1001=10.0 9104:1003>1001=10.0 9104:1006>1001=10.0 "
				+ "9105:1003>1001=10.0 9105:1006>1001=10.0", GradesTest.scores("2"));
	}

	@Test
	public void fieldPracticeOpensWhenItsListTaskRunsAtOnce() {
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class).setup().get();
		home.findViewById(R.id.first_fieldpractice).performClick();
		// the list's task runs as it starts, as a quick background thread may
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The executor is replaced before the screen is built, so its list task runs during setup;
		// the rows must still appear.
		FieldPracticeCourseListActivity screen = open(FieldPracticeCourseListActivity.class, shadowOf(home).getNextStartedActivity());
		AutoListView list = (AutoListView) screen.findViewById(R.id.freecourse_listView);
		waitFor(() -> rows(list) > 0);
	}

	@Test
	public void resourcesSwitchBetweenAllAndMine() {
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class).setup().get();
		home.findViewById(R.id.first_resources).performClick();
		ResourcesActivity screen = open(ResourcesActivity.class, shadowOf(home).getNextStartedActivity());
		TextView all = (TextView) screen.findViewById(R.id.activity_reources_allreources);
		TextView mine = (TextView) screen.findViewById(R.id.activity_reources_myeources);
		screen.findViewById(R.id.activity_myreourcesRelativeLayout).performClick();
		// The selected tab turns red and its scroll area shows while the other's hides.
		assertEquals(Color.RED, mine.getCurrentTextColor());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_reources_myreourcesnumscroll).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.activity_reources_allreourcesscroll).getVisibility());
		screen.findViewById(R.id.activity_allreourcesRelativeLayout).performClick();
		assertEquals(Color.RED, all.getCurrentTextColor());
		assertEquals(View.GONE, screen.findViewById(R.id.activity_reources_myreourcesnumscroll).getVisibility());
	}

	@Test
	public void aMoocMaterialLessonShowsItsPage() throws Exception {
		// The MOOC material is a page on the stub server's host, and its content is checked as
		// well as its address.
		MoocZiLiaoDetailActivity screen = open(MoocZiLiaoDetailActivity.class, lesson("树的课件"));
		assertEquals("树的课件", ((TextView) screen.findViewById(R.id.hand_textView1_text)).getText().toString());
		assertEquals("http://" + StubServer.host() + "/public/mooc/tree.html", loadedUrl(screen, R.id.webView_wenben));
		assertTrue(new String(served(loadedUrl(screen, R.id.webView_wenben)), "UTF-8").contains("树由结点和边组成"));
		screen.findViewById(R.id.comm_relativelayout).performClick();
		// The bottom button closes the screen with result 2011.
		assertEquals(2011, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aTextMaterialShowsItsDocumentAndIsMarkedLearnt() throws Exception {
		WenbenDetailActivity screen = open(WenbenDetailActivity.class, lesson("二叉树讲义")); // document 501
		// The page address and the study log both arrive asynchronously.
		waitFor(() -> loadedUrl(screen, R.id.webView_wenben) != null && screen.getStudyLogId() != null);
		assertEquals("http://" + StubServer.host() + "/public/doc/501.html", loadedUrl(screen, R.id.webView_wenben));
		assertTrue(new String(served(loadedUrl(screen, R.id.webView_wenben)), "UTF-8").contains("二叉树的每个结点至多有两棵子树"));
		assertEquals("二叉树讲义", ((TextView) screen.findViewById(R.id.hand_textView1_text)).getText().toString());
		// Marking it learnt records uid, project, course, pid and document id on the server's
		// learnt list.
		screen.findViewById(R.id.learnover_wenben).performClick();
		waitFor(screen::isFinishing);
		assertEquals("1001/25/70/8/70212", log(records("learnt").getJSONObject(0), "uid", "jid", "cid", "pid", "vid"));
		// The result is 2006 with the study log id, as for a chapter.
		assertEquals(2006, shadowOf(screen).getResultCode());
		assertEquals("6", shadowOf(screen).getResultIntent().getStringExtra("TIME_LOG_ID"));
	}

	@Test
	public void aDeletedDocumentClosesTheMaterial() {
		WenbenDetailActivity screen = open(WenbenDetailActivity.class, lesson("树的术语")); // document 502
		// Document 502 is missing on the server, so the screen closes with a toast and loads
		// nothing.
		waitFor(screen::isFinishing);
		assertEquals("文件已经被删除！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, loadedUrl(screen, R.id.webView_wenben));
	}

	/** The player as the video lesson 顺序表 of 数据结构 opens it, playing. */
	private VideoPlayingNewActivity video() {
		VideoPlayingNewActivity screen = open(VideoPlayingNewActivity.class, lesson("顺序表"));
		// The player view is added to its holder at runtime, as the first child.
		BVideoView player = (BVideoView) ((ViewGroup) screen.findViewById(R.id.videoviewholder)).getChildAt(0);
		waitFor(() -> {
			// Each poll moves the main looper 100 milliseconds so the player's posted steps run
			// until it plays.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return player.isPlaying();
		});
		return screen;
	}

	@Test
	public void aVideoPlaysAndMarkingItLearntHandsTheStudyLogBack() {
		VideoPlayingNewActivity screen = video();
		assertEquals("顺序表", ((TextView) screen.findViewById(R.id.titletextview)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.learnover_shipin).getVisibility());
		waitFor(() -> screen.getStudyLogId() != null);
		// Opening the video also adds a sixth study log, with the video's id as chapterid.
		assertEquals("1001/25/70111/8/70", log(records("study_logs").getJSONObject(5), "uid", "jid", "chapterid", "pid", "cid"));
		screen.findViewById(R.id.learnover_shipin).performClick();
		waitFor(screen::isFinishing);
		assertEquals("1001/25/70/8/70111", log(records("learnt").getJSONObject(0), "uid", "jid", "cid", "pid", "vid"));
		// The video hands back 2110 with the log id under "id", not the 2006 and TIME_LOG_ID of
		// the text screens.
		assertEquals(2110, shadowOf(screen).getResultCode());
		assertEquals("6", shadowOf(screen).getResultIntent().getStringExtra("id"));
	}

	@Test
	public void eachMinuteWatchedIsSubmittedAsStudyTime() throws InterruptedException {
		VideoPlayingNewActivity screen = video();
		// the player's clock is the test's: it moves a second at a time, as it does while playing
		long end = System.currentTimeMillis() + 60000;
		int earlier = records("study_time").size();
		while (records("study_time").size() == earlier && System.currentTimeMillis() < end) {
			// Each turn moves the looper one second and sleeps so that the background submission
			// can reach the server; the loop ends when a new study_time row appears.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(250);
		}
		// One minute of watching is submitted as a row with minutes 1.
		assertEquals("1001/70/70111/1", log(records("study_time").getJSONObject(earlier), "uid", "cid", "vid", "minutes"));
		screen.finish();
	}

	@Test
	public void aPictureFromTheNetworkIsShownAndSaved() {
		// Without mounted external storage the picture cannot be saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FreeCourseRichTextActivity lesson = open(FreeCourseRichTextActivity.class,
				FreeCourseTest.tapRow(FreeCourseTest.courseHome(), "安装开发工具"));
		WebView page = (WebView) lesson.findViewById(R.id.free_course_webview_richtext);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		// a tap on the lesson's picture runs its onClick, ShowImage('its address'), which calls jsObject.showImage
		String address = shadowOf(page).getLastLoadDataWithBaseURL().data.replaceAll("(?s).*ShowImage\\('([^']*)'\\).*", "$1");
		((jsObject) shadowOf(page).getJavascriptInterface("jsObject")).showImage(address);
		Loadimg screen = open(Loadimg.class, shadowOf(lesson).getNextStartedActivity());
		ImageView picture = (ImageView) screen.findViewById(R.id.download_pic_imageView1);
		waitFor(() -> picture.getDrawable() != null);
		screen.findViewById(R.id.download_imageView2).performClick();
		assertTrue(screen.isFinishing());
		File saved = new File(Environment.getExternalStorageDirectory(), "com.elberio.cfeduplatform");
		// Saving runs in the background; exactly one file is expected in the folder named after
		// the package.
		waitFor(() -> saved.list() != null && saved.list().length == 1);
		assertTrue(saved.list()[0].endsWith(".jpg"));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null); // the save reports where it went
	}

	@Test
	public void aLocalPictureIsShownForConfirmationWithAScaledCopy() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers a file system size for the screen's folder, so StatFs queries on it report
		// space.
		ShadowStatFs.registerStats(Showpic.Path(), 10000, 10000, 10000);
		File photo = new File(app.getCacheDir(), "photo.png");
		// A 1600 by 1200 picture, large enough for the screen to write a scaled copy.
		Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// as the post screen (Dosaveweibo) previews its picture
		Showpic screen = Robolectric.buildActivity(Showpic.class, new Intent(app, Showpic.class)
				.putExtra("预览", "预览").putExtra("路径", photo.getPath())).setup().get();
		// The confirm button turns clickable once the picture is processed.
		waitFor(() -> screen.findViewById(R.id.showpic_pic_button1).isClickable());
		assertTrue(((CheckBox) screen.findViewById(R.id.showpic_pic_checkBox1)).isChecked());
		// The scaled copy is written as uploadpic.jpg in the screen's folder.
		assertTrue(new File(Showpic.Path() + "uploadpic.jpg").length() > 0);
		assertNotNull(((ImageView) screen.findViewById(R.id.showpic_drageimageView1)).getDrawable());
		screen.findViewById(R.id.showpic_pic_button1).performClick();
		// Confirming returns result 111 and leaves the chosen path in Showpic's static path field.
		assertEquals(111, shadowOf(screen).getResultCode());
		assertEquals(photo.getPath(), Showpic.path);
	}

	@Test
	public void moreCoursesLoadAsTheListIsScrolledToItsEnd() {
		JSONArray all = StubServer.data().getJSONArray("courses");
		// Twenty-two clones of the first course keep its other fields, so they join the four
		// required courses: 26 in all, over one page of 20.
		for (int i = 0; i < 22; i++) {
			JSONObject course = (JSONObject) all.getJSONObject(0).clone();
			course.put("courseid", 100 + i);
			course.put("coursename", "课程" + i);
			all.add(course);
		}
		CourseListActivity screen = courseList();
		AutoListView list = courses(screen);
		waitFor(() -> rows(list) == 20);
		// Selecting near the end lets the footer come into view; idle() runs the layout first.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list) == 26);
		// The last name shown is 课程21, the final clone.
		assertEquals("课程21\n", courseNames(screen).substring(courseNames(screen).lastIndexOf("课程21")));
	}

	@Test
	public void aVideoOfACourseTheUserDoesNotLearnIsClosed() {
		FreeCourseActivity course = FreeCourseTest.openFromCourseList("摄影基础");
		ListView videos = FreeCourseTest.lessons(course, 3);
		// the user is taken off the course while its page is open
		records("courses").stream().map(JSONObject.class::cast).filter(c -> c.getIntValue("courseid") == 60)
				.forEach(c -> c.getJSONObject("learners").remove("1001"));
		// Position 1 is the first video, after the header.
		videos.performItemClick(null, 1, 1);
		VideoPlayingNewActivity screen = open(VideoPlayingNewActivity.class, shadowOf(course).getNextStartedActivity());
		assertEquals("构图", ((TextView) screen.findViewById(R.id.titletextview)).getText().toString());
		waitFor(screen::isFinishing);
		// The player closed without adding a study log; the seed's 5 remain.
		assertEquals(5, records("study_logs").size());
	}
}

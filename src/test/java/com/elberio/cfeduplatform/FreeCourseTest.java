/*
 * Robolectric tests that drive the free-course screens against a stub server and check what each
 * tap shows, starts, downloads or writes back. Every test starts logged in through the @Before
 * method. It reaches a course by tapping its row in the course list through openFromCourseList,
 * openRow, waitForRow and rowOf, and open then builds the started screen. Later taps are checked
 * through the intents the shadow activity records, the shadow DownloadManager's requests, and the
 * stub's JSON tables. Several tests edit those tables before opening a screen, so the edit has to
 * come first for the screen to load the edited rows.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.ExamQuestionActivity;
import com.elberio.cfeduplatform.Activity.SubmitNewQuestionActivity;
import com.elberio.cfeduplatform.Activity.SubmitNoteActivity;
import com.elberio.cfeduplatform.Activity.WenbenDetailActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FileBrowserActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseDiscussActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseExamManagerActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseFolderAcitvity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseHomeworkActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseInvestigateActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseRichTextActivity;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.freeCourse.FileEntity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.video.VideoPlayingNewActivity;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

/** The free course: its home, a video course's list, the notes and Q&A tabs, rich text, files. */
public class FreeCourseTest extends AppTest {
	/**
	 * Download ids are read from this application's default shared preferences, under a key that
	 * each download test names.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test, so each test starts as this student; the other-project catalogue
	 * test logs in again as a second user on top of it.
	 */
	@Before
	public void loggedIn() {
		logIn("student@example.com", "123456");
	}

	/** The course list from the home screen, then the course of that name, as a user opens it. */
	static FreeCourseActivity openFromCourseList(String name) {
		// CoursesTest.courseList() supplies the course list screen reached from home; the row is
		// then found and tapped by name.
		return openRow(CoursesTest.courseList(), name);
	}

	/** The course of that name, once the course list shows it. */
	static FreeCourseActivity openRow(CourseListActivity courses, String name) {
		// The row must be present before the click, so this blocks until rowOf finds the name.
		AutoListView list = waitForRow(courses, name);
		// The list position is the wrapped-adapter row plus one because the adapter is a
		// HeaderViewListAdapter with a header ahead of the rows; a course at row 2 is clicked as
		// position 3 with id 2.
		list.performItemClick(null, rowOf(list, name) + 1, rowOf(list, name));
		// The tap should have started FreeCourseActivity; open checks that and builds the screen
		// from the recorded intent.
		return open(FreeCourseActivity.class, shadowOf(courses).getNextStartedActivity());
	}

	static AutoListView waitForRow(CourseListActivity courses, String name) {
		// The SuperListView with this id wraps the AutoListView that holds the course rows.
		AutoListView list = list(courses, R.id.superlistview);
		waitFor(() -> rowOf(list, name) >= 0);
		return list;
	}

	/**
	 * Scans the wrapped adapter's rows, building each row view afresh, and compares the
	 * course-name text exactly; -1 means not shown yet, which is what waitForRow waits on.
	 */
	private static int rowOf(ListView list, String name) {
		for (int i = 0; i < rows(list); i++) {
			if (name.equals(((TextView) row(list, i).findViewById(R.id.name_courseitem)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fails with a clear class-name mismatch if the tap started another screen, and with a
	 * NullPointerException if nothing was started, since the intent is then null.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs the activity through create, start and resume, so its views exist and its
		// first loads have begun.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The free course 50 with its first section's page shown. */
	static FreeCourseActivity courseHome() {
		// The first section's page is ready once the row titled with its first lesson appears
		// anywhere in the window.
		FreeCourseActivity course = openFromCourseList("Android 开发入门");
		waitFor(() -> find(course.getWindow().getDecorView(), "安装开发工具") != null);
		return course;
	}

	/** The TextView showing text, or null. */
	static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps a row of a section's page (the row holding the title). */
	static Intent tapRow(FreeCourseActivity course, String title) {
		((View) find(course.getWindow().getDecorView(), title).getParent()).performClick();
		// The tap goes to the title's parent, so the title must sit directly inside the clickable
		// row; a missing title throws a NullPointerException. Returns null when the tap started no
		// activity, which the download and Flash checks rely on.
		return shadowOf(course).getNextStartedActivity();
	}

	/** Taps course 50's row of that title, on its second chapter's page when the first has none. */
	static Intent courseRow(String title) {
		FreeCourseActivity course = courseHome();
		// When the title is not on the first chapter's page, the pager is moved to its second page
		// and the wait repeats until the row appears there.
		if (find(course.getWindow().getDecorView(), title) == null) {
			((ViewPager) course.findViewById(R.id.free_course_kecheng_viewpager)).setCurrentItem(1);
			waitFor(() -> find(course.getWindow().getDecorView(), title) != null);
		}
		return tapRow(course, title);
	}

	private static String title(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static AutoListView list(Activity screen, int id) {
		// Screens wrap their lists in a SuperListView; the rows live in its inner AutoListView.
		return ((SuperListView) screen.findViewById(id)).getAutoListView();
	}

	private static int rows(ListView list) {
		// Counts only the wrapped adapter's rows, so header and footer views are left out of the
		// total.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(ListView list, int i) {
		// Builds a new, unattached view for the row, which is enough for reading its texts.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	private static ShadowDownloadManager downloads() {
		// The shadow of the system DownloadManager records each enqueued request, so tests can
		// count them and read their URI, title and destination.
		return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private static JSONArray table(String key) {
		// Tests edit the returned array (remove, clear, add) before opening a screen, expecting
		// the stub to serve the edited rows.
		return StubServer.data().getJSONArray(key);
	}

	@Test
	public void courseHomeShowsASectionPicksAnotherAndOpensEachActivityByItsType() {
		FreeCourseActivity course = courseHome();
		// The top bar's first text holds the course name.
		assertEquals("Android 开发入门", title(course, R.id.freecourse_text1));
		assertEquals(View.VISIBLE, course.findViewById(R.id.arrow_top_bar).getVisibility());

		// Opens the section picker as a popup window; the shadow window manager lists the added
		// views, and the popup is the most recent.
		course.findViewById(R.id.freecourse_relativelayout1).performClick();
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(course.getWindowManager())).getViews();
		ListView sections = (ListView) windows.get(windows.size() - 1).findViewById(R.id.popwindow_freecourselistView);
		// The state indicator on row 0 marks the section now shown.
		assertEquals("第一章 环境搭建", texts(sections.getAdapter().getView(0, null, sections)).trim());
		assertEquals(View.VISIBLE, sections.getAdapter().getView(0, null, sections)
				.findViewById(R.id.free_course_populwindow_state).getVisibility());
		// Choosing the second section moves the pager to page 1 and hides row 0's indicator.
		sections.performItemClick(null, 1, 1);
		ViewPager pages = (ViewPager) course.findViewById(R.id.free_course_kecheng_viewpager);
		assertEquals(1, pages.getCurrentItem());
		assertEquals(View.INVISIBLE, sections.getAdapter().getView(0, null, sections)
				.findViewById(R.id.free_course_populwindow_state).getVisibility());
		// The rows tapped below are on the first section's page, so the pager goes back to it.
		pages.setCurrentItem(0);

		Intent richText = tapRow(course, "安装开发工具");
		assertEquals(FreeCourseRichTextActivity.class.getName(), richText.getComponent().getClassName());
		Bundle extras = richText.getExtras();
		assertEquals(50, ((CourseEntity_New) extras.getSerializable("firstData")).getCourseid());
		assertEquals("5011", ((FreeCourseEntity) extras.getSerializable("thirdData")).getId());
		// Four string extras are joined with slashes so one assertion checks pid 8, chapterid
		// 5011, cid 50 and uid 1001 together.
		assertEquals("8/5011/50/1001", extras.getString("pid") + "/" + extras.getString("chapterid") + "/"
				+ extras.getString("cid") + "/" + extras.getString("uid"));
		assertEquals(FreeCourseFolderAcitvity.class.getName(), tapRow(course, "第一章资料").getComponent().getClassName());
		// the discussion's row opens from its description
		waitFor(() -> find(course.getWindow().getDecorView(), "说说搭建开发环境时遇到的问题。") != null);
		assertEquals(FreeCourseDiscussActivity.class.getName(), tapRow(course, "说说搭建开发环境时遇到的问题。").getComponent().getClassName());
		assertEquals(FreeCourseHomeworkActivity.class.getName(), tapRow(course, "第一次作业").getComponent().getClassName());
		assertEquals(FreeCourseExamManagerActivity.class.getName(), tapRow(course, "第一章测验").getComponent().getClassName());
		Intent survey = tapRow(course, "学习情况调查");
		assertEquals(FreeCourseInvestigateActivity.class.getName(), survey.getComponent().getClassName());
		// The survey row passes its own chapter id.
		assertEquals("5017", survey.getStringExtra("chapterid"));
	}

	@Test
	public void aSectionFileIsDownloadedAfterConfirmingAndFlashIsRefused() {
		FreeCourseActivity course = courseHome();
		// A file row starts no screen; it shows a confirm dialog, and confirming enqueues the
		// download.
		assertNull(tapRow(course, "环境配置说明"));
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		waitFor(() -> downloads().getRequestCount() == 1);
		// The request's id is looked up under the "downloadId" preference; the default -1 matches
		// no request.
		DownloadManager.Request request = downloads().getRequest(
				PreferenceManager.getDefaultSharedPreferences(app).getLong("downloadId", -1));
		assertEquals("http://" + StubServer.host() + "/public/freecourse/setup.pdf", shadowOf(request).getUri().toString());
		// The file is saved under the package's file folder with the name from the URL.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/com.elberio.cfeduplatform/file/setup.pdf"));

		// A Flash row also starts nothing and only shows a toast.
		assertNull(tapRow(course, "布局动画"));
		assertEquals("亲，目前客户端暂不支持Flash动画！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCourseWithoutSectionsSaysSoAndCloses() {
		// Deleting the chapters whose cid is 15 leaves the course opened below with no sections.
		table("fc_chapters").removeIf(c -> "15".equals(((JSONObject) c).getString("cid")));
		CourseListActivity list = CoursesTest.courseList();
		waitForRow(list, "Android 开发入门");
		// This switch is needed before the course opened below shows up in the list.
		list.findViewById(R.id.layout2_courselist).performClick();
		FreeCourseActivity course = openRow(list, "办公软件基础");
		// The course screen finishes on its own once it finds no sections.
		waitFor(course::isFinishing);
		// no course page, only the notes, Q&A and comments tabs
		assertEquals(3, ((ViewPager) course.findViewById(R.id.free_course_viewpager)).getAdapter().getCount());
	}

	@Test
	public void videoCourseListsItsVideosPlaysOneAndDownloadsAChosenOne() throws Exception {
		FreeCourseActivity course = openFromCourseList("摄影基础");
		// Header texts of a video course appear only after its details load, so later reads wait
		// for this one.
		waitFor(() -> find(course.getWindow().getDecorView(), "课程名称：摄影基础") != null);
		assertEquals("2小时5分钟", title(course, R.id.text_date));
		assertEquals("陈讲师", title(course, R.id.text_lect_name));
		// Shows the lesson list; the wait below holds until all three lessons are in the adapter.
		course.findViewById(R.id.text_lb).performClick();
		ListView videos = (ListView) course.findViewById(R.id.noScrollListView1);
		waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 3);
		// Each row's text is the numbered title and then a status label: passed, exam, or for the
		// third a duration.
		assertEquals("1. 认识相机\n通过\n", texts(videos.getAdapter().getView(0, null, videos)));
		assertEquals("2. 构图\n考核\n", texts(videos.getAdapter().getView(1, null, videos)));
		assertEquals("3. 用光\n00:47\n", texts(videos.getAdapter().getView(2, null, videos)));

		// The play button hands the player every lesson URL in list order, plus a pass array
		// matching the rows ("1", "2", and empty for the third).
		course.findViewById(R.id.image_bf).performClick();
		Intent play = shadowOf(course).getNextStartedActivity();
		assertEquals(VideoPlayingNewActivity.class.getName(), play.getComponent().getClassName());
		assertArrayEquals(new String[] { "http://" + StubServer.host() + "/public/video/601.mp4",
				"http://" + StubServer.host() + "/public/video/602.mp4", "http://" + StubServer.host() + "/public/video/603.mp4" },
				play.getStringArrayExtra("data"));
		assertArrayEquals(new String[] { "1", "2", "" }, play.getStringArrayExtra("pass"));
		// cid 60, pid 8, order 0 and vid 9601 are joined into one string to check four extras at
		// once.
		assertEquals("60/8/0/9601", play.getIntExtra("cid", 0) + "/" + play.getIntExtra("pid", 0) + "/"
				+ play.getIntExtra("order", -1) + "/" + play.getStringExtra("vid"));

		// the third video waits for the second's exam, which its label opens
		videos.performItemClick(null, 2, 2);
		// This list has no header, so position 2 is the third lesson; it is refused with a toast.
		assertEquals("上一节未通过考核！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(course).getNextStartedActivity());
		// The exam label on the second row opens that lesson's exam, carrying exam 12 and sid 32.
		videos.getAdapter().getView(1, null, videos).findViewById(R.id.textView_tm).performClick();
		Intent exam = shadowOf(course).getNextStartedActivity();
		assertEquals(ExamQuestionActivity.class.getName(), exam.getComponent().getClassName());
		assertEquals("12/32", exam.getStringExtra("exam") + "/" + exam.getStringExtra("sid"));

		// Opens the download panel; its chapter list offers each lesson for selection.
		course.findViewById(R.id.download_fragment).performClick();
		assertEquals(View.VISIBLE, course.findViewById(R.id.downloadFile).getVisibility());
		ListView chapters = (ListView) course.findViewById(R.id.listview_chapters);
		View second = chapters.getAdapter().getView(1, null, chapters);
		assertEquals("2. 构图", ((TextView) second.findViewById(R.id.chapter_name)).getText().toString());
		// Clicking the row selects it, and the download button then acts on the selection after
		// the confirm dialog.
		second.performClick();
		course.findViewById(R.id.down_chapters).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		assertEquals(1, downloads().getRequestCount());
		DownloadManager.Request request = downloads().getRequest(
				PreferenceManager.getDefaultSharedPreferences(app).getLong("602构图", -1));
		assertEquals("http://" + StubServer.host() + "/public/video/602.mp4", shadowOf(request).getUri().toString());
		assertEquals("构图", shadowOf(request).getTitle());
		// The panel closes once the download is enqueued.
		assertEquals(View.GONE, course.findViewById(R.id.downloadFile).getVisibility());

		// once there, the file is offered for opening instead
		File saved = new File(shadowOf(request).getDestination().getPath());
		// Creating an empty file at the download's destination makes the next download attempt
		// find it.
		saved.getParentFile().mkdirs();
		saved.createNewFile();
		course.findViewById(R.id.download_fragment).performClick();
		course.findViewById(R.id.down_chapters).performClick();
		// An existing file turns the confirm dialog into an offer to open it.
		assertEquals("文件已存在，是否打开？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmcontent)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		Intent view = shadowOf(course).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(saved.getPath(), view.getData().getPath());
		// Opening it started no new download, so the count is still one.
		assertEquals(1, downloads().getRequestCount());
	}

	@Test
	public void aLessonsExamPassedOpensTheNextLesson() {
		FreeCourseActivity course = openFromCourseList("摄影基础");
		// Waits for all three lessons before using the second row's exam label.
		ListView lessons = lessons(course, 3);
		lessons.getAdapter().getView(1, null, lessons).findViewById(R.id.textView_tm).performClick();
		Intent request = shadowOf(course).getNextStartedActivity();
		// The controller is kept so the exam screen can be destroyed after submitting.
		ActivityController<ExamQuestionActivity> screen = Robolectric.buildActivity(ExamQuestionActivity.class, request).setup();
		ExamQuestionActivity exam = screen.get();
		waitFor(() -> ExamsTest.questions(exam).size() == 2);
		ExamsTest.choose(ExamsTest.questions(exam).get(0), 1); // 三等分线的交点附近
		ExamsTest.choose(ExamsTest.questions(exam).get(1), 1); // 错
		exam.findViewById(R.id.submit_exam).performClick();
		// The score panel appears only after the stub grades the answers.
		waitFor(() -> exam.findViewById(R.id.exam_score).getVisibility() == View.VISIBLE);
		assertEquals("100分", title(exam, R.id.exam_score_get_score));
		exam.findViewById(R.id.comm_relativelayout).performClick();
		screen.destroy();
		// Delivering the exam's result code and intent to the course screen is what makes it
		// reload the lessons.
		shadowOf(course).receiveResult(request, shadowOf(exam).getResultCode(), shadowOf(exam).getResultIntent());
		// The second lesson turns to passed after the reload, which unlocks the third.
		waitFor(() -> "2. 构图\n通过\n".equals(texts(lessons.getAdapter().getView(1, null, lessons))));
		// The third lesson now opens the player with vid 9603 instead of the refusal toast.
		lessons.performItemClick(null, 2, 2);
		assertEquals("9603", shadowOf(course).getNextStartedActivity().getStringExtra("vid"));
	}

	@Test
	public void pastTheLastPassedVideoThePlayerStepsBackAgain() {
		CourseListActivity list = CoursesTest.courseList();
		waitForRow(list, "Android 开发入门");
		// This switch is needed before the course opened below shows up in the list.
		list.findViewById(R.id.layout3_courselist).performClick();
		FreeCourseActivity course = openRow(list, "安全生产规范");
		// The course has two lessons, and tapping the second opens the player at that lesson.
		lessons(course, 2).performItemClick(null, 1, 1);
		VideoPlayingNewActivity screen = open(VideoPlayingNewActivity.class, shadowOf(course).getNextStartedActivity());
		// Going forward past a lesson whose exam is not passed shows a toast and does not move.
		screen.findViewById(R.id.next_btn).performClick();
		assertEquals("本节未通过考核！", ShadowToast.getTextOfLatestToast());
		// Going back moves to the previous lesson, whose title the player shows.
		screen.findViewById(R.id.pre_btn).performClick();
		assertEquals("劳保用品", title(screen, R.id.titletextview));
		screen.finish();
	}

	@Test
	public void aVideoCourseShowsItsCoverFromTheServer() {
		FreeCourseActivity course = openFromCourseList("摄影基础");
		// The cover's placeholder bitmap is checked by its first pixel once the image view holds a
		// BitmapDrawable.
		ImageView cover = (ImageView) course.findViewById(R.id.imageView_tp);
		// the colour of its placeholder picture
		waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0) == 0xff666666);
	}

	/** The lessons of a course of types 2103, 2105 and 2106, once there are that many. */
	static ListView lessons(FreeCourseActivity course, int count) {
		// Shows the lesson list and waits until the adapter has exactly count rows, so a wrong
		// count keeps the wait from ever being satisfied.
		course.findViewById(R.id.text_lb).performClick();
		ListView lessons = (ListView) course.findViewById(R.id.noScrollListView1);
		waitFor(() -> lessons.getAdapter() != null && lessons.getAdapter().getCount() == count);
		return lessons;
	}

	@Test
	public void aDocumentCourseOfTheOtherProjectOpensALessonsPage() {
		// The course below belongs to the second project, so the project is switched before
		// opening the list.
		CoursesTest.switchProject("样例外语培训中心");
		FreeCourseActivity course = openFromCourseList("商务英语写作");
		waitFor(() -> find(course.getWindow().getDecorView(), "课程名称：商务英语写作") != null);
		// Lecturer name and duration are joined so one assertion checks both.
		assertEquals("周讲师/16分钟", title(course, R.id.text_lect_name) + "/" + title(course, R.id.text_date));
		ListView lessons = lessons(course, 2);
		assertEquals("1. 邮件的格式\n09:00\n", texts(lessons.getAdapter().getView(0, null, lessons)));
		// Opening a document lesson starts WenbenDetailActivity, which loads the lesson's HTML URL
		// into its WebView.
		lessons.performItemClick(null, 0, 0);
		WenbenDetailActivity page = open(WenbenDetailActivity.class, shadowOf(course).getNextStartedActivity());
		assertEquals("邮件的格式", title(page, R.id.hand_textView1_text));
		assertEquals("http://" + StubServer.host() + "/public/doc/4101.html",
				shadowOf((WebView) page.findViewById(R.id.webView_wenben)).getLastLoadedUrl());
	}

	@Test
	public void aLessonStudiedForItsLengthIsPassedAndOpensTheNext() {
		CoursesTest.switchProject("样例外语培训中心");
		FreeCourseActivity course = openFromCourseList("商务英语写作");
		ListView lessons = lessons(course, 2);
		// The second lesson is refused while the first lacks study time.
		lessons.performItemClick(null, 1, 1);
		assertEquals("上一节学习时间未满足！", ShadowToast.getTextOfLatestToast()); // 8 of its 9 minutes studied
		lessons.performItemClick(null, 0, 0);
		Intent request = shadowOf(course).getNextStartedActivity();
		// The controller is kept so the page can be destroyed and its result read afterwards.
		ActivityController<WenbenDetailActivity> page = Robolectric.buildActivity(WenbenDetailActivity.class, request).setup();
		WebView web = (WebView) page.get().findViewById(R.id.webView_wenben);
		// The shadow WebView records URLs without loading pages, so the page-finished callback is
		// called directly to start the page's timing.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // loaded: its clock starts
		JSONObject studied = table("study_time").getJSONObject(0);
		// The lesson is counted as studied once its stub record reaches 9 minutes.
		waitFor(() -> studied.getIntValue("minutes") == 9);
		page.get().onBackPressed();
		page.destroy(); // its clock stops
		// The result code 2011 is passed by hand with the page's result intent so the course
		// screen reloads its lessons.
		shadowOf(course).receiveResult(request, 2011, shadowOf(page.get()).getResultIntent());
		waitFor(() -> "1. 邮件的格式\n通过\n".equals(texts(lessons.getAdapter().getView(0, null, lessons))));
		// With the first lesson passed, the second now opens.
		lessons.performItemClick(null, 1, 1);
		assertEquals("询价函", title(open(WenbenDetailActivity.class, shadowOf(course).getNextStartedActivity()), R.id.hand_textView1_text));
	}

	@Test
	public void aTextCourseFromTheHistoryShowsALessonsText() {
		CoursesTest.switchProject("样例外语培训中心");
		CourseListActivity list = CoursesTest.courseList();
		waitForRow(list, "英语口语练习");
		// Picks entry 1 in the list reached through this view, which lists the course opened
		// below.
		CoursesTest.pick(list, R.id.layout3_courselist, 1);
		FreeCourseActivity course = openRow(list, "英语听力");
		ListView lessons = lessons(course, 2);
		// This lesson arrives already passed, so it opens at once.
		assertEquals("2. 点餐\n通过\n", texts(lessons.getAdapter().getView(1, null, lessons)));
		lessons.performItemClick(null, 1, 1);
		WenbenDetailActivity page = open(WenbenDetailActivity.class, shadowOf(course).getNextStartedActivity());
		assertEquals("点餐", title(page, R.id.hand_textView1_text));
		// The text lesson's body is handed to the WebView inline through loadDataWithBaseURL, not
		// as a URL.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView_wenben)).getLastLoadDataWithBaseURL().data
				.endsWith("<p>A: What would you like?</p><p>B: A cup of tea, please.</p>"));
	}

	@Test
	public void notesTabPagesTwentyAtATimeAndQuestionsTabListsTheCoursesQuestions() {
		JSONArray notes = table("notes");
		// Adds 22 notes with ids 200 to 221 for the same user, course, project and video, enough
		// to need a second page of 20.
		for (int i = 0; i < 22; i++) {
			JSONObject note = new JSONObject();
			note.put("id", 200 + i);
			for (String[] kv : new String[][] { { "uid", "1001" }, { "jid", "25" }, { "cid", "50" }, { "pid", "8" }, { "vid", "0" } }) {
				note.put(kv[0], kv[1]);
			}
			note.put("con", "第" + i + "条笔记");
			note.put("ctime", "2015-06-01 08:00");
			notes.add(note);
		}
		FreeCourseActivity course = courseHome();
		course.findViewById(R.id.free_course_bottombar_notes).performClick();
		// The notes tab relabels the top bar's two texts as its title and its add button.
		assertEquals("笔记/添加", title(course, R.id.freecourse_text1) + "/" + title(course, R.id.freecourse_text2));
		AutoListView noteList = list(course, R.id.lvNoteList_notes);
		waitFor(() -> rows(noteList) == 20);
		// The newest note, number 21, comes first.
		assertTrue(texts(row(noteList, 0)).startsWith("第21条笔记\n"));
		// Scrolling near the end, running the main looper, then calling the list's own scroll
		// listener with the idle state is what requests the next page.
		noteList.setSelection(noteList.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView.OnScrollListener) noteList).onScrollStateChanged(noteList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 22 rows after the second page means only the added notes matched this course.
		waitFor(() -> rows(noteList) == 22);
		course.findViewById(R.id.freecourse_relativelayout2).performClick();
		Intent write = shadowOf(course).getNextStartedActivity();
		assertEquals(SubmitNoteActivity.class.getName(), write.getComponent().getClassName());
		Bundle video = write.getBundleExtra("bundle");
		// The note screen gets the course's cid 50, pid 8 and vid 0 in a bundle.
		assertEquals("50/8/0", video.getInt("cid") + "/" + video.getInt("pid") + "/" + video.getInt("vid"));

		course.findViewById(R.id.free_course_bottombar_asks).performClick();
		assertEquals("问答/提问", title(course, R.id.freecourse_text1) + "/" + title(course, R.id.freecourse_text2));
		AutoListView questions = list(course, R.id.questionList_questions);
		waitFor(() -> rows(questions) == 2);
		assertTrue(texts(row(questions, 0)).contains("JDK 要装哪个版本？"));
		assertTrue(texts(row(questions, 1)).contains("模拟器启动很慢怎么办？"));
		course.findViewById(R.id.freecourse_relativelayout2).performClick();
		Intent ask = shadowOf(course).getNextStartedActivity();
		assertEquals(SubmitNewQuestionActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("Android 开发入门", ask.getBundleExtra("bundle").getString("name"));
		// A new question is made by cloning the third stored question with id 804 and its own
		// text.
		JSONObject asked = (JSONObject) table("qa_faqs").getJSONObject(2).clone();
		asked.put("id", 804);
		asked.put("comment", "布局预览不显示");
		table("qa_faqs").add(asked);
		// A RESULT_OK from the question screen makes the tab reload, and the new question is
		// listed first.
		shadowOf(course).receiveResult(ask, Activity.RESULT_OK, new Intent());
		waitFor(() -> rows(questions) == 3);
		assertTrue(texts(row(questions, 0)).contains("布局预览不显示"));
	}

	@Test
	public void richTextShowsTheLessonAndItsStudyTimeIsRecorded() {
		FreeCourseActivity course = courseHome();
		Intent request = tapRow(course, "安装开发工具");
		FreeCourseRichTextActivity lesson = open(FreeCourseRichTextActivity.class, request);
		assertEquals("安装开发工具", title(lesson, R.id.hand_textView1_text));
		// The mark-as-learnt button stays hidden for a lesson opened from a free course's section.
		assertEquals(View.GONE, lesson.findViewById(R.id.learnover_wenben).getVisibility());
		WebView web = (WebView) lesson.findViewById(R.id.free_course_webview_richtext);
		// Both the page text and the study log id arrive asynchronously, so the wait covers both.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && lesson.getStudyLogId() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("先安装 JDK，再安装开发工具。"));
		// Opening the lesson added a study log with the user, jid, chapter, project and course ids
		// joined here for one check.
		JSONObject log = table("study_logs").getJSONObject(5);
		assertEquals("1001/25/5011/8/50", log.getString("uid") + "/" + log.getString("jid") + "/"
				+ log.getString("chapterid") + "/" + log.getString("pid") + "/" + log.getString("cid"));

		lesson.onBackPressed();
		// Going back returns result code 2006 with the log's id as TIME_LOG_ID.
		assertEquals(2006, shadowOf(lesson).getResultCode());
		assertEquals(log.getString("id"), shadowOf(lesson).getResultIntent().getStringExtra("TIME_LOG_ID"));
		shadowOf(course).receiveResult(request, 2006, shadowOf(lesson).getResultIntent());
		// Once the course screen receives that result, the log gets an end time.
		waitFor(() -> !log.getString("etime").isEmpty());
	}

	@Test
	public void moocCourseListsItsChaptersAndALessonIsMarkedLearnt() {
		FreeCourseActivity course = openFromCourseList("数据结构");
		ExpandableListView catalogue = (ExpandableListView) course.findViewById(R.id.floatingGroupExpandableListView);
		// The catalogue is ready when both chapters are loaded as groups; the first holds two
		// lessons.
		waitFor(() -> catalogue.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("第1章\n线性结构\n", texts(catalogue.getExpandableListAdapter().getGroupView(0, true, null, catalogue)));
		assertEquals(2, catalogue.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("第1节\n顺序表\n05:00\n", texts(catalogue.getExpandableListAdapter().getChildView(0, 0, false, null, catalogue)));

		// Flat position 0 is the first group's header, so position 1 is its first lesson and
		// position 2 its second; this relies on that group being expanded.
		catalogue.performItemClick(null, 1, 0);
		Intent video = shadowOf(course).getNextStartedActivity();
		assertEquals(VideoPlayingNewActivity.class.getName(), video.getComponent().getClassName());
		// A video lesson opens the player with the video URL as the intent's data plus its title
		// and vid.
		assertEquals("http://" + StubServer.host() + "/public/mooc/seqlist.mp4", video.getData().toString());
		assertEquals("顺序表/70111", video.getStringExtra("titlemooc") + "/" + video.getStringExtra("vid"));

		catalogue.performItemClick(null, 2, 0);
		Intent request = shadowOf(course).getNextStartedActivity();
		FreeCourseRichTextActivity lesson = open(FreeCourseRichTextActivity.class, request);
		View learnt = lesson.findViewById(R.id.learnover_wenben);
		// A text lesson of this course shows the mark-as-learnt button.
		assertEquals(View.VISIBLE, learnt.getVisibility());
		// The study log id must exist before marking the lesson learnt.
		waitFor(() -> lesson.getStudyLogId() != null);
		learnt.performClick();
		waitFor(lesson::isFinishing);
		// Marking it learnt stores a row with the user, jid, course 70, project 8 and lesson
		// 70112.
		JSONObject mark = table("learnt").getJSONObject(0);
		assertEquals("1001/25/70/8/70112", mark.getString("uid") + "/" + mark.getString("jid") + "/"
				+ mark.getString("cid") + "/" + mark.getString("pid") + "/" + mark.getString("vid"));
		assertEquals(2006, shadowOf(lesson).getResultCode());
		shadowOf(course).receiveResult(request, 2006, shadowOf(lesson).getResultIntent());
		// The 2006 result closes the study log just as for a free course's section.
		waitFor(() -> !table("study_logs").getJSONObject(5).getString("etime").isEmpty());
	}

	@Test
	public void theOtherProjectsMoocShowsItsCatalogueToItsLearner() {
		// A second user logs in on top of the @Before login.
		logIn("13800000001", "654321");
		CoursesTest.switchProject("样例外语培训中心"); // the project kept from the last login is his too
		FreeCourseActivity course = openFromCourseList("英语口语练习");
		ExpandableListView catalogue = (ExpandableListView) course.findViewById(R.id.floatingGroupExpandableListView);
		waitFor(() -> catalogue.getExpandableListAdapter().getGroupCount() == 2);
		// The second group's header shows the chapter number and its unit title.
		assertEquals("第2章\n第二单元 自我介绍\n", texts(catalogue.getExpandableListAdapter().getGroupView(1, true, null, catalogue)));
		assertEquals("第1节\n见面打招呼\n04:00\n", texts(catalogue.getExpandableListAdapter().getChildView(0, 0, false, null, catalogue)));
	}

	@Test
	public void folderListsItsFilesAndDownloadsOne() {
		FreeCourseActivity course = courseHome();
		FreeCourseFolderAcitvity folder = open(FreeCourseFolderAcitvity.class, tapRow(course, "第一章资料"));
		assertEquals("第一章资料", title(folder, R.id.hand_textView1_text));
		ListView files = (ListView) folder.findViewById(R.id.folder_listview);
		// The folder lists its two files, each row showing the file name and its URL.
		waitFor(() -> files.getAdapter().getCount() == 2);
		assertEquals("第一章课件.pdf\nhttp://" + StubServer.host() + "/public/freecourse/ch1.pdf\n",
				texts(files.getAdapter().getView(0, null, files)));
		// Tapping a file enqueues its download straight away, with the file name as the preference
		// key for the id.
		files.performItemClick(null, 0, 0);
		assertEquals(1, downloads().getRequestCount());
		DownloadManager.Request request = downloads().getRequest(
				PreferenceManager.getDefaultSharedPreferences(app).getLong("第一章课件.pdf", -1));
		assertEquals("http://" + StubServer.host() + "/public/freecourse/ch1.pdf", shadowOf(request).getUri().toString());
		// The file is saved under a file folder using its own name.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/file/第一章课件.pdf"));
	}

	@Test
	public void aFolderWithoutFilesStaysEmpty() {
		FreeCourseActivity course = courseHome();
		// Emptying the table after the course loads but before opening the folder leaves the
		// folder with no files.
		table("fc_folder_files").clear();
		FreeCourseFolderAcitvity folder = open(FreeCourseFolderAcitvity.class, tapRow(course, "第一章资料"));
		// The folder still creates a study log even with nothing to list.
		waitFor(() -> folder.getStudyLogId() != null);
		ListView files = (ListView) folder.findViewById(R.id.folder_listview);
		assertEquals(0, files.getAdapter().getCount());
		folder.onBackPressed();
		// Going back hands that log's id back to the course screen.
		assertEquals("6", shadowOf(folder).getResultIntent().getStringExtra("TIME_LOG_ID"));
	}

	@Test
	public void fileBrowserWalksTheStorageAndHandsBackTheChosenFile() throws Exception {
		// Mounting external storage and creating docs/report.txt gives the browser a known folder
		// and file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File docs = new File(Environment.getExternalStorageDirectory(), "docs");
		docs.mkdirs();
		new File(docs, "report.txt").createNewFile();
		FreeCourseHomeworkActivity homework = HomeworkTest.open("第一次作业", "第一章作业：第一个工程");
		// The add-file button of the homework screen opens the file browser.
		homework.findViewById(R.id.free_add_file).performClick();
		FileBrowserActivity browser = open(FileBrowserActivity.class, shadowOf(homework).getNextStartedActivity());
		ListView files = (ListView) browser.findViewById(R.id.folder_listview);
		// Looks for the docs row by name; if it were missing, the -1 would make the click below
		// fail.
		int docsRow = -1;
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if ("docs".equals(((FileEntity) files.getAdapter().getItem(i)).getFileName())) {
				docsRow = i;
			}
		}
		// Row 0 is always the go-up entry, ahead of the folder's contents.
		assertEquals("返回上一级", ((FileEntity) files.getAdapter().getItem(0)).getFileName());
		files.performItemClick(files.getAdapter().getView(docsRow, null, files), docsRow, docsRow);
		// Inside docs the list holds the go-up entry and the single file.
		assertEquals(2, files.getAdapter().getCount());
		assertEquals("report.txt", ((FileEntity) files.getAdapter().getItem(1)).getFileName());
		// Tapping a file asks whether to upload it, and confirming closes the browser.
		files.performItemClick(files.getAdapter().getView(1, null, files), 1, 1);
		assertEquals("上传report.txt?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmcontent)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		// The browser returns result code 2000 with the chosen FileEntity under HW_ADD_FILE, whose
		// path is the file's full path.
		assertEquals(2000, shadowOf(browser).getResultCode());
		FileEntity chosen = (FileEntity) shadowOf(browser).getResultIntent().getSerializableExtra("HW_ADD_FILE");
		assertEquals(new File(docs, "report.txt").getPath(), chosen.getFilePath());
	}
}

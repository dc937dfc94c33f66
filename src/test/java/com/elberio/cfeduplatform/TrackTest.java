/*
 * Drives the track screen through Robolectric: each test logs in, opens TrackActivity from the
 * tile on Frist_Interface, waits for the expandable list to load from the StubServer's study
 * records, and reads each year group and its rows back as text. The statistics helper joins four
 * counters into one string so that a single comparison checks them all. Two tests record new
 * study, a lesson or a field practice, before reopening the screen. The other two check that the
 * list comes up empty after logging in as a second user, whether that user's records fail to load
 * or are missing.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elberio.cfeduplatform.Activity.Frist_Interface;
import com.elberio.cfeduplatform.Activity.TrackActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseRichTextActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.operate.FreeCourseOperateActivity;
import com.elberio.cfeduplatform.util.Util;

import java.time.Year;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** My track (我的足迹 on the hub): where the user has studied, by year, and the statistics, from the study records. */
public class TrackTest extends AppTest {

	/**
	 * Each call sets up a new Frist_Interface, so the track screen is always built from the intent
	 * that the tile's click started.
	 */
	private static TrackActivity openTrack() {
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class).setup().get();
		home.findViewById(R.id.first_track).performClick();
		return CoursesTest.open(TrackActivity.class, shadowOf(home).getNextStartedActivity());
	}

	private static ExpandableListView list(TrackActivity screen) {
		return (ExpandableListView) screen.findViewById(R.id.track_listview);
	}

	/**
	 * Renders the child row with no recycled view and flattens it with texts, where each text ends
	 * in a newline, so a row reads like "数据结构\n视频\n" (name, then kind).
	 */
	private static String child(TrackActivity screen, int group, int child) {
		ExpandableListView list = list(screen);
		return texts(list.getExpandableListAdapter().getChildView(group, child, false, null, list));
	}

	/** The statistics tab's study time, courses, discussions and interactive courses. */
	private static String statistics(TrackActivity screen) {
		// Each counter is followed by '/', so a user with no study gives "0天0小时0分/0个/0/0/".
		StringBuilder out = new StringBuilder();
		for (int id : new int[] { R.id.track_count_time, R.id.track_count_course, R.id.track_count_discuss, R.id.track_count_flash }) {
			out.append(((TextView) screen.findViewById(id)).getText()).append('/');
		}
		return out.toString();
	}

	@Test
	public void myTrackShowsTheStudyRecordsByYearAndALessonStudiedNowJoinsThem() {
		logIn("student@example.com", "123456");
		TrackActivity screen = openTrack();
		ExpandableListView list = list(screen);
		// The adapter fills in after a request finishes, so the groups are read only once both
		// year groups are there.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		ExpandableListAdapter track = list.getExpandableListAdapter();
		assertEquals("2016年", track.getGroup(0));
		assertEquals("数据结构\n视频\n数据结构\n讨论\n", child(screen, 0, 0) + child(screen, 0, 1));
		assertEquals("Java 程序设计入门\n互动课程\n摄影基础\n视频\n", child(screen, 1, 0) + child(screen, 1, 1));
		assertTrue(list.isGroupExpanded(1));
		// Switching to the statistics tab hides the list, and the counters are filled in
		// afterwards, hence the wait on the whole string.
		screen.findViewById(R.id.track_right_layout).performClick();
		waitFor(() -> "0天3小时5分/3个/1/2/".equals(statistics(screen)));
		assertEquals(View.GONE, list.getVisibility());

		// Studies one lesson. The test waits for a study log id so the record exists, then hands
		// the lesson's result to the course screen with request code 2006.
		FreeCourseActivity course = FreeCourseTest.courseHome();
		Intent request = FreeCourseTest.tapRow(course, "安装开发工具");
		FreeCourseRichTextActivity lesson = CoursesTest.open(FreeCourseRichTextActivity.class, request);
		waitFor(() -> lesson.getStudyLogId() != null);
		lesson.onBackPressed();
		shadowOf(course).receiveResult(request, 2006, shadowOf(lesson).getResultIntent());

		// The new record belongs to the current year, so a third group comes first, headed by
		// Year.now() plus 年, and the course count goes from 3 to 4.
		TrackActivity again = openTrack();
		waitFor(() -> list(again).getExpandableListAdapter().getGroupCount() == 3);
		assertEquals(Year.now() + "年", list(again).getExpandableListAdapter().getGroup(0));
		assertEquals("Android 开发入门\n图文\n", child(again, 0, 0));
		again.findViewById(R.id.track_right_layout).performClick();
		waitFor(() -> statistics(again).startsWith("0天3小时5分/4个/"));
	}

	@Test
	public void aFieldPracticeOpenedFromTheHubShowsUnderItsNameAsAPracticeAndIsNoCourse() {
		logIn("student@example.com", "123456");
		// The practice gets a study log id before the user backs out of it, so it should appear on
		// the track.
		FreeCourseOperateActivity practice = CoursesTest.fieldPractice();
		waitFor(() -> practice.getStudyLogId() != null);
		practice.onBackPressed();

		TrackActivity screen = openTrack();
		waitFor(() -> list(screen).getExpandableListAdapter().getGroupCount() == 3);
		assertEquals("车间安全巡检\n现场实践\n", child(screen, 0, 0));
		// The practice raises only track_count_operation to 1; the four counters stay as they were
		// before any study, so it is not counted as a course.
		screen.findViewById(R.id.track_right_layout).performClick();
		waitFor(() -> "1".equals(((TextView) screen.findViewById(R.id.track_count_operation)).getText().toString()));
		assertEquals("0天3小时5分/3个/1/2/", statistics(screen));
	}

	@Test
	public void theNextUserDoesNotSeeTheLastUsersTrack() {
		logIn("student@example.com", "123456");
		TrackActivity screen = openTrack();
		waitFor(() -> list(screen).getExpandableListAdapter().getGroupCount() == 2);
		// the hub's chat connection ends (it saves his Uid again) before he leaves and 李样例 logs in
		waitFor(() -> "1001".equals(Util.getstrPrefarence(screen, "rongid", "")));
		// The comm_relativelayout click comes before the second login, so the screen opened next
		// belongs to the new user.
		screen.findViewById(R.id.comm_relativelayout).performClick();
		logIn("13800000001", "654321");
		StubServer.data().remove("study_logs"); // the server fails to answer his track
		TrackActivity his = openTrack();
		// The hidden loading view shows the failed load has ended; the list must then hold no
		// groups, not the first user's two.
		waitFor(() -> his.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals(0, list(his).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void aUserWhoHasStudiedNothingSeesTheHintAndNoTime() {
		logIn("13800000001", "654321");
		TrackActivity screen = openTrack();
		// The hint shows only when nothing has been studied, and the statistics then read all
		// zero.
		waitFor(() -> screen.findViewById(R.id.relativeLayout_hint_message).getVisibility() == View.VISIBLE);
		assertEquals(0, list(screen).getExpandableListAdapter().getGroupCount());
		screen.findViewById(R.id.track_right_layout).performClick();
		waitFor(() -> "0天0小时0分/0个/0/0/".equals(statistics(screen)));
	}
}

/*
 * Drives the app's comment screens under Robolectric against the stub server, reaching them the
 * way a user does: the user's own comments through the course list's left menu, a course's
 * comments through course 50's homework details, and the writing screen through that course
 * screen's button. The helpers read each screen's AutoListView adapter, which wraps a refresh
 * header and a load-more footer, so a comment at row i sits at adapter position i + 1. Each test
 * checks the screen and also the stub server's live course_comments array, which some tests first
 * grow to force a second page. Loads run in the background, so waitFor polls instead of asserting
 * at once.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.CommentActivity;
import com.elberio.cfeduplatform.Activity.CourseCommActivity;
import com.elberio.cfeduplatform.Activity.SubmitNewCommActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseHomeworkActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseHomeworkDetailsActivity;
import com.elberio.cfeduplatform.entity.CommentEntity;
import com.elberio.cfeduplatform.view.AutoListView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Course comments: my comments, a course's comments page by page, delete, and writing one with a score. */
public class CommentsTest extends AppTest {
	@Before
	public void loggedIn() {
		// Runs before each test, so every comment screen opens as the uid 1001 account that the
		// assertions below expect.
		logIn("student@example.com", "123456");
	}

	/** Course 50's row 第一次作业, its 作业详情, and their bottom bar's item (notes, questions or comments) tapped. */
	static <T extends Activity> T fromHomeworkBar(int item, Class<T> type) {
		// Each hop goes through CoursesTest.open, which asserts that the started intent targets
		// the expected class, so a wrong navigation step fails where it happens.
		FreeCourseActivity course = FreeCourseTest.courseHome();
		FreeCourseHomeworkActivity homework = CoursesTest.open(FreeCourseHomeworkActivity.class, FreeCourseTest.tapRow(course, "第一次作业"));
		homework.findViewById(R.id.free_homework_describe).performClick();
		FreeCourseHomeworkDetailsActivity details = CoursesTest.open(FreeCourseHomeworkDetailsActivity.class,
				shadowOf(homework).getNextStartedActivity());
		details.findViewById(item).performClick();
		return CoursesTest.open(type, shadowOf(details).getNextStartedActivity());
	}

	/** The comments of course 50 (Android 开发入门), from its homework's bottom bar. */
	private static CourseCommActivity openCourse() {
		// Opens the course screen the way a learner reaches it, not by building it directly.
		return fromHomeworkBar(R.id.free_course_bottombar_comments, CourseCommActivity.class);
	}

	/** The course screen's 评论 button tapped: the writing screen it opens. */
	private static SubmitNewCommActivity write(CourseCommActivity course) {
		// Robolectric only records the started intent; open() then builds the writing screen from
		// it.
		course.findViewById(R.id.submitComment_comments).performClick();
		return CoursesTest.open(SubmitNewCommActivity.class, shadowOf(course).getNextStartedActivity());
	}

	private static ListAdapter adapter(Activity screen) {
		// The adapter stays null until the first page arrives, and once set it includes the header
		// and footer positions.
		return ((AutoListView) screen.findViewById(R.id.comment_listview)).getAdapter();
	}

	private static int count(Activity screen) {
		ListAdapter adapter = adapter(screen);
		// Example: two comments loaded give an adapter count of 4, so this returns 2; a null
		// adapter gives 0, so waitFor can poll before the first load.
		return adapter == null ? 0 : adapter.getCount() - 2; // less the refresh header and load-more footer
	}

	private static View row(Activity screen, int i) {
		AutoListView list = (AutoListView) screen.findViewById(R.id.comment_listview);
		// Position i + 1 skips the refresh header; no convertView is passed, so the row is rebuilt
		// from the current data rather than taken from the screen.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static JSONArray comments() {
		// The live server data: tests edit it before opening a screen and read it afterwards to
		// see what was sent. The seed holds 4 comments, the size the refusal tests expect.
		return StubServer.data().getJSONArray("course_comments");
	}

	private static void scrollToEnd(Activity screen) {
		AutoListView list = (AutoListView) screen.findViewById(R.id.comment_listview);
		// a screen tall enough to show the footer, as scrolling to the end does
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
		// With the footer laid out, reporting an idle scroll state is what makes the list check
		// its end and request the next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void myCommentsOpenFromTheCourseListsMenuAndDeleteOne() {
		CommentActivity mine = CoursesTest.fromLeftMenu(R.id.comment_leftmenu, CommentActivity.class);
		// The user has two comments in the current project, so the list settles at 2.
		waitFor(() -> count(mine) == 2);
		// uid 1001's comments in project 25, newest first
		assertEquals(4, ((CommentEntity) adapter(mine).getItem(1)).getId());
		assertEquals(2, ((CommentEntity) adapter(mine).getItem(2)).getId());
		View first = row(mine, 0);
		assertTrue(texts(first).contains("例子不错，就是视频有点短。"));
		assertTrue(texts(first).contains("评论 办公软件基础"));
		assertTrue(texts(first).contains("student"));
		// Progress 3 is the stored score of comment 4 on this five-step bar.
		assertEquals(3, ((RatingBar) first.findViewById(R.id.ratingBar_commentitem)).getProgress());
		first.findViewById(R.id.delete_commentitem).performClick();
		// Delete asks first; only the dialog's confirm button sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		waitFor(() -> count(mine) == 1);
		assertEquals(2, ((CommentEntity) adapter(mine).getItem(1)).getId());
		// The server array drops from 4 to 3, so the delete reached the server and not just the
		// list.
		assertEquals(3, comments().size());
	}

	@Test
	public void afterADeleteMyCommentsLoadTheNextPageOnce() {
		// Entry 1 is one of the user's own, so its clones show on this user's list.
		JSONObject own = comments().getJSONObject(1); // uid 1001's in project 25
		for (int i = 0; i < 20; i++) {
			// clone gives each copy its own map; putting the id on one shared object would leave
			// 20 identical entries.
			JSONObject c = (JSONObject) own.clone();
			c.put("id", String.valueOf(100 + i));
			// Inserted at the front, ids 100 to 119 become the oldest, 22 own comments in all,
			// which is more than one page of 20.
			comments().add(0, c); // older than the seed's own
		}
		CommentActivity mine = CoursesTest.fromLeftMenu(R.id.comment_leftmenu, CommentActivity.class);
		// The first page holds 20 of the 22.
		waitFor(() -> count(mine) == 20);
		row(mine, 0).findViewById(R.id.delete_commentitem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		// The deleted comment, id 4, was the newest row.
		waitFor(() -> count(mine) == 19);
		scrollToEnd(mine);
		// The exact count is not asserted: the point is that the second page adds rows without
		// repeating any, even though the delete shifted the server's list by one.
		waitFor(() -> count(mine) > 19);
		Set<Integer> shown = new HashSet<>();
		for (int i = 1; i <= count(mine); i++) {
			// Set.add returns false for an id already seen, which fails the test on a duplicate
			// row.
			assertTrue(shown.add(((CommentEntity) adapter(mine).getItem(i)).getId()));
		}
		assertFalse(shown.contains(4));
		assertTrue(shown.contains(119)); // the oldest, on page 2
	}

	@Test
	public void courseCommentsLoadPageByPageAndOnlyTheUsersOwnCanBeDeleted() {
		// Twenty copies of entry 0 plus the two seed comments of course 50 make 22, one full page
		// and two more.
		for (int i = 0; i < 20; i++) {
			JSONObject c = (JSONObject) comments().getJSONObject(0).clone();
			c.put("id", String.valueOf(100 + i));
			comments().add(0, c); // older than the seed's own
		}
		CourseCommActivity course = openCourse();
		waitFor(() -> count(course) == 20);
		// newest first: uid 1001's own comment, then uid 1002's
		assertEquals(View.VISIBLE, row(course, 0).findViewById(R.id.delete_commentitem).getVisibility());
		assertEquals(View.GONE, row(course, 1).findViewById(R.id.delete_commentitem).getVisibility());
		scrollToEnd(course);
		// The second page brings the remaining two.
		waitFor(() -> count(course) == 22);

		row(course, 0).findViewById(R.id.delete_commentitem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		waitFor(() -> count(course) == 21);
		// With the user's comment gone, the newest row is now comment 1.
		assertEquals(1, ((CommentEntity) adapter(course).getItem(1)).getId());
	}

	@Test
	public void aCommentWithItsScoreIsSubmittedAndShownOnTheCourse() {
		CourseCommActivity course = openCourse();
		waitFor(() -> count(course) == 2);
		SubmitNewCommActivity submit = write(course);
		((RatingBar) submit.findViewById(R.id.ratingBar_create_comment)).setRating(4);
		((EditText) submit.findViewById(R.id.content_create_comment)).setText("写作练习很有帮助");
		// Both a rating and text are set first, since the screen refuses a comment missing either.
		submit.findViewById(R.id.submitComment__create_comm).performClick();
		// The writing screen closes only after the server accepts the comment.
		waitFor(submit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
		// The stub server appends new comments at the end of the array.
		JSONObject added = comments().getJSONObject(comments().size() - 1);
		assertEquals("写作练习很有帮助", added.getString("comment"));
		assertEquals("4", added.getString("score"));
		// The five stored fields are joined into one string, so a single assert shows which of
		// title, uid, jid, cid or pid is wrong.
		assertEquals("Android 开发入门/1001/25/50/8", added.getString("title") + "/" + added.getString("uid") + "/"
				+ added.getString("jid") + "/" + added.getString("cid") + "/" + added.getString("pid"));

		// Robolectric does not pass results between activities, so RESULT_OK is handed to the
		// course screen by hand; the screen then reloads and the count goes from 2 to 3.
		shadowOf(course).receiveResult(submit.getIntent(), Activity.RESULT_OK, new Intent());
		waitFor(() -> count(course) == 3);
		assertTrue(texts(row(course, 0)).contains("写作练习很有帮助"));
	}

	@Test
	public void anEmptyOrUnratedCommentIsRefusedAndTheDraftIsKept() {
		CourseCommActivity course = openCourse();
		SubmitNewCommActivity submit = write(course);
		View send = submit.findViewById(R.id.submitComment__create_comm);
		// The send button starts disabled, but performClick still runs its listener, so the next
		// toast shows that the handler checks for empty text itself.
		assertFalse(send.isEnabled());
		send.performClick();
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) submit.findViewById(R.id.content_create_comment)).setText("还没打分");
		// Typing any text enables the button.
		assertTrue(send.isEnabled());
		send.performClick();
		// Text without a rating gets the score warning instead.
		assertEquals("请先打分!", ShadowToast.getTextOfLatestToast());
		// leaving keeps the text for the next time
		submit.findViewById(R.id.back__create_comm).performClick();
		assertTrue(submit.isFinishing());
		// The reopened writing screen shows the text left behind.
		SubmitNewCommActivity again = write(course);
		assertEquals("还没打分", ((EditText) again.findViewById(R.id.content_create_comment)).getText().toString());
		// Nothing reached the server; the array still holds the 4 seed comments.
		assertEquals(4, comments().size());
	}

	@Test
	public void aCommentTheServerRefusesStaysOnTheScreen() {
		SubmitNewCommActivity submit = write(openCourse());
		((RatingBar) submit.findViewById(R.id.ratingBar_create_comment)).setRating(2);
		// blank text passes the screen's check; the server refuses it
		((EditText) submit.findViewById(R.id.content_create_comment)).setText("   ");
		submit.findViewById(R.id.submitComment__create_comm).performClick();
		// The refusal arrives asynchronously, so the test waits for its toast.
		waitFor(() -> "提交失败!".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the screen stays open so the user can edit and resend.
		assertFalse(submit.isFinishing());
		assertEquals(4, comments().size());
	}
}

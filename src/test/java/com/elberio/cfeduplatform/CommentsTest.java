package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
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
import com.elberio.cfeduplatform.entity.CommentEntity;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Course comments: my comments, a course's comments page by page, delete, and writing one with a score. */
public class CommentsTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedIn() {
		// as MainActivity stores them at login
		Util.saveStrPreference(app, "Uid", "1001");
		Util.saveStrPreference(app, "jid", "31");
	}

	/** Opens the course's comments as the free course's bottom bar does. */
	private CourseCommActivity openCourse(String title) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putInt("cid", 501);
		bundle.putInt("pid", 71);
		return Robolectric.buildActivity(CourseCommActivity.class,
				new Intent(app, CourseCommActivity.class).putExtra("bundle", bundle)).setup().get();
	}

	private static ListAdapter adapter(Activity screen) {
		return ((AutoListView) screen.findViewById(R.id.comment_listview)).getAdapter();
	}

	private static int count(Activity screen) {
		ListAdapter adapter = adapter(screen);
		return adapter == null ? 0 : adapter.getCount() - 2; // less the refresh header and load-more footer
	}

	private static View row(Activity screen, int i) {
		AutoListView list = (AutoListView) screen.findViewById(R.id.comment_listview);
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static JSONArray comments() {
		return StubServer.data().getJSONArray("course_comments");
	}

	@Test
	public void myCommentsOpenFromTheCourseListsMenuAndDeleteOne() {
		CommentActivity mine = CoursesTest.fromLeftMenu(R.id.comment_leftmenu, CommentActivity.class);
		waitFor(() -> count(mine) == 2);
		// uid 1001's comments in project 31, newest first
		assertEquals(4, ((CommentEntity) adapter(mine).getItem(1)).getId());
		assertEquals(2, ((CommentEntity) adapter(mine).getItem(2)).getId());
		View first = row(mine, 0);
		assertTrue(texts(first).contains("范文不错，就是视频有点短。"));
		assertTrue(texts(first).contains("评论 商务英语写作"));
		assertTrue(texts(first).contains("student"));
		assertEquals(3, ((RatingBar) first.findViewById(R.id.ratingBar_commentitem)).getProgress());
		first.findViewById(R.id.delete_commentitem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		waitFor(() -> count(mine) == 1);
		assertEquals(2, ((CommentEntity) adapter(mine).getItem(1)).getId());
		assertEquals(3, comments().size());
	}

	@Test
	public void courseCommentsLoadPageByPageAndOnlyTheUsersOwnCanBeDeleted() {
		for (int i = 0; i < 20; i++) {
			JSONObject c = (JSONObject) comments().getJSONObject(0).clone();
			c.put("id", String.valueOf(100 + i));
			comments().add(0, c); // older than the seed's own
		}
		CourseCommActivity course = openCourse("英语口语入门");
		waitFor(() -> count(course) == 20);
		// newest first: uid 1001's own comment, then uid 1002's
		assertEquals(View.VISIBLE, row(course, 0).findViewById(R.id.delete_commentitem).getVisibility());
		assertEquals(View.GONE, row(course, 1).findViewById(R.id.delete_commentitem).getVisibility());
		AutoListView list = (AutoListView) course.findViewById(R.id.comment_listview);
		// a screen tall enough to show the footer, as scrolling to the end does
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> count(course) == 22);

		row(course, 0).findViewById(R.id.delete_commentitem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		waitFor(() -> count(course) == 21);
		assertEquals(1, ((CommentEntity) adapter(course).getItem(1)).getId());
	}

	@Test
	public void aCommentWithItsScoreIsSubmittedAndShownOnTheCourse() {
		CourseCommActivity course = openCourse("商务英语写作");
		waitFor(() -> count(course) == 1);
		course.findViewById(R.id.submitComment_comments).performClick();
		Intent write = shadowOf(course).getNextStartedActivity();
		SubmitNewCommActivity submit = Robolectric.buildActivity(SubmitNewCommActivity.class, write).setup().get();
		((RatingBar) submit.findViewById(R.id.ratingBar_create_comment)).setRating(4);
		((EditText) submit.findViewById(R.id.content_create_comment)).setText("写作练习很有帮助");
		submit.findViewById(R.id.submitComment__create_comm).performClick();
		waitFor(submit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
		JSONObject added = comments().getJSONObject(comments().size() - 1);
		assertEquals("写作练习很有帮助", added.getString("comment"));
		assertEquals("4", added.getString("score"));
		assertEquals("商务英语写作", added.getString("title"));
		assertEquals("1001", added.getString("uid"));
		assertEquals("501", added.getString("cid"));

		shadowOf(course).receiveResult(write, Activity.RESULT_OK, new Intent());
		waitFor(() -> count(course) == 2);
		assertTrue(texts(row(course, 0)).contains("写作练习很有帮助"));
	}

	@Test
	public void anEmptyOrUnratedCommentIsRefusedAndTheDraftIsKept() {
		Bundle bundle = new Bundle();
		bundle.putString("title", "商务英语写作");
		Intent write = new Intent(app, SubmitNewCommActivity.class).putExtra("bundle", bundle);
		SubmitNewCommActivity submit = Robolectric.buildActivity(SubmitNewCommActivity.class, write).setup().get();
		View send = submit.findViewById(R.id.submitComment__create_comm);
		assertFalse(send.isEnabled());
		send.performClick();
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) submit.findViewById(R.id.content_create_comment)).setText("还没打分");
		assertTrue(send.isEnabled());
		send.performClick();
		assertEquals("请先打分!", ShadowToast.getTextOfLatestToast());
		// leaving keeps the text for the next time
		submit.findViewById(R.id.back__create_comm).performClick();
		assertTrue(submit.isFinishing());
		SubmitNewCommActivity again = Robolectric.buildActivity(SubmitNewCommActivity.class, write).setup().get();
		assertEquals("还没打分", ((EditText) again.findViewById(R.id.content_create_comment)).getText().toString());
		assertEquals(4, comments().size());
	}

	@Test
	public void aCommentTheServerRefusesStaysOnTheScreen() {
		Util.saveStrPreference(app, "Uid", "9999"); // no such account
		Bundle bundle = new Bundle();
		bundle.putString("title", "商务英语写作");
		SubmitNewCommActivity submit = Robolectric.buildActivity(SubmitNewCommActivity.class,
				new Intent(app, SubmitNewCommActivity.class).putExtra("bundle", bundle)).setup().get();
		((RatingBar) submit.findViewById(R.id.ratingBar_create_comment)).setRating(2);
		((EditText) submit.findViewById(R.id.content_create_comment)).setText("一般");
		submit.findViewById(R.id.submitComment__create_comm).performClick();
		waitFor(() -> "提交失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(submit.isFinishing());
		assertEquals(4, comments().size());
	}
}

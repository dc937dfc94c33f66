/*
 * Drives the discussion screens under Robolectric against the stub server and checks both what
 * they show and what the stub's discuss_posts array holds afterwards. Before every test the
 * student logs in. A test then reaches a topics screen through topics() or a MOOC catalogue row.
 * From there, shown() and topic() build each next screen from the intent the last one started and
 * poll until its list has the expected row count. The app's writes land in the live stub data, so
 * post() and last() read results straight from it. Handing a screen's result back with
 * receiveResult is what makes the earlier screen reload.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.CourseCommActivity;
import com.elberio.cfeduplatform.Activity.MyWendaActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.DiscussReplyActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseDiscussActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseDiscussDetailActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseDiscussJoinActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseDiscussSaveActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseDiscussSecondActivity;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseDiscussDiscusslistEntity;
import com.elberio.cfeduplatform.view.AutoListView;

import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A free course's and a MOOC's discussion, from their rows: the topics of an activity, a new topic, editing one, replies. */
public class DiscussionTest extends AppTest {
	@Before
	public void loggedIn() {
		// Runs before every test; a test may log in again with another account, as the poster test
		// does.
		logIn("student@example.com", "123456");
	}

	/**
	 * Read anew on every call, so posts the app adds or deletes through the stub are seen at once.
	 */
	private static JSONArray posts() {
		return StubServer.data().getJSONArray("discuss_posts");
	}

	/**
	 * A linear search by string id that returns null once the app has deleted that post, which the
	 * delete tests rely on.
	 */
	private static JSONObject post(String id) {
		for (int i = 0; i < posts().size(); i++) {
			if (id.equals(posts().getJSONObject(i).getString("id"))) {
				return posts().getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * The post a submit has just appended; assumes the array is not empty.
	 */
	private static JSONObject last() {
		return posts().getJSONObject(posts().size() - 1);
	}

	/**
	 * Counts only data rows: the list wraps its adapter in a HeaderViewListAdapter, and asking the
	 * wrapped adapter leaves the header rows out.
	 */
	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Builds row i anew from the wrapped adapter with no recycled view, so it works for rows that
	 * are not laid out on screen.
	 */
	private static View row(ListView list, int i) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	/** The text a WebView was last given, decoded as RichText encodes it. */
	private static String web(View view) throws Exception {
		// Reads the shadow's record of the last loadDataWithBaseURL call, so the view must have
		// been given its text that way.
		return URLDecoder.decode(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data, "utf-8");
	}

	/**
	 * Checks that the intent targets the expected activity before building it, so a wrong
	 * navigation fails here rather than as a cast error; setup() carries it through create, start
	 * and resume.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Course 50's row 环境问题讨论 (chapter 5014) opens its topics from its description. */
	private static FreeCourseDiscussActivity topics() {
		// Polls for the description text because the course page fills its catalogue after the
		// stub answers, and only then can its row be tapped.
		FreeCourseActivity course = FreeCourseTest.courseHome();
		waitFor(() -> FreeCourseTest.find(course.getWindow().getDecorView(), DESCRIPTION) != null);
		// This activity has two topics on first load.
		return shown(FreeCourseTest.tapRow(course, DESCRIPTION), 2);
	}

	/**
	 * Used both to find the row on the course page and to check the topics header.
	 */
	private static final String DESCRIPTION = "说说搭建开发环境时遇到的问题。";

	/** The topics screen that a row's request opens, once its topics have come. */
	private static FreeCourseDiscussActivity shown(Intent request, int topics) {
		FreeCourseDiscussActivity screen = open(FreeCourseDiscussActivity.class, request);
		// Only the first page-1 answer is awaited here.
		waitFor(() -> rows(list(screen)) == topics);
		// onCreate and onStart each ask for page 1: let the second answer come in too
		AtomicBoolean asked = new AtomicBoolean();
		// A marker queued behind whatever is already on the serial executor; once it has run, a
		// load queued before it has finished too, so later row counts do not shift under the test.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> asked.set(true));
		waitFor(asked::get);
		return screen;
	}

	private static ListView list(FreeCourseDiscussActivity screen) {
		return (ListView) screen.findViewById(R.id.freecourse_discusslistView);
	}

	private static ListView list(FreeCourseDiscussSecondActivity screen) {
		return (ListView) screen.findViewById(R.id.activity_discusssecond_listView);
	}

	/**
	 * The request that topic() last opened a topic with, kept so a test can hand a result back
	 * against that same request, as the topic-delete test does.
	 */
	private Intent topicRequest;

	/** Opens topic i of the list (a tap on its row, two header rows ahead of it). */
	private FreeCourseDiscussSecondActivity topic(FreeCourseDiscussActivity screen, int i, int replies) {
		// performItemClick takes the list position i + 2 and the row id i; topic 1, for example,
		// is clicked at position 3.
		list(screen).performItemClick(row(list(screen), i), i + 2, i);
		// getNextStartedActivity consumes the intent, so it is read right after the click.
		topicRequest = shadowOf(screen).getNextStartedActivity();
		FreeCourseDiscussSecondActivity second = open(FreeCourseDiscussSecondActivity.class, topicRequest);
		waitFor(() -> rows(list(second)) == replies);
		return second;
	}

	@Test
	public void anActivitysTopicsNewestFirstPageByPageAndItsDescriptionInDetail() throws Exception {
		FreeCourseDiscussActivity screen = topics();
		assertEquals("环境问题讨论", ((TextView) screen.findViewById(R.id.hand_textView1_text)).getText().toString());
		assertEquals("张测试\n2015-04-02\n1\n", texts(row(list(screen), 0)));
		assertTrue(web(row(list(screen), 0).findViewById(R.id.item_discuss_content)).contains("先装 JDK 再装开发工具"));
		assertEquals("李样例\n2015-04-01\n2\n", texts(row(list(screen), 1)));

		ListView list = list(screen);
		// Position 1 with id 0 is a header row above the topics; it opens the activity's detail,
		// not a topic.
		list.performItemClick(list.getChildAt(1), 1, 0);
		FreeCourseDiscussDetailActivity detail = open(FreeCourseDiscussDetailActivity.class, shadowOf(screen).getNextStartedActivity());
		assertEquals("环境问题讨论", ((TextView) detail.findViewById(R.id.hand_textView1_text)).getText().toString());
		assertTrue(web(detail.findViewById(R.id.discuss_tv_detail)).contains("说说搭建开发环境时遇到的问题。"));

		// Adds 20 copies of post 1 with ids 100 to 119, giving 22 topics: a full first page of 20,
		// then 2 more.
		for (int i = 0; i < 20; i++) {
			JSONObject more = (JSONObject) post("1").clone();
			more.put("id", String.valueOf(100 + i));
			posts().add(more);
		}
		((AutoListView) list).autoRefresh();
		waitFor(() -> rows(list) == 20);
		// Selecting near the end and then reporting an idle scroll state makes the list ask for
		// the next page; the looper is idled in between so the selection is laid out.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list) == 22);
		// The last of the 22 rows has the author and date of the original second row, so the order
		// holds across pages.
		assertTrue(texts(row(list, 21)).startsWith("李样例\n2015-04-01"));
	}

	/** Waits until the picture is the round copy of an avatar that the stub serves, of that size (Robolectric draws no circle). */
	private static void showsAvatar(ImageView picture, int size) {
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == size);
	}

	@Test
	public void theTopicsListIsHeadedByTheActivitysDescriptionAndShowsItsAuthorsPictures() throws Exception {
		FreeCourseDiscussActivity screen = topics();
		assertTrue(web(screen.findViewById(R.id.freecourse_discusscontentextView)).contains(DESCRIPTION));
		showsAvatar((ImageView) row(list(screen), 0).findViewById(R.id.item_discuss_userimg), 48); // 张测试's
		// Topic 1 has two replies.
		FreeCourseDiscussSecondActivity second = topic(screen, 1, 2);
		showsAvatar((ImageView) second.findViewById(R.id.activity_discusssecond_userimg), 8); // 李样例's
	}

	@Test
	public void aPosterLearnsTheCourseAndReachesHisTopicFromHisCourseList() {
		logIn("13800000001", "654321"); // 李样例, on project 25 as the last login left it
		// Here the same author-only layout that the replies test finds GONE for the student is
		// VISIBLE.
		FreeCourseDiscussSecondActivity his = topic(topics(), 1, 2);
		assertEquals(View.VISIBLE, his.findViewById(R.id.activity_discusssecondLinearLayout).getVisibility());
	}

	@Test
	public void aMoocsDiscussionRowOpensItsTopicsAndTheUsersOwnTopic() throws Exception {
		// A different course, opened by its name in the course list.
		FreeCourseActivity course = FreeCourseTest.openFromCourseList("数据结构");
		ExpandableListView catalogue = (ExpandableListView) course.findViewById(R.id.floatingGroupExpandableListView);
		// Both chapter groups must be loaded before a flat position can be clicked.
		waitFor(() -> catalogue.getExpandableListAdapter().getGroupCount() == 2);
		// chapter 1 and its two lessons, then chapter 2 (树) and its lesson 遍历讨论
		catalogue.performItemClick(null, 4, 0);
		// This discussion has one topic and no replies yet.
		FreeCourseDiscussActivity screen = shown(shadowOf(course).getNextStartedActivity(), 1);
		assertEquals("遍历讨论", ((TextView) screen.findViewById(R.id.hand_textView1_text)).getText().toString());
		assertTrue(web(screen.findViewById(R.id.freecourse_discusscontentextView)).contains("比较树的几种遍历。"));
		assertEquals("张测试\n2015-04-05\n0\n", texts(row(list(screen), 0)));
		FreeCourseDiscussSecondActivity second = topic(screen, 0, 0);
		assertTrue(web(second.findViewById(R.id.activity_discusssecond__content)).contains("左根右"));
		// The student wrote this topic, so the author-only layout shows.
		assertEquals(View.VISIBLE, second.findViewById(R.id.activity_discusssecondLinearLayout).getVisibility());
	}

	@Test
	public void aNewTopicIsAddedToTheActivityAndTheListReloads() {
		FreeCourseDiscussActivity screen = topics();
		// The header's action button starts the new-topic screen.
		screen.findViewById(R.id.hand_textView1_action).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		// The plan id travels as the string extra Planid.
		assertEquals("8", request.getStringExtra("Planid"));
		FreeCourseDiscussJoinActivity join = open(FreeCourseDiscussJoinActivity.class, request);
		View submit = join.findViewById(R.id.hand_textView1_action);
		((EditText) join.findViewById(R.id.discuss_et_title)).setText("要装哪个版本的 JDK");
		// Submit stays disabled until both title and description hold text.
		assertFalse(submit.isEnabled());
		((EditText) join.findViewById(R.id.discuss_et_describe)).setText("8 还是 17？");
		assertTrue(submit.isEnabled());
		submit.performClick();
		waitFor(join::isFinishing);
		assertEquals("数据提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2003, shadowOf(join).getResultCode());
		// Joins the stored fields of the new post in one string; fid is 0 for this topic, where
		// the reply in the replies test stores 1.
		assertEquals("0/5014/8/25/1001/要装哪个版本的 JDK/8 还是 17？", last().getString("fid") + "/" + last().getString("themeid") + "/"
				+ last().getString("pid") + "/" + last().getString("jid") + "/" + last().getString("uid") + "/"
				+ last().getString("title") + "/" + last().getString("content"));

		// Feeds the join screen's result back as if it had returned; that makes the topics screen
		// reload to three topics.
		shadowOf(screen).receiveResult(request, 2003, shadowOf(join).getResultIntent());
		waitFor(() -> rows(list(screen)) == 3);
		// The new topic heads the list.
		assertEquals("张测试\n", texts(row(list(screen), 0)).substring(0, 4));
	}

	@Test
	public void theAuthorEditsATopicAndGetsItBackUnderResult2003() throws Exception {
		// Topic 0 is the student's own and has one reply.
		FreeCourseDiscussSecondActivity second = topic(topics(), 0, 1);
		// The write button opens the editor for this topic.
		second.findViewById(R.id.activity_discusssecond_write).performClick();
		Intent request = shadowOf(second).getNextStartedActivity();
		FreeCourseDiscussSaveActivity save = open(FreeCourseDiscussSaveActivity.class, request);
		// The editor is titled with the topic's title.
		assertEquals("我的安装顺序", ((TextView) save.findViewById(R.id.hand_textView1_text)).getText().toString());
		((EditText) save.findViewById(R.id.discuss_et_describe)).setText("先装 JDK，再装开发工具和模拟器");
		save.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(save::isFinishing);
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2003, shadowOf(save).getResultCode());
		// The edited entity comes back in the result under discussEntity, and the stub's post 2
		// holds the same text, so topic 0 is post 2.
		FreeCourseDiscussDiscusslistEntity back = (FreeCourseDiscussDiscusslistEntity) shadowOf(save).getResultIntent()
				.getSerializableExtra("discussEntity");
		assertEquals("我的安装顺序/先装 JDK，再装开发工具和模拟器", back.getTitle() + "/" + back.getContent());
		assertEquals("我的安装顺序/先装 JDK，再装开发工具和模拟器", post("2").getString("title") + "/" + post("2").getString("content"));

		// Once the result is handed back, the topic screen updates its content in place; no reload
		// is awaited.
		shadowOf(second).receiveResult(request, 2003, shadowOf(save).getResultIntent());
		assertTrue(web(second.findViewById(R.id.activity_discusssecond__content)).contains("先装 JDK，再装开发工具和模拟器"));
	}

	@Test
	public void aTopicsRepliesAReplyAndTheUsersOwnDeleted() throws Exception {
		FreeCourseDiscussActivity screen = topics();
		// Topic 1 belongs to the other user, so the author-only layout is gone.
		FreeCourseDiscussSecondActivity second = topic(screen, 1, 2);
		assertEquals(View.GONE, second.findViewById(R.id.activity_discusssecondLinearLayout).getVisibility());
		assertEquals("李样例\n", texts(row(list(second), 0)));
		// The delete icon is hidden on the other user's reply and shown on the student's own.
		assertEquals(View.INVISIBLE, row(list(second), 0).findViewById(R.id.dele_huifu).getVisibility());
		assertEquals("张测试\n", texts(row(list(second), 1)));
		assertTrue(web(row(list(second), 1).findViewById(R.id.item_discusstwo_content)).contains("在 BIOS 里打开虚拟化"));
		assertEquals(View.VISIBLE, row(list(second), 1).findViewById(R.id.dele_huifu).getVisibility());

		second.findViewById(R.id.hand_textView1_action).performClick();
		Intent request = shadowOf(second).getNextStartedActivity();
		DiscussReplyActivity reply = open(DiscussReplyActivity.class, request);
		((EditText) reply.findViewById(R.id.discussreply_et_content)).setText("我的也是这样好的");
		reply.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(reply::isFinishing);
		assertEquals(2003, shadowOf(reply).getResultCode());
		// fid is 1 for a reply, against 0 for a new topic.
		assertEquals("1/5014/8/25/1001/我的也是这样好的", last().getString("fid") + "/" + last().getString("themeid") + "/"
				+ last().getString("pid") + "/" + last().getString("jid") + "/" + last().getString("uid") + "/"
				+ last().getString("content"));
		shadowOf(second).receiveResult(request, 2003, shadowOf(reply).getResultIntent());
		// After the result is handed back, the replies reload with the new one among them: three
		// rows.
		waitFor(() -> rows(list(second)) == 3);

		// The new reply is row 0 after the reload; the stub stored it as post 8, which is then
		// gone.
		row(list(second), 0).findViewById(R.id.item_discussnumbertwolayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		waitFor(() -> rows(list(second)) == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(post("8"));
		// The reply count falls back to 1.
		assertEquals("1", ((TextView) second.findViewById(R.id.activity_discusssecond_number)).getText().toString());
		// The topic screen sets result 2003 on a delete, ready for the topics list when it
		// returns.
		assertEquals(2003, shadowOf(second).getResultCode());
	}

	@Test
	public void theAuthorDeletesATopicWithItsRepliesAndTheListReloads() {
		FreeCourseDiscussActivity screen = topics();
		FreeCourseDiscussSecondActivity second = topic(screen, 0, 1);
		second.findViewById(R.id.activity_discusssecond_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		waitFor(second::isFinishing);
		assertEquals(2003, shadowOf(second).getResultCode());
		// Deleting topic 0 removes post 2 and also its reply, post 5, from the stub.
		assertNull(post("2"));
		assertNull(post("5"));
		// No result data is passed; the code alone makes the topics screen reload, down to one
		// topic.
		shadowOf(screen).receiveResult(topicRequest, 2003, null);
		waitFor(() -> rows(list(screen)) == 1);
	}

	@Test
	public void theUserEditsAnOwnReply() {
		FreeCourseDiscussSecondActivity second = topic(topics(), 1, 2);
		// The edit icon on reply 1, the student's own.
		row(list(second), 1).findViewById(R.id.item_discussicontwo).performClick();
		Intent request = shadowOf(second).getNextStartedActivity();
		DiscussReplyActivity edit = open(DiscussReplyActivity.class, request);
		EditText content = (EditText) edit.findViewById(R.id.discussreply_et_content);
		assertEquals("在 BIOS 里打开虚拟化", content.getText().toString());
		content.setText("在 BIOS 里打开 VT-x");
		edit.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(edit::isFinishing);
		assertEquals(2003, shadowOf(edit).getResultCode());
		// A reply keeps an empty title; only its content changes.
		assertEquals("/在 BIOS 里打开 VT-x", post("3").getString("title") + "/" + post("3").getString("content"));
	}

	@Test
	public void aRefusedReplyShowsTheServersMessageAndStays() {
		FreeCourseDiscussSecondActivity second = topic(topics(), 1, 2);
		second.findViewById(R.id.hand_textView1_action).performClick();
		DiscussReplyActivity reply = open(DiscussReplyActivity.class, shadowOf(second).getNextStartedActivity());
		View send = reply.findViewById(R.id.hand_textView1_action);
		// Send starts disabled.
		assertFalse(send.isEnabled());
		((EditText) reply.findViewById(R.id.discussreply_et_content)).setText("   ");
		send.performClick();
		waitFor(() -> "参数错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reply.isFinishing());
		// The stub still holds its seven posts, so nothing was added.
		assertEquals(7, posts().size());
	}

	@Test
	public void theBottomBarsOpenTheSectionsNotesAndTheCoursesQuestionsAndComments() {
		FreeCourseDiscussActivity screen = topics();
		screen.findViewById(R.id.free_course_bottombar_notes).performClick();
		Bundle notes = shadowOf(screen).getNextStartedActivity().getBundleExtra("bundle");
		// The notes screen gets course 50, plan 8 and chapter 5014 as ints in its bundle.
		assertEquals("50/8/5014", notes.getInt("cid") + "/" + notes.getInt("pid") + "/" + notes.getInt("vid"));
		screen.findViewById(R.id.free_course_bottombar_asks).performClick();
		Intent asks = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyWendaActivity.class.getName(), asks.getComponent().getClassName());
		// The questions screen opens with the bundle flag set.
		assertTrue(asks.getBundleExtra("bundle").getBoolean("flag"));

		FreeCourseDiscussSecondActivity topic = topic(screen, 0, 1);
		topic.findViewById(R.id.free_course_bottombar_comments).performClick();
		Intent comments = shadowOf(topic).getNextStartedActivity();
		assertEquals(CourseCommActivity.class.getName(), comments.getComponent().getClassName());
		// From a topic, the comments bar passes the course title and its course and plan ids.
		assertEquals("Android 开发入门/50/8", comments.getBundleExtra("bundle").getString("title") + "/"
				+ comments.getBundleExtra("bundle").getInt("cid") + "/" + comments.getBundleExtra("bundle").getInt("pid"));
	}
}

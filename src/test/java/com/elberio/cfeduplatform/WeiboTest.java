/*
 * Exercises the app's microblog screens in Robolectric, starting from a logged-in first screen and
 * following each started Intent into the next activity with open(). Tests change the shared arrays
 * in StubServer.data() to seed posts, comments and collections. They then wait on adapter counts
 * and row texts until the screens reflect those changes, and some read the arrays back to check
 * what the app sent. Rows are read by calling the wrapped adapter's getView directly, so every
 * helper works on freshly built row views.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.Frist_Interface;
import com.elberio.cfeduplatform.Activity.ScreenSplashActivity;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.function.weibo.activity.AollectActivity;
import com.elberio.cfeduplatform.function.weibo.activity.Comment;
import com.elberio.cfeduplatform.function.weibo.activity.Dosaveweibo;
import com.elberio.cfeduplatform.function.weibo.activity.Fans;
import com.elberio.cfeduplatform.function.weibo.activity.MyMicroblogList;
import com.elberio.cfeduplatform.function.weibo.activity.Particulars;
import com.elberio.cfeduplatform.function.weibo.activity.Praise;
import com.elberio.cfeduplatform.function.weibo.activity.ReplyComment;
import com.elberio.cfeduplatform.function.weibo.activity.ShowImageActivity;
import com.elberio.cfeduplatform.function.weibo.activity.Topic;
import com.elberio.cfeduplatform.function.weibo.activity.Transmit;
import com.elberio.cfeduplatform.function.weibo.activity.WeiboActivity;
import com.elberio.cfeduplatform.function.weibo.activity.Weibo_My_Means;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The microblog: its home, the feed, a post's detail, comments, praise, reposts, collections, my page, pictures. */
public class WeiboTest extends AppTest {
	/**
	 * Robolectric's application, used for its shadow (latest popup window) and for connectivity
	 * and preference state.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test, so each one starts logged in; circle() then consumes the screen that
	 * this login started.
	 */
	@Before
	public void loggedIn() {
		logIn("student@example.com", "123456");
	}

	/**
	 * Looks up the named array on each call; tests add to and edit these arrays in place, and the
	 * app's later requests see the change.
	 */
	private static JSONArray data(String key) {
		return StubServer.data().getJSONArray(key);
	}

	/**
	 * Linear search for the first element whose idKey value equals id; returns null when none
	 * matches, which tests use with assertNull to check that a server-side delete happened.
	 */
	private static JSONObject find(String key, String idKey, String id) {
		for (int i = 0; i < data(key).size(); i++) {
			if (id.equals(data(key).getJSONObject(i).getString(idKey))) {
				return data(key).getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Checks the Intent's target class before building it, so a click that started another screen
	 * fails here with both class names rather than with a cast error later.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The cast assumes the list was given header or footer views, so ListView wrapped its adapter;
	 * unwrapping makes getCount count data rows only.
	 */
	private static BaseAdapter adapter(ListView list) {
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Builds a fresh row for data position i with no recycled view; clicks on its children run the
	 * adapter's listeners even though the view is not attached to the list.
	 */
	private static View row(ListView list, int i) {
		return adapter(list).getView(i, null, list);
	}

	/**
	 * Feed screens keep their list under the superlistview id; the comment, praise, collection and
	 * my-posts screens use comment_superlistview, read by list() below.
	 */
	private static AutoListView feed(Activity screen) {
		return ((SuperListView) screen.findViewById(R.id.superlistview)).getAutoListView();
	}

	private static AutoListView list(Activity screen) {
		return ((SuperListView) screen.findViewById(R.id.comment_superlistview)).getAutoListView();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The app's start for the microblog: the circle tab of the first screen (which the login opened) opens its home. */
	static WeiboActivity circle() {
		// The login left the first screen as the application's next started activity; reading it
		// here removes it from that queue.
		Frist_Interface first = Robolectric.buildActivity(Frist_Interface.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		// The circle tab starts the microblog home from the first screen, so that Intent is queued
		// on the first screen's shadow.
		first.findViewById(R.id.bottomMenu_teamTitle).performClick();
		return open(WeiboActivity.class, shadowOf(first).getNextStartedActivity());
	}

	private WeiboActivity home() {
		WeiboActivity home = circle();
		// Waits for all six seeded posts with the newest one first, so the row indices that tests
		// use (0, 1, 2, 4) name fixed posts.
		waitFor(() -> adapter(feed(home)).getCount() == 6
				&& "复习重点是第五章".equals(text(row(feed(home), 0), R.id.tmicroblog_item_content_extView1)));
		return home;
	}

	@Test
	public void theCircleTabOpensTheMicroblogHomeWithItsPages() {
		WeiboActivity home = home();
		assertEquals("张测试", text(home, R.id.microblogall_textView));
		// texts joins a row's texts, each followed by a newline; this row is an original post from
		// another user.
		assertEquals("王小明\n2015-03-05 09:00\n来自电脑\n复习重点是第五章\n0\n1\n0\n", texts(row(feed(home), 0)));
		// Row 2 is a repost: its own text is followed by the reposted author and text.
		assertEquals("李样例\n2015-03-03 12:00\n来自手机\n收到，马上做\n王小明\n本周作业：完成第三章练习\n0\n0\n0\n",
				texts(row(feed(home), 2)));

		home.findViewById(R.id.rb_weibo_information).performClick();
		// Runs the work the tab switch posted on the main looper before visibility is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.findViewById(R.id.information_comment_RelativeLayout).isShown());
		assertFalse(feed(home).isShown());

		home.findViewById(R.id.rb_weibo_my).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> "张测试".equals(text(home, R.id.user_name_textView2)));
		// The three counts on my page joined with slashes: posts, then attention, then fans.
		assertEquals("2/1/1", text(home, R.id.user_info_web_num_textView2) + "/"
				+ text(home, R.id.user_info__attention_tv) + "/" + text(home, R.id.user_info_fasn_tv));

		home.findViewById(R.id.rb_weibo_do).performClick();
		Intent write = shadowOf(home).getNextStartedActivity();
		assertEquals(Dosaveweibo.class.getName(), write.getComponent().getClassName());
		// Tapping write only starts the editor; the radio group stays on the my page tab.
		assertTrue(((RadioButton) home.findViewById(R.id.rb_weibo_my)).isChecked());
		// Puts a new post (a copy of post 3 with id 8) on the server as though the editor had sent
		// it, then returns result code 21 to the home.
		JSONObject post = (JSONObject) find("weibo_posts", "weibo_id", "3").clone();
		post.put("weibo_id", "8");
		post.put("content", "刚写的");
		data("weibo_posts").add(post);
		shadowOf(home).receiveResult(write, 21, new Intent());
		// On result 21 the home reloads the feed, shows the new post on top and switches back to
		// the feed tab.
		waitFor(() -> feed(home).isShown() && "刚写的".equals(text(row(feed(home), 0), R.id.tmicroblog_item_content_extView1)));
		assertTrue(((RadioButton) home.findViewById(R.id.rb_weibo_classify)).isChecked());

		// topics opened as the task's root go back to a microblog home that goes back to the splash screen
		home.findViewById(R.id.weibo_my_topic).performClick();
		Topic topic = open(Topic.class, shadowOf(home).getNextStartedActivity());
		topic.onBackPressed();
		// Back from the topic screen starts a fresh microblog home instead of returning, and back
		// there finishes it and starts the splash screen.
		WeiboActivity fromTopic = open(WeiboActivity.class, shadowOf(topic).getNextStartedActivity());
		fromTopic.onBackPressed();
		assertTrue(fromTopic.isFinishing());
		assertEquals(ScreenSplashActivity.class.getName(), shadowOf(fromTopic).getNextStartedActivity().getComponent().getClassName());
	}

	/** The detail of the post in the feed's row i, opened by tapping its text. */
	private Particulars detail(WeiboActivity home, int i) {
		// Taps the row's text rather than the whole row; the detail is started from the home.
		row(feed(home), i).findViewById(R.id.tmicroblog_item_content_extView1).performClick();
		return open(Particulars.class, shadowOf(home).getNextStartedActivity());
	}

	private static ListView detailList(Particulars detail) {
		return (ListView) detail.findViewById(R.id.particular_listView1);
	}

	private static View popup() {
		// Content of the most recent popup; the call throws if no popup has been shown yet.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void confirm() {
		// Presses OK in the most recent dialog, which the delete actions open before they take
		// effect.
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
	}

	@Test
	public void theFeedPagesOnAndAPostIsPraisedAndCollected() {
		// Twelve more posts, ids 100 to 111, make 18 in all; the first page shows 15, newest
		// first, so "第11条" (added last) is on top.
		for (int i = 0; i < 12; i++) {
			JSONObject post = (JSONObject) find("weibo_posts", "weibo_id", "1").clone();
			post.put("weibo_id", String.valueOf(100 + i));
			post.put("content", "第" + i + "条");
			data("weibo_posts").add(post);
		}
		WeiboActivity home = circle();
		AutoListView list = feed(home);
		waitFor(() -> adapter(list).getCount() == 15 && "第11条".equals(text(row(list, 0), R.id.tmicroblog_item_content_extView1)));
		// Selecting the second-to-last row and then reporting an idle scroll state makes the list
		// load its next page; the idle() between them lets the selection be laid out first.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds the remaining 3 posts (15 + 3 = 18); row 15, the first of them, is
		// the oldest seeded post.
		waitFor(() -> adapter(list).getCount() == 18);
		View mine = row(list, 15);
		assertEquals("第一次发微博", text(mine, R.id.tmicroblog_item_content_extView1));

		mine.findViewById(R.id.praiseRelativeLayout).performClick();
		// Praising raises the count from 1 to 2 and switches to the filled icon; the second tap
		// below takes the count back to 1.
		waitFor(() -> "2".equals(text(mine, R.id.microblog_item_praise_num_textView1)));
		assertEquals(R.drawable.incondianzan, shadowOf(((ImageView) mine.findViewById(R.id.microblog_item_praise_imageView4)).getDrawable()).getCreatedFromResId());
		mine.findViewById(R.id.praiseRelativeLayout).performClick();
		waitFor(() -> "1".equals(text(mine, R.id.microblog_item_praise_num_textView1)));

		// The row's menu button opens a popup that offers collecting, because this post is not yet
		// collected.
		mine.findViewById(R.id.microblog_del).performClick();
		assertEquals("收藏", text(popup(), R.id.collect_textView1));
		popup().findViewById(R.id.collect_ll).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Two collections were seeded, so the new one is the third entry and belongs to post 3.
		assertEquals("3", data("weibo_collects").getJSONObject(2).getString("weibo_id"));
	}

	@Test
	public void aPostsDetailListsCommentsRepostsAndPraiseAndDeletesOwnComment() {
		WeiboActivity home = home();
		// Row 4 is post 2; its detail opens on the comments tab with two comments.
		Particulars detail = detail(home, 4);
		ListView list = detailList(detail);
		waitFor(() -> adapter(list).getCount() == 2 && "评论 2".equals(text(detail, R.id.particlars_comment_num_textView1)));
		assertEquals("本周作业：完成第三章练习", text(detail, R.id.particlars_content_extView1));
		assertEquals("转发 1/点赞 2", text(detail, R.id.particlars_transmit_num_textView1) + "/" + text(detail, R.id.particlars_praise_num_textView1));
		assertEquals("李样例\n2015-03-02 12:00\n回复@张测试:同学好\n", texts(row(list, 0)));

		// Tapping the repost count switches the list to reposts (1 row); tapping the praise count
		// switches it to praise (2 rows).
		detail.findViewById(R.id.particlars_transmit_num_textView1).performClick();
		waitFor(() -> adapter(list).getCount() == 1);
		assertEquals("李样例\n2015-03-03 12:00\n收到，马上做\n", texts(row(list, 0)));
		detail.findViewById(R.id.particlars_praise_num_textView1).performClick();
		waitFor(() -> adapter(list).getCount() == 2 && texts(row(list, 0)).startsWith("李样例\n"));

		detail.findViewById(R.id.particlars_comment_num_textView1).performClick();
		waitFor(() -> adapter(list).getCount() == 2 && texts(row(list, 1)).contains("老师好"));
		// Long-list item clicks take a list position, which here is not the same as the data row
		// index.
		list.performItemClick(row(list, 1), 3, 3);
		// The delete entry is shown because this comment is the logged-in user's own.
		assertTrue(popup().findViewById(R.id.del_ll).isShown());
		popup().findViewById(R.id.del_ll).performClick();
		confirm();
		waitFor(() -> adapter(list).getCount() == 1);
		assertEquals("评论 1", text(detail, R.id.particlars_comment_num_textView1));
		// A deleted comment is removed from the server array, not just marked.
		assertNull(find("weibo_comments", "comment_id", "2"));
	}

	@Test
	public void aPostWithMoreCommentsThanAPageShowsTheirTotal() {
		for (int i = 0; i < 19; i++) {
			// Nineteen copies of comment 2 bring post 2 to 21 comments.
			data("weibo_comments").add(((JSONObject) find("weibo_comments", "comment_id", "2").clone()).fluentPut("comment_id", "" + (100 + i)));
		}
		Particulars detail = detail(home(), 4);
		// One page holds 20 comments, yet the header shows 21, so the total comes from the server
		// rather than from the loaded rows.
		waitFor(() -> adapter(detailList(detail)).getCount() == 20 && "评论 21".equals(text(detail, R.id.particlars_comment_num_textView1)));
	}

	@Test
	public void tappingThePostAboveThreeCommentsOpensNothing() {
		WeiboActivity home = home();
		Particulars detail = detail(home, 4);
		ListView list = detailList(detail);
		waitFor(() -> adapter(list).getCount() == 2);
		detail.findViewById(R.id.particlars_comment_RelativeLayout).performClick();
		Intent request = shadowOf(detail).getNextStartedActivity();
		// A third comment is sent through the reply screen so that the post has three comments.
		ReplyComment reply = open(ReplyComment.class, request);
		((EditText) reply.findViewById(R.id.replycomment_editText1)).setText("第三条");
		reply.findViewById(R.id.replycomment_issue_TextView).performClick();
		waitFor(reply::isFinishing);
		// Robolectric does not pass a result between activities built separately, so the reply's
		// result is handed to the detail by hand.
		shadowOf(detail).receiveResult(request, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		waitFor(() -> adapter(list).getCount() == 3);

		// A click at position 1 with id 0 opens neither a popup nor a screen, and the list keeps
		// its three rows.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertNull(shadowOf(app).getLatestPopupWindow());
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(3, adapter(list).getCount());
	}

	@Test
	public void ownPostIsDeletedFromItsDetailAndOthersOfferNoDelete() {
		WeiboActivity home = home();
		Particulars others = detail(home, 0);
		// Row 0 belongs to another user, so the popup hides its delete entry.
		others.findViewById(R.id.microblog_del).performClick();
		assertFalse(popup().findViewById(R.id.del_ll).isShown());

		Particulars mine = detail(home, 1);
		mine.findViewById(R.id.microblog_del).performClick();
		popup().findViewById(R.id.del_ll).performClick();
		confirm();
		waitFor(mine::isFinishing);
		// Deleting one's own post finishes the detail with result 21, the same code the home takes
		// as a change to the feed.
		assertEquals(21, shadowOf(mine).getResultCode());
		// The server keeps the deleted post (id 5) but sets its isdel flag to "1".
		assertEquals("1", find("weibo_posts", "weibo_id", "5").getString("isdel"));
	}

	@Test
	public void commentsToMeAreListedAndAnsweredAndAnEmptyAnswerIsRefused() {
		WeiboActivity home = home();
		home.findViewById(R.id.rb_weibo_information).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.information_comment_RelativeLayout).performClick();
		Comment comments = open(Comment.class, shadowOf(home).getNextStartedActivity());
		ListView list = list(comments);
		// Three comments are addressed to the logged-in user; each row shows the author, the word
		// reply, the time, the comment and the commented post's text.
		waitFor(() -> adapter(list).getCount() == 3);
		assertEquals("王小明\n回复\n2015-03-04 21:00\n记得很清楚\n今天的笔记\n", texts(row(list, 0)));

		row(list, 0).findViewById(R.id.wei_huifui_TextView).performClick();
		ReplyComment reply = open(ReplyComment.class, shadowOf(comments).getNextStartedActivity());
		reply.findViewById(R.id.replycomment_issue_TextView).performClick();
		// An empty reply is refused with a toast, and the reply screen stays open.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.replycomment_editText1)).setText("谢谢老师");
		reply.findViewById(R.id.replycomment_issue_TextView).performClick();
		waitFor(reply::isFinishing);
		assertEquals(21, shadowOf(reply).getResultCode());
		JSONObject added = data("weibo_comments").getJSONObject(data("weibo_comments").size() - 1);
		// The reply goes to post 5 from the logged-in user (1001) and answers the comment's author
		// (1003).
		assertEquals("5/1001/1003/谢谢老师", added.getString("weibo_id") + "/" + added.getString("uid") + "/"
				+ added.getString("reply_uid") + "/" + added.getString("content"));
		// Five comments were seeded, so the reply is the only one added.
		assertEquals(6, data("weibo_comments").size());

		list.performItemClick(row(list, 0), 1, 0);
		Bundle bundle = shadowOf(comments).getNextStartedActivity().getBundleExtra("bundle");
		// Tapping a row opens its post, with type "1" in the bundle beside the post.
		assertEquals("5/1", ((MicroblogUser) bundle.getSerializable("user")).getWeibo_id() + "/" + bundle.getString("type"));

		// the screen closes on back only
		comments.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(comments.isFinishing());
		comments.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(comments.isFinishing());
	}

	@Test
	public void praiseOfMyPostsIsListedAndOpensThePost() {
		WeiboActivity home = home();
		home.findViewById(R.id.rb_weibo_information).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.information_praise_RelativeLayout).performClick();
		Praise praise = open(Praise.class, shadowOf(home).getNextStartedActivity());
		ListView list = list(praise);
		// Two praises of my posts are listed, each showing the praised post's text.
		waitFor(() -> adapter(list).getCount() == 2);
		assertEquals("王小明\n回复\n2015-03-04 21:05\n赞了这条微博\n今天的笔记\n", texts(row(list, 0)));
		// Row 1 opens the detail of the oldest post, which has one comment.
		list.performItemClick(row(list, 1), 2, 1);
		Particulars detail = open(Particulars.class, shadowOf(praise).getNextStartedActivity());
		waitFor(() -> "第一次发微博".equals(text(detail, R.id.particlars_content_extView1)));
		assertEquals("评论 1", text(detail, R.id.particlars_comment_num_textView1));
	}

	@Test
	public void aPostAndARepostAreRepostedWithAComment() {
		WeiboActivity home = home();
		row(feed(home), 4).findViewById(R.id.transmitRelativeLayout).performClick();
		Intent request = shadowOf(home).getNextStartedActivity();
		Transmit transmit = open(Transmit.class, request);
		// The checkbox offers to send the repost's text as a comment to the post's author.
		assertEquals("同时评论给王小明", text(transmit, R.id.transmit_checkBox1));
		((EditText) transmit.findViewById(R.id.transmit_editText1)).setText("转给大家");
		((CheckBox) transmit.findViewById(R.id.transmit_checkBox1)).setChecked(true);
		transmit.findViewById(R.id.transmit_issue_TextView).performClick();
		waitFor(transmit::isFinishing);
		// With the box checked, one post and one comment are added to the server (5 seeded
		// comments + 1).
		waitFor(() -> data("weibo_comments").size() == 6);
		JSONObject repost = data("weibo_posts").getJSONObject(data("weibo_posts").size() - 1);
		// The repost comes from user 1001 and points at post 2 through transpond_id.
		assertEquals("1001/2/转给大家", repost.getString("uid") + "/" + repost.getString("transpond_id") + "/" + repost.getString("content"));
		assertEquals("转给大家", data("weibo_comments").getJSONObject(5).getString("content"));
		shadowOf(home).receiveResult(request, shadowOf(transmit).getResultCode(), shadowOf(transmit).getResultIntent());
		// Once the result comes back, the reposted row's repost count goes from 1 to 2.
		assertEquals("2", text(row(feed(home), 4), R.id.microblog_item_transmit_num_textView1));

		// the repost's row (a late load of the feed may already show the new repost on top)
		int row = 0;
		// Walks the rows until the repost's text is found; the walk fails past the last row if the
		// repost is not shown.
		while (!"收到，马上做".equals(text(row(feed(home), row), R.id.tmicroblog_item_content_extView1))) {
			row++;
		}
		row(feed(home), row).findViewById(R.id.transmitRelativeLayout).performClick();
		Transmit again = open(Transmit.class, shadowOf(home).getNextStartedActivity());
		// Reposting a repost fills the editor with "//@" plus the author, a colon and the repost's
		// text.
		assertEquals("//@李样例:收到，马上做", ((EditText) again.findViewById(R.id.transmit_editText1)).getText().toString());
		again.findViewById(R.id.transmit_issue_TextView).performClick();
		waitFor(again::isFinishing);
		// The new post still points at the original post 2, not at the repost it was made from.
		assertEquals("2", data("weibo_posts").getJSONObject(data("weibo_posts").size() - 1).getString("transpond_id"));
	}

	@Test
	public void anEmptyRepostWithItsCommentCommentsItsText() {
		WeiboActivity home = home();
		row(feed(home), 4).findViewById(R.id.transmitRelativeLayout).performClick();
		Transmit transmit = open(Transmit.class, shadowOf(home).getNextStartedActivity());
		((CheckBox) transmit.findViewById(R.id.transmit_checkBox1)).setChecked(true);
		// Comment count before sending; the new comment is expected at exactly this index.
		int comments = data("weibo_comments").size();
		transmit.findViewById(R.id.transmit_issue_TextView).performClick();
		waitFor(() -> data("weibo_comments").size() == comments + 1);
		// An empty repost with its comment box checked gets the default text "转发微博" for both the
		// comment and the post.
		assertEquals("转发微博", data("weibo_comments").getJSONObject(comments).getString("content"));
		assertEquals("转发微博", data("weibo_posts").getJSONObject(data("weibo_posts").size() - 1).getString("content"));
	}

	@Test
	public void collectionsAreListedAndUncollectedAndTheirPostsCommented() {
		WeiboActivity home = home();
		home.findViewById(R.id.rb_weibo_information).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.information_shouc_RelativeLayout).performClick();
		AollectActivity collects = open(AollectActivity.class, shadowOf(home).getNextStartedActivity());
		ListView list = list(collects);
		// Two collections are seeded; the first row is the newest post.
		waitFor(() -> adapter(list).getCount() == 2);
		assertEquals("复习重点是第五章", text(row(list, 0), R.id.tmicroblog_item_content_extView1));

		row(list, 0).findViewById(R.id.microblog_del).performClick();
		// The same menu in the collections list offers uncollecting instead of collecting.
		assertEquals("取消收藏", text(popup(), R.id.collect_textView1));
		popup().findViewById(R.id.collect_ll).performClick();
		waitFor(() -> adapter(list).getCount() == 1);
		// Uncollecting removes the entry from the server array and removes its row.
		assertEquals(1, data("weibo_collects").size());

		row(list, 0).findViewById(R.id.weibao_commentRelativeLayout).performClick();
		// The comment button passes the post (2) and its author (1003) in a bundle, under the key
		// "User".
		ComlistUser user = (ComlistUser) shadowOf(collects).getNextStartedActivity().getBundleExtra("bundle").getSerializable("User");
		assertEquals("2/1003", user.getWeibo_id() + "/" + user.getUid());
	}

	@Test
	public void myPageShowsMeMyPostsAndOpensEachTile() {
		WeiboActivity home = home();
		home.findViewById(R.id.rb_weibo_my).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> "张测试".equals(text(home, R.id.user_name_textView2)));
		home.findViewById(R.id.weibo_my_zili).performClick();
		Weibo_My_Means means = open(Weibo_My_Means.class, shadowOf(home).getNextStartedActivity());
		// The profile screen's texts are read from its whole window, with the back button's text
		// removed.
		assertEquals("我的资料\n昵称\n张测试\n性别\n男\n所在地\n北京 海淀区\n", texts(means.getWindow().getDecorView()).replace("返回\n", ""));

		home.findViewById(R.id.fans_LinearLayout).performClick();
		Intent fans = shadowOf(home).getNextStartedActivity();
		// The fans tile starts the fans screen with type "2" and the logged-in user's id in its
		// bundle.
		assertEquals(Fans.class.getName() + " 2/1001", fans.getComponent().getClassName() + " "
				+ fans.getBundleExtra("bundle").getString("type") + "/" + fans.getBundleExtra("bundle").getString("uid"));
		home.findViewById(R.id.weibo_my_pinglun).performClick();
		assertEquals(Comment.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.my_weibo_LinearLayout1).performClick();
		MyMicroblogList posts = open(MyMicroblogList.class, shadowOf(home).getNextStartedActivity());
		ListView list = list(posts);
		// The logged-in user has two posts, the newest first.
		waitFor(() -> adapter(list).getCount() == 2);
		assertEquals("今天的笔记", text(row(list, 0), R.id.tmicroblog_item_content_extView1));
		row(list, 0).findViewById(R.id.weibao_commentRelativeLayout).performClick();
		ComlistUser user = (ComlistUser) shadowOf(posts).getNextStartedActivity().getBundleExtra("bundle").getSerializable("User");
		assertEquals("5/1001", user.getWeibo_id() + "/" + user.getUid());
	}

	@Test
	public void theMessagesPageShowsUnreadCommentsUntilTheyAreSeen() {
		// An unread count of 3 is stored under this preference key before the home starts.
		Util.saveStrPreference(app, "weibo_comment_25", "3");
		WeiboActivity home = home();
		home.findViewById(R.id.rb_weibo_information).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The messages page shows the comment badge with the stored count, and no badge for
		// mentions.
		assertTrue(home.findViewById(R.id.comment_newMsg).isShown());
		assertEquals("3", text(home, R.id.inputsnum_comment));
		assertFalse(home.findViewById(R.id.atme_newMsg).isShown());
		home.findViewById(R.id.information_comment_RelativeLayout).performClick();
		open(Comment.class, shadowOf(home).getNextStartedActivity());
		// Opening the comments screen clears the unread count for weibo_comment.
		assertEquals(0, Util.mesnoticeByKey(app, "weibo_comment"));
	}

	@Test
	public void aFeedPictureOpensFullScreenAndIsSaved() throws Exception {
		WeiboActivity home = home();
		// Row 1 is the post that has a picture, so its picture view is visible.
		View picture = row(feed(home), 1).findViewById(R.id.microblog_item_contentpic_imageView1);
		assertEquals(View.VISIBLE, picture.getVisibility());
		picture.performClick();
		Intent show = shadowOf(home).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
		assertTrue(show.getStringExtra("url").endsWith("/public/weibo/5.jpg"));

		ShowImageActivity screen = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
		// Waits until the picture is shown and the loading dialog has closed.
		waitFor(() -> ((ImageView) screen.findViewById(R.id.download_pic_imageView1)).getDrawable() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		// the server's picture: an 8 by 8 grey square
		assertEquals(8, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.download_pic_imageView1)).getDrawable()).getBitmap().getWidth());
		screen.findViewById(R.id.download_imageView2).performClick();
		// Saving with no external storage mounted is refused with a toast.
		assertEquals("请先安装sdcard!", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.findViewById(R.id.download_imageView2).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存到"));
		// The toast is "保存到" followed by the file path, so substring(3) leaves the path; the saved
		// file must not be empty.
		assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(3)).length() > 0);
	}

	@Test
	public void aRepostsDetailShowsTheRepostedPicture() {
		WeiboActivity home = home();
		Particulars detail = detail(home, 2);
		// Row 2 is a repost, and its detail has no comments.
		waitFor(() -> "评论 0".equals(text(detail, R.id.particlars_comment_num_textView1)));
		// A repost's picture appears in the reposted content's view, not in the post's own picture
		// view.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.particlars_Tcontent_Pic_imageView1).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.particlars_contentpic_imageView1).getVisibility());
	}

	@Test
	public void pullingADetailDownShowsNewCommentsAndACommentOnADeletedPostIsRefused() {
		WeiboActivity home = home();
		Particulars detail = detail(home, 4);
		ListView list = detailList(detail);
		waitFor(() -> adapter(list).getCount() == 2);
		JSONObject comment = (JSONObject) find("weibo_comments", "comment_id", "2").clone();
		comment.put("comment_id", "9");
		comment.put("content", "又来了");
		data("weibo_comments").add(comment);
		// onRefresh reloads the comments, and the new comment 9 appears on top.
		detail.onRefresh();
		waitFor(() -> adapter(list).getCount() == 3);
		assertTrue(texts(row(list, 0)).contains("又来了"));

		detail.findViewById(R.id.particlars_comment_RelativeLayout).performClick();
		ReplyComment reply = open(ReplyComment.class, shadowOf(detail).getNextStartedActivity());
		// The post is marked deleted on the server after the reply screen opens, so the reply is
		// sent for a post that no longer exists.
		find("weibo_posts", "weibo_id", "2").put("isdel", "1");
		((EditText) reply.findViewById(R.id.replycomment_editText1)).setText("还在吗");
		reply.findViewById(R.id.replycomment_issue_TextView).performClick();
		waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		// When the server refuses a comment, the app shows a toast and keeps the reply screen
		// open.
		assertFalse(reply.isFinishing());
	}

	@Test
	public void aPraiseTriedOfflineMayBeTriedAgain() {
		View post = row(feed(home()), 0);
		View praise = post.findViewById(R.id.praiseRelativeLayout);
		// No active network, so the praise request cannot be made.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		praise.performClick();
		waitFor(() -> "网络不可用".equals(ShadowToast.getTextOfLatestToast()));
		finishBackgroundRequests();
		// After the failed attempt the praise button can still be tapped, so the user can try
		// again.
		assertTrue(praise.isClickable());
	}
}

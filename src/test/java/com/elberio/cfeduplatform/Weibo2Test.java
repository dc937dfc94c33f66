/*
 * Exercises the microblog screens end to end under Robolectric, logged in as the student before
 * every test. Each screen is built from the intent that the previous screen started, after
 * checking its target class. Pickers hand their results back through receiveResult, so the chain
 * follows the app's own request and result flow. Outcomes are read from list adapters, views,
 * toasts, dialogs and popups, and from the StubServer data arrays (weibo_posts, weibo_follows,
 * files) that show what the app sent. The nested ContentProvider supplies the media store so the
 * album picker has one real picture to offer.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.entity.ComlistUser;
import com.elberio.cfeduplatform.entity.MicroblogUser;
import com.elberio.cfeduplatform.entity.TopicUser;
import com.elberio.cfeduplatform.function.weibo.activity.ChooseFriendActivity;
import com.elberio.cfeduplatform.function.weibo.activity.ChooseTopicActivity;
import com.elberio.cfeduplatform.function.weibo.activity.Dosaveweibo;
import com.elberio.cfeduplatform.function.weibo.activity.Fans;
import com.elberio.cfeduplatform.function.weibo.activity.FindMe;
import com.elberio.cfeduplatform.function.weibo.activity.OthersUserIinfo;
import com.elberio.cfeduplatform.function.weibo.activity.Particulars;
import com.elberio.cfeduplatform.function.weibo.activity.PicGalleryActivity;
import com.elberio.cfeduplatform.function.weibo.activity.PicSelActivity;
import com.elberio.cfeduplatform.function.weibo.activity.ReplyComment;
import com.elberio.cfeduplatform.function.weibo.activity.Topic;
import com.elberio.cfeduplatform.function.weibo.activity.TopicParticula;
import com.elberio.cfeduplatform.function.weibo.activity.WeiboActivity;
import com.elberio.cfeduplatform.function.weibo.activity.fragment.SearchListFragment;
import com.elberio.cfeduplatform.function.weibo.activity.fragment.TopicListFragment;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.SuperListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The microblog's posting, topics, search and people. */
public class Weibo2Test extends AppTest {
	/**
	 * Used for the cache directory, the clipboard service and the latest popup window.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedIn() {
		logIn("student@example.com", "123456");
	}

	private static JSONArray data(String key) {
		return StubServer.data().getJSONArray(key);
	}

	/**
	 * The newest entry of a StubServer array; on an empty array the index is -1 and the lookup
	 * fails.
	 */
	private static JSONObject last(String key) {
		return data(key).getJSONObject(data(key).size() - 1);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checking the target class first makes a wrong navigation fail here with both class names
		// shown.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static BaseAdapter adapter(ListView list) {
		// Lists with header or footer rows wrap their adapter in a HeaderViewListAdapter.
		// Unwrapping it makes counts and row indexes refer to the items alone.
		return list.getAdapter() instanceof HeaderViewListAdapter
				? (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
				: (BaseAdapter) list.getAdapter();
	}

	private static View row(ListView list, int i) {
		// Passing a null convertView makes the adapter build a new row view from its data each
		// time.
		return adapter(list).getView(i, null, list);
	}

	private static ListView list(Activity screen, int id) {
		return ((SuperListView) screen.findViewById(id)).getAutoListView();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as fragment changes after a tab click,
		// before the test reads the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The microblog home, opened from the first screen's circle tab, its feed loaded. */
	private WeiboActivity home() {
		WeiboActivity home = WeiboTest.circle();
		ListView feed = ((SuperListView) home.findViewById(R.id.superlistview)).getAutoListView();
		// Six posts are in the feed at the start, so later tests can expect seven after a post is
		// added.
		waitFor(() -> adapter(feed).getCount() == 6);
		return home;
	}

	private WeiboActivity myPage() {
		WeiboActivity home = home();
		home.findViewById(R.id.rb_weibo_my).performClick();
		idle();
		return home;
	}

	/** The home's "发布" tab opens the writing screen (its input focused, as a device's window does). */
	private Dosaveweibo write(WeiboActivity home) {
		home.findViewById(R.id.rb_weibo_do).performClick();
		Dosaveweibo writer = open(Dosaveweibo.class, shadowOf(home).getNextStartedActivity());
		shadowOf(writer).setCurrentFocus(writer.findViewById(R.id.dosaveweibo_editText1));
		return writer;
	}

	/** Opens the screen the writing screen started, lets pick run on it, and hands its result back. */
	private static <T extends Activity> void pick(Dosaveweibo writer, Class<T> type, Consumer<T> pick) {
		// The screen must have finished itself before its result code and intent are passed back,
		// or the assertion fails. The idle call then lets the writer apply the result.
		Intent request = shadowOf(writer).getNextStartedActivity();
		T screen = open(type, request);
		pick.accept(screen);
		assertTrue(screen.isFinishing());
		shadowOf(writer).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	@Test
	public void aPostIsWrittenWithAFriendAndATopic() {
		Dosaveweibo writer = write(home());
		EditText input = (EditText) writer.findViewById(R.id.dosaveweibo_editText1);
		input.setText("交作业了 ");
		// With the cursor at the end, the chosen @name and #topic# go after the typed text.
		input.setSelection(input.length());

		writer.findViewById(R.id.dosaveweibo_friend_LinearLayout).performClick();
		pick(writer, ChooseFriendActivity.class, friends -> {
			ListView list = (ListView) friends.findViewById(R.id.friendlist);
			waitFor(() -> adapter(list).getCount() == 5);
			String people = "";
			for (int i = 0; i < 5; i++) {
				people += text(row(list, i), R.id.catalog) + text(row(list, i), R.id.name_frienditem) + "/";
			}
			// the project's people, the user among them, as every area knows them
			assertEquals("L李样例/W王小明/Z张测试/赵晓燕/Zoe/", people);
			// Row 1 is 王小明, so the mention becomes "@王小明" and the friends field becomes 1003.
			list.performItemClick(row(list, 1), 1, 1);
		});
		writer.findViewById(R.id.dosaveweibo_topic_LinearLayout).performClick();
		pick(writer, ChooseTopicActivity.class, topics -> {
			ListView list = list(topics, R.id.activity_choosetopic_superlistview);
			waitFor(() -> adapter(list).getCount() == 2);
			assertEquals("#Java作业#", text(row(list, 1), R.id.topic_name_textView));
			// The position passed is one past the adapter row, here and in the search below,
			// matching a list with one row ahead of its items.
			list.performItemClick(row(list, 1), 2, 1);
		});
		assertEquals("交作业了 @王小明 #Java作业#", input.getText().toString());

		writer.findViewById(R.id.dosaveweibi_issue_Button).performClick();
		waitFor(writer::isFinishing);
		// The writing screen finishes with result code 21 once the server has accepted the post.
		assertEquals(21, shadowOf(writer).getResultCode());
		JSONObject post = last("weibo_posts");
		// The saved post records the poster's uid, the full text, the mentioned friend's id and
		// the chosen topic's id.
		assertEquals("1001/交作业了 @王小明 #Java作业#/1003/1", post.getString("uid") + "/" + post.getString("content") + "/"
				+ post.getString("friends") + "/" + post.getString("topic_id"));
	}

	@Test
	public void aPostWithQuotesAndALineBreakShowsInTheReloadedFeed() {
		WeiboActivity home = home();
		Dosaveweibo writer = write(home);
		((EditText) writer.findViewById(R.id.dosaveweibo_editText1)).setText("他说\"交\"\n好");
		writer.findViewById(R.id.dosaveweibi_issue_Button).performClick();
		waitFor(writer::isFinishing);
		// The home gets the writer's result and reloads the feed. The new post comes first, with
		// its quotes and line break intact after the round trip to the server.
		shadowOf(home).receiveResult(writer.getIntent(), shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
		ListView feed = list(home, R.id.superlistview);
		waitFor(() -> adapter(feed).getCount() == 7);
		assertEquals("他说\"交\"\n好", text(row(feed, 0), R.id.tmicroblog_item_content_extView1));
	}

	/** Stands in for the device's picture store, listing the files in PATHS. */
	public static class Pictures extends ContentProvider {
		/**
		 * Static so that a test can set the list before the provider is queried. Each query
		 * ignores its projection and filters and returns every path in the DATA column.
		 */
		static String[] paths = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device's album with one picture; the writer's first cell opens it and the picture is checked. */
	private File album(Dosaveweibo writer, Consumer<PicSelActivity> then) throws Exception {
		// Writes a real 8x8 JPEG so the picker and the upload have bytes to read, then registers
		// the provider under MediaStore.AUTHORITY. Cell 0 of the writer's grid opens the album,
		// and the callback runs while the album is still open.
		File jpg = new File(app.getCacheDir(), "album.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Pictures.paths = new String[] { jpg.getAbsolutePath() };
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		GridView grid = (GridView) writer.findViewById(R.id.noScrollgridview);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		pick(writer, PicSelActivity.class, album -> {
			GridView pictures = (GridView) album.findViewById(R.id.photo_albun_gridView1);
			waitFor(() -> pictures.getAdapter().getCount() == 1);
			pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
			assertEquals("完成(1/1)", text(album, R.id.photo_albun_textView2));
			then.accept(album);
		});
		return jpg;
	}

	@Test
	public void aPictureIsPickedFromTheAlbumAndPostedAlone() throws Exception {
		Dosaveweibo writer = write(home());
		GridView grid = (GridView) writer.findViewById(R.id.noScrollgridview);
		// Clicking photo_albun_textView2 (the 完成 label) confirms the choice and finishes the
		// album.
		File jpg = album(writer, album -> album.findViewById(R.id.photo_albun_textView2).performClick());
		// one picture and none both give one cell: wait until that cell shows the picture
		waitFor(() -> grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_pic_del).getVisibility() == View.VISIBLE);

		writer.findViewById(R.id.dosaveweibi_issue_Button).performClick();
		waitFor(writer::isFinishing);
		JSONObject post = last("weibo_posts");
		// With no text typed, the post goes out as 图片分享 with type 1.
		assertEquals("图片分享/1", post.getString("content") + "/" + post.getString("type"));
		// picurl is a key into the server's files map. The stored value is "base64:" plus the
		// encoded file, so the uploaded bytes must equal the JPEG's.
		String picture = post.getJSONObject("type_data").getString("picurl");
		assertEquals("base64:" + Base64.getEncoder().encodeToString(Files.readAllBytes(jpg.toPath())),
				StubServer.data().getJSONObject("files").getString(picture));
	}

	@Test
	public void aPreviewedPictureIsLeftOut() throws Exception {
		album(write(home()), album -> {
			// The preview opens with the one picture checked. Unchecking it and confirming must
			// empty the album's selection, which then finishes with result 10 and an empty 路径
			// list.
			album.findViewById(R.id.photo_albun_preview_button1).performClick();
			Intent request = shadowOf(album).getNextStartedActivity();
			PicGalleryActivity gallery = open(PicGalleryActivity.class, request);
			assertEquals("1/1", text(gallery, R.id.hand_textView1_name));
			CheckBox box = (CheckBox) gallery.findViewById(R.id.showpic_pic_checkBox1);
			assertTrue(box.isChecked());
			box.performClick();
			gallery.findViewById(R.id.hand_textView1_action).performClick();
			assertTrue(gallery.isFinishing());
			shadowOf(album).receiveResult(request, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
			assertEquals(10, shadowOf(album).getResultCode());
			assertEquals(0, shadowOf(album).getResultIntent().getStringArrayListExtra("路径").size());
		});
	}

	@Test
	public void anEmptyPostIsRefusedAndNotSent() {
		Dosaveweibo writer = write(home());
		// Counted before the click so the test can show that nothing was appended.
		int posts = data("weibo_posts").size();
		writer.findViewById(R.id.dosaveweibi_issue_Button).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(writer.isFinishing());
		assertEquals(posts, data("weibo_posts").size());
	}

	@Test
	public void aPostTheServerRefusesLeavesNoLoadingDialog() {
		Dosaveweibo writer = write(home());
		((EditText) writer.findViewById(R.id.dosaveweibo_editText1)).setText("   ");
		// Blank spaces are sent rather than stopped like empty text. The server's refusal must
		// still close the loading dialog.
		writer.findViewById(R.id.dosaveweibi_issue_Button).performClick();
		waitFor(() -> "发表失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void textPastedOrTypedInsideAFullPostIsCutToTheLimit() {
		EditText input = (EditText) write(home()).findViewById(R.id.dosaveweibo_editText1);
		input.setText("开头结尾");
		input.setSelection(2);
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "字".repeat(150)));
		// 150 characters are pasted between 开头 and 结尾, but only 136 are kept, giving 140 in all. A
		// further character inserted at position 3 is removed again, so the text stays the same.
		input.onTextContextMenuItem(android.R.id.paste);
		String full = "开头" + "字".repeat(136) + "结尾";
		assertEquals(full, input.getText().toString());
		input.setSelection(3);
		input.getText().insert(3, "多");
		assertEquals(full, input.getText().toString());
	}

	private static ListView topicList(Topic topic, String field) {
		// The fragments are private fields read by name, and their views exist only after the idle
		// call following setup.
		TopicListFragment page = ReflectionHelpers.getField(topic, field);
		return (ListView) page.getView().findViewById(R.id.layout_listview);
	}

	@Test
	public void topicsListNewestAndRecommendedAndATopicShowsItsPosts() {
		WeiboActivity home = myPage();
		home.findViewById(R.id.weibo_my_topic).performClick();
		Topic topic = open(Topic.class, shadowOf(home).getNextStartedActivity());
		idle();
		ListView newest = topicList(topic, "fragment1");
		ListView recommended = topicList(topic, "fragment2");
		waitFor(() -> adapter(newest).getCount() == 2 && adapter(recommended).getCount() == 1);
		assertEquals("#期中复习#\n1条微博\n#Java作业#\n1条微博\n", texts(row(newest, 0)) + texts(row(newest, 1)));
		// Only the recommended pane is checked for visibility after switching tabs; both lists
		// were already filled while the newest pane was showing.
		topic.findViewById(R.id.track_right_relative).performClick();
		assertTrue(topic.findViewById(R.id.relativeLayout_right).isShown());
		assertEquals("#Java作业#\n1条微博\n", texts(row(recommended, 0)));

		recommended.performItemClick(row(recommended, 0), 0, 0);
		Intent request = shadowOf(topic).getNextStartedActivity();
		// The clicked topic travels as a Serializable under "user" in the "bundle" extra.
		TopicUser chosen = (TopicUser) request.getBundleExtra("bundle").getSerializable("user");
		assertEquals("#Java作业#/1/1", chosen.getName() + "/" + chosen.getTopic_id() + "/" + chosen.getCount());
		TopicParticula posts = open(TopicParticula.class, request);
		ListView list = list(posts, R.id.topic_superlistview);
		waitFor(() -> adapter(list).getCount() == 1);
		assertEquals("该话题共有1条相关微博", text(posts, R.id.topic_particular_num_textView1));
		assertEquals("本周作业：完成第三章练习", text(row(list, 0), R.id.tmicroblog_item_content_extView1));

		posts.findViewById(R.id.hand_textView1_action).performClick();
		Intent writing = shadowOf(posts).getNextStartedActivity();
		assertEquals(Dosaveweibo.class.getName() + " #Java作业#", writing.getComponent().getClassName() + " " + writing.getStringExtra("name"));
		// Starting a post from a topic sets the static Util.type to "2". It is reset to "1" so
		// later tests in the same process start from that value.
		assertEquals("2", Util.type);
		Util.type = "1";
	}

	@Test
	public void topicsAreListedAgainWhenTheScreenIsRecreated() {
		WeiboActivity home = myPage();
		home.findViewById(R.id.weibo_my_topic).performClick();
		// recreate() destroys and rebuilds the screen, and the topics must be requested and listed
		// again.
		Topic topic = Robolectric.buildActivity(Topic.class, shadowOf(home).getNextStartedActivity()).setup().recreate().get();
		ListView newest = (ListView) topic.findViewById(R.id.layout_listview);
		waitFor(() -> adapter(newest).getCount() == 2);
	}

	@Test
	public void searchFindsUsersToFollowAndPostsToOpen() {
		WeiboActivity home = home();
		home.findViewById(R.id.rb_weibo_search).performClick();
		idle();
		EditText key = (EditText) home.findViewById(R.id.konw_search_et);
		home.findViewById(R.id.konw_search_imageView2).performClick();
		// An empty keyword is refused with a toast before any search runs.
		assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());

		key.setText("李");
		home.findViewById(R.id.konw_search_imageView2).performClick();
		Object search = ReflectionHelpers.getField(home, "searchFragment");
		// Both result pages are private fragments reached by reflection; each one's listView wraps
		// the ListView that is read.
		ListView users = ((SearchListFragment) ReflectionHelpers.getField(search, "fragment1")).listView.getAutoListView();
		waitFor(() -> adapter(users).getCount() == 1);
		View user = row(users, 0);
		assertEquals("李样例/+关注", text(user, R.id.fans_name_textView1) + "/" + text(user, R.id.fans_state_textView2));
		user.findViewById(R.id.fans_FrameLayout).performClick();
		// Following 李样例 makes the state read 互相关注, and the server records 1001 following 1002.
		waitFor(() -> "互相关注".equals(text(user, R.id.fans_state_textView2)));
		assertEquals("1001>1002", last("weibo_follows").getString("uid") + ">" + last("weibo_follows").getString("fid"));
		user.findViewById(R.id.fans_hand_imageView1).performClick();
		assertEquals("1002", shadowOf(home).getNextStartedActivity().getBundleExtra("bundle").getString("Uid"));

		key.setText("作业");
		// The second tab runs the same keyword as a post search.
		home.findViewById(R.id.search_tvTag2).performClick();
		ListView posts = ((SearchListFragment) ReflectionHelpers.getField(search, "fragment2")).listView.getAutoListView();
		waitFor(() -> adapter(posts).getCount() == 1);
		assertEquals("本周作业：完成第三章练习", text(row(posts, 0), R.id.tmicroblog_item_content_extView1));
		posts.performItemClick(row(posts, 0), 1, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(Particulars.class.getName() + " 2", detail.getComponent().getClassName() + " "
				+ ((MicroblogUser) detail.getBundleExtra("bundle").getSerializable("user")).getWeibo_id());
	}

	/**
	 * One activity class serves both tiles, and the tile clicked decides what it lists.
	 */
	private Fans fans(WeiboActivity home, int tile) {
		home.findViewById(tile).performClick();
		Fans fans = open(Fans.class, shadowOf(home).getNextStartedActivity());
		return fans;
	}

	@Test
	public void followingAndFansAreListedAndFollowedOrDropped() {
		WeiboActivity home = myPage();
		Fans following = fans(home, R.id.attention_LinearLayout);
		ListView list = list(following, R.id.comment_superlistview);
		waitFor(() -> adapter(list).getCount() == 1);
		assertEquals("关注/王小明/已关注", text(following, R.id.hand_textView1_name) + "/"
				+ text(row(list, 0), R.id.fans_name_textView1) + "/" + text(row(list, 0), R.id.fans_state_textView2));
		row(list, 0).findViewById(R.id.fans_FrameLayout).performClick();
		// Unfollowing needs the dialog's confirmation, after which the row goes and two follow
		// entries remain.
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		waitFor(() -> adapter(list).getCount() == 0);
		assertEquals(2, data("weibo_follows").size());

		Fans fans = fans(home, R.id.fans_LinearLayout);
		ListView fanList = list(fans, R.id.comment_superlistview);
		waitFor(() -> adapter(fanList).getCount() == 1);
		View fan = row(fanList, 0);
		assertEquals("粉丝/李样例/+关注", text(fans, R.id.hand_textView1_name) + "/" + text(fan, R.id.fans_name_textView1)
				+ "/" + text(fan, R.id.fans_state_textView2));
		fan.findViewById(R.id.fans_FrameLayout).performClick();
		waitFor(() -> "互相关注".equals(text(fan, R.id.fans_state_textView2)));
		assertEquals("1001>1002", last("weibo_follows").getString("uid") + ">" + last("weibo_follows").getString("fid"));
	}

	@Test
	public void theFansListDoesNotShowTheFollowingListKeptFromBefore() {
		// With entry 1 removed, the user has no fans. Any row in the fans list would have to come
		// from the following list opened just before.
		data("weibo_follows").remove(1);
		WeiboActivity home = myPage();
		Fans following = fans(home, R.id.attention_LinearLayout);
		waitFor(() -> adapter(list(following, R.id.comment_superlistview)).getCount() == 1);
		Fans fans = fans(home, R.id.fans_LinearLayout);
		ListView fanList = list(fans, R.id.comment_superlistview);
		// listview_FrameLayout shows once loading ends with nothing to list.
		waitFor(() -> fans.findViewById(R.id.listview_FrameLayout).isShown());
		assertEquals(0, adapter(fanList).getCount());
	}

	@Test
	public void postsThatMentionMeAreListedAndAnswered() {
		WeiboActivity home = myPage();
		home.findViewById(R.id.weibo_my_atme).performClick();
		FindMe atMe = open(FindMe.class, shadowOf(home).getNextStartedActivity());
		ListView list = list(atMe, R.id.comment_superlistview);
		waitFor(() -> adapter(list).getCount() == 1);
		assertEquals("李样例/@张测试 大家好，今天开始学Java程序设计入门@我", text(row(list, 0), R.id.microblog_item_nema_textView)
				+ "/" + text(row(list, 0), R.id.tmicroblog_item_content_extView1));

		// The comment button opens ReplyComment with the mentioning post's ComlistUser, weibo_id 1
		// and uid 1002.
		row(list, 0).findViewById(R.id.weibao_commentRelativeLayout).performClick();
		Intent reply = shadowOf(atMe).getNextStartedActivity();
		assertEquals(ReplyComment.class.getName(), reply.getComponent().getClassName());
		ComlistUser to = (ComlistUser) reply.getBundleExtra("bundle").getSerializable("User");
		assertEquals("1/1002", to.getWeibo_id() + "/" + to.getUid());

		// A volume key must leave the screen open, while the back key finishes it.
		atMe.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(atMe.isFinishing());
		atMe.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(atMe.isFinishing());
	}

	@Test
	public void anotherUsersPageIsFollowedAndUnfollowed() {
		WeiboActivity home = home();
		ListView feed = ((SuperListView) home.findViewById(R.id.superlistview)).getAutoListView();
		// The avatar on the first post opens its writer's page, which loads the posts and the
		// follow state separately, so both are waited for.
		row(feed, 0).findViewById(R.id.microblog_item_fase_imageView1).performClick();
		OthersUserIinfo page = open(OthersUserIinfo.class, shadowOf(home).getNextStartedActivity());
		ListView posts = list(page, R.id.comment_superlistview);
		TextView follow = (TextView) page.findViewById(R.id.others_user_info__add_attention_textView1);
		waitFor(() -> adapter(posts).getCount() == 2 && "已关注".equals(follow.getText().toString()));
		assertEquals("王小明/男/认证讲师/0/2", text(page, R.id.user_name_textView2) + "/" + text(page, R.id.others_user_info_gender)
				+ "/" + text(page, R.id.inputs_textView1) + "/" + text(page, R.id.others_user_info__attention_tv)
				+ "/" + text(page, R.id.others_user_info_fasn_tv));

		// Each click toggles the follow: the entry is removed, then 1001>1003 is added again.
		follow.performClick();
		waitFor(() -> "未关注".equals(follow.getText().toString()));
		assertEquals(2, data("weibo_follows").size());
		follow.performClick();
		waitFor(() -> "已关注".equals(follow.getText().toString()));
		assertEquals("1001>1003", last("weibo_follows").getString("uid") + ">" + last("weibo_follows").getString("fid"));

		page.findViewById(R.id.others_userinfo_fasn_LL).performClick();
		// The fans tile passes type 2 and the page's uid to Fans.
		Intent fans = shadowOf(page).getNextStartedActivity();
		assertEquals(Fans.class.getName() + " 2/1003", fans.getComponent().getClassName() + " "
				+ fans.getBundleExtra("bundle").getString("type") + "/" + fans.getBundleExtra("bundle").getString("uid"));
	}

	@Test
	public void aPostsMenuFollowsItsWriter() {
		WeiboActivity home = home();
		ListView feed = ((SuperListView) home.findViewById(R.id.superlistview)).getAutoListView();
		row(feed, 2).findViewById(R.id.microblog_del).performClick();
		// The post's menu opens as a popup window, read through the application's latest popup.
		// Following from it shows 关注成功 and turns the label into 取消关注.
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("+关注", text(menu, R.id.guanzhu_textView2));
		menu.findViewById(R.id.gauznhu_ll).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消关注", text(menu, R.id.guanzhu_textView2));
		assertEquals("1001>1002", last("weibo_follows").getString("uid") + ">" + last("weibo_follows").getString("fid"));
	}
}

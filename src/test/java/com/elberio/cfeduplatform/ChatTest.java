/*
 * Drives the chat screens end to end under Robolectric: each test logs in through the login
 * screen, builds the home screen from the intent the login started, then reaches chat,
 * conversation, discussion-settings or notice screens by clicking views and building each activity
 * that a click starts. Another user's actions go straight to the stub server over HTTP through the
 * static chat helper, and results are checked both on screen and in StubServer.data(), which
 * AppTest resets before each test. Steps that wait on the server go through waitFor, because
 * requests run on real threads, while settle only advances the main looper.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.AddNewFriend;
import com.elberio.cfeduplatform.Activity.ChatActivity;
import com.elberio.cfeduplatform.Activity.ConversationActivity;
import com.elberio.cfeduplatform.Activity.CreateNewGroup;
import com.elberio.cfeduplatform.Activity.DeleteMemberActivity;
import com.elberio.cfeduplatform.Activity.DemoContext;
import com.elberio.cfeduplatform.Activity.DiscussionInfoActivity;
import com.elberio.cfeduplatform.Activity.Frist_Interface;
import com.elberio.cfeduplatform.Activity.MessageNoticeActivity;
import com.elberio.cfeduplatform.Activity.RenameDiscussionActivity;
import com.elberio.cfeduplatform.Activity.RongClient;
import com.elberio.cfeduplatform.Activity.RongCloudEvent;
import com.elberio.cfeduplatform.Activity.SOSOLocationActivity;
import com.elberio.cfeduplatform.Activity.WindowMessageActivity;
import com.elberio.cfeduplatform.adapter.ChatAdapter;
import com.elberio.cfeduplatform.function.weibo.activity.Comment;
import com.elberio.cfeduplatform.function.weibo.activity.FindMe;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.MyGridView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Chat: connecting, friends and discussions, a conversation, a discussion's settings, notices and push. */
public class ChatTest extends AppTest {
	/**
	 * The context for stored preferences and the place to read activities started outside an
	 * activity, such as by the push broadcasts and the locked-screen message window.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * JUnit runs AppTest's before-method first, so the server is already reset and Wi-Fi already
	 * reported before this login request goes out.
	 */
	@Before
	public void loggedIn() {
		// The assertions below treat the logged-in user as uid 1001: unread counts are read under
		// 1001 and the push test reads unread_count_1001.
		logIn("student@example.com", "123456");
		// made once a process, with the application of the first test that ran
		RongCloudEvent.getInstance().setmContext(app);
	}

	/**
	 * The home screen that the login opened, once it has connected to chat and loaded the users of
	 * the user's projects.
	 */
	private Frist_Interface home() {
		// setup() takes the activity through create, start and resume, so the screen starts its
		// chat connection and loading here.
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Later steps count friend rows and conversation rows, so this waits until the chat client
		// reports a current user, which means it has connected, and until the friend lists under
		// both keys 25 and 31 have loaded.
		waitFor(() -> RongIM.getInstance().getRongIMClient().getCurrentUserId() != null
				&& DemoContext.getInstance().getFriendsList("25", "1") != null
				&& DemoContext.getInstance().getFriendsList("31", "1") != null);
		return home;
	}

	/**
	 * Opens chat the way a user does, through the message title in the home screen's bottom menu;
	 * the static chat(uid, action, fields) below is unrelated and posts to the server.
	 */
	private ChatActivity chat(Frist_Interface home) {
		home.findViewById(R.id.bottomMenu_infoTitle).performClick();
		return show(ChatActivity.class, shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Conversation screens are opened by implicit intents carrying a data URI and no component, so
	 * the class check only runs for explicit intents; a null intent, when nothing was started,
	 * fails at intent.getComponent().
	 */
	private static <T extends Activity> T show(Class<T> screen, Intent intent) {
		if (intent.getComponent() != null) {
			assertEquals(screen.getName(), intent.getComponent().getClassName());
		}
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Lets the main thread lay out and run what is due. */
	private static void settle() {
		// idleFor also moves the looper's clock forward 100 ms, so delayed posts due within that
		// time run; it does not wait for background requests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Builds a fresh row from the adapter with no view to reuse, so a row can be read whether or
	 * not the list has laid it out.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** Another user's chat client: posts a chat action with that user's token. */
	private static JSONObject chat(String uid, String action, String... fields) throws IOException {
		// Fields are name and value pairs; only values are URL-encoded and an odd count throws at
		// fields[i + 1]. For chat("1002", "rename", "id", "d1", "name", "x") the body is
		// token=user%3A1002&id=d1&name=x, with %3A being an encoded colon.
		StringBuilder body = new StringBuilder("token=user%3A" + uid);
		for (int i = 0; i < fields.length; i += 2) {
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		// The action rides in the query string as parameter a, the token and fields in the form
		// body.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + StubServer.host() + "/index2.php?c=chat&a=" + action)
				.openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// getInputStream throws IOException on an HTTP error status, so a refused action fails the
		// test rather than returning a reply.
		try (InputStream in = conn.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/**
	 * body is a complete message in JSON, as text() builds or as the location test writes by hand.
	 */
	private static void say(String from, String to, String body) throws IOException {
		chat(from, "send", "type", "private", "target", to, "content", body);
	}

	/**
	 * The text is placed into the JSON unescaped, so it must hold no quote or backslash.
	 */
	private static String text(String text) {
		return "{\"type\":\"io.rong.message.TextMessage\",\"values\":{\"content\":\"" + text + "\"}}";
	}

	/**
	 * Null when no discussion has the id; callers chain getJSONArray or getString, so a missing
	 * discussion ends in a NullPointerException.
	 */
	private static JSONObject discussion(String id) {
		for (Object d : StubServer.data().getJSONArray("chat_discussions")) {
			if (id.equals(((JSONObject) d).getString("id"))) {
				return (JSONObject) d;
			}
		}
		return null;
	}

	/**
	 * -1 means no matching conversation, which differs from 0 unread, so waitFor(... == 0) keeps
	 * waiting until the conversation both exists and is read.
	 */
	private static int unread(String uid, String type, String target) {
		for (Object c : StubServer.data().getJSONObject("chat_conversations").getJSONArray(uid)) {
			if (type.equals(((JSONObject) c).getString("type")) && target.equals(((JSONObject) c).getString("target"))) {
				return ((JSONObject) c).getIntValue("unread");
			}
		}
		return -1;
	}

	/** The view a fragment made (the support library wraps it in a frame). */
	private static ViewGroup content(Fragment fragment) {
		return (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
	}

	/**
	 * The conversation screen adds its fragment under the tag "conversation"; the list of messages
	 * is the first child of the fragment's view.
	 */
	private static ListView conversationRows(ConversationActivity screen) {
		return (ListView) content(screen.getSupportFragmentManager().findFragmentByTag("conversation")).getChildAt(0);
	}

	/** The discussion conversation of d, opened from the groups page. */
	private ConversationActivity discussionTalk(String name) {
		// The name is matched against a row's whole text, which texts ends with a newline; if no
		// row matches, nothing is started and show fails, and if several match only the first
		// started screen is built.
		ChatActivity chat = chat(home());
		chat.findViewById(R.id.groupslist_chatactivity).performClick();
		settle();
		ListView groups = (ListView) chat.findViewById(R.id.groups_list);
		for (int i = 0; i < groups.getAdapter().getCount(); i++) {
			if (texts(row(groups, i)).equals(name + "\n")) {
				groups.performItemClick(row(groups, i), i, i);
			}
		}
		return show(ConversationActivity.class, shadowOf(chat).getNextStartedActivity());
	}

	private DiscussionInfoActivity discussionInfo(ConversationActivity talk) {
		// Members load in the background, so the grid's adapter is null until they arrive and
		// members() would fail before it is set.
		talk.findViewById(R.id.group_icon).performClick();
		DiscussionInfoActivity info = show(DiscussionInfoActivity.class, shadowOf(talk).getNextStartedActivity());
		waitFor(() -> ((MyGridView) info.findViewById(R.id.discussion_member)).getAdapter() != null);
		return info;
	}

	/**
	 * Each grid cell's visible texts, trimmed, one entry per cell, so cells that are not members,
	 * such as the last one in the renaming test's expected list, appear too.
	 */
	private static List<String> members(DiscussionInfoActivity info) {
		MyGridView grid = (MyGridView) info.findViewById(R.id.discussion_member);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(texts(grid.getAdapter().getView(i, null, grid)).trim());
		}
		return names;
	}

	@Test
	public void homeConnectsToChatAndCountsWhatArrives() throws Exception {
		// The server starts with 2 unread messages for this user, shown in the badge; one more
		// from 1002 turns it into 3, and the user-info provider then resolves 1002's name.
		TextView info = (TextView) home().findViewById(R.id.bottomMenu_infoTitle);
		waitFor(() -> "消息(2)".equals(info.getText().toString()));
		say("1002", "1001", text("在吗？"));
		waitFor(() -> "消息(3)".equals(info.getText().toString()));
		assertEquals("李样例", RongIM.getUserInfoProvider().getUserInfo("1002").getName());
	}

	@Test
	public void friendsAreTheProjectsUsersBySortLetterToSearchAndTalkTo() {
		Frist_Interface home = home();
		home.findViewById(R.id.bottomMenu_infoTitle).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// The home screen hands its unread count to the chat screen as the extra "count", which
		// the chat screen shows in its unread view.
		assertEquals(2, next.getIntExtra("count", 0));
		ChatActivity chat = show(ChatActivity.class, next);
		assertEquals("2", ((TextView) chat.findViewById(R.id.unreadtv)).getText().toString());
		chat.findViewById(R.id.friendslist_chatactivity).performClick();
		settle();
		ListView friends = (ListView) chat.findViewById(R.id.friendlist);
		// Four rows give seven lines: a row shows its sort letter only when it starts a new
		// letter, so the two Z names share one letter line.
		waitFor(() -> friends.getAdapter().getCount() == 4);
		assertEquals("L\n李样例\nW\n王小明\nZ\nZoe\n赵晓燕\n", texts(row(friends, 0)) + texts(row(friends, 1)) + texts(row(friends, 2))
				+ texts(row(friends, 3)));
		((EditText) chat.findViewById(R.id.search_name)).setText("zhao");
		assertEquals(1, friends.getAdapter().getCount());
		friends.performItemClick(row(friends, 0), 0, 0);
		Intent talk = shadowOf(chat).getNextStartedActivity();
		// A conversation is opened by URI: the last path segment names the conversation type, the
		// query holds targetId and title.
		assertEquals("private", talk.getData().getLastPathSegment());
		assertEquals("1004", talk.getData().getQueryParameter("targetId"));
		assertEquals("赵晓燕", talk.getData().getQueryParameter("title"));
	}

	@Test
	public void groupsListTheDiscussionsAndALongPressLeavesOne() {
		ChatActivity chat = chat(home());
		chat.findViewById(R.id.groupslist_chatactivity).performClick();
		settle();
		ListView groups = (ListView) chat.findViewById(R.id.groups_list);
		// The server starts with one discussion, d1, which holds the user together with 1002 and
		// 1005.
		assertEquals(1, groups.getAdapter().getCount());
		assertEquals("口语练习组\n", texts(row(groups, 0)));
		groups.performItemClick(row(groups, 0), 0, 0);
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals("discussion", open.getData().getLastPathSegment());
		assertEquals("d1", open.getData().getQueryParameter("targetId"));
		// The long press asks for confirmation in a dialog; after confirming, the empty list is
		// hidden, a notice shows in its place and the server's d1 no longer lists 1001.
		groups.getOnItemLongClickListener().onItemLongClick(groups, row(groups, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		waitFor(() -> groups.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.notice_grouplist).getVisibility());
		assertEquals(Arrays.asList("1002", "1005"), discussion("d1").getJSONArray("members"));
	}

	@Test
	public void aConversationShowsItsMessagesSendsAndReceives() throws Exception {
		ChatActivity chat = chat(home());
		ChatAdapter pages = (ChatAdapter) ((ViewPager) chat.findViewById(R.id.viewpager_chat_activity)).getAdapter();
		// The conversations page is the pager's first fragment; its list is the fragment view's
		// first child.
		ListView conversations = (ListView) ((ViewGroup) pages.getItem(0).getView()).getChildAt(0);
		// One unread message from 1002 is on the server, shown as (1) after the name.
		assertEquals("李样例 (1)\n", texts(row(conversations, 0)));
		conversations.performItemClick(row(conversations, 0), 0, 0);
		ConversationActivity talk = show(ConversationActivity.class, shadowOf(chat).getNextStartedActivity());
		assertEquals("李样例", ((TextView) talk.findViewById(R.id.username_conversation)).getText().toString());
		ListView messages = conversationRows(talk);
		assertEquals("李样例: 明天一起复习吗？", messages.getAdapter().getItem(0));
		// Opening the conversation marks it read on the server, so 1001's unread count for 1002
		// drops from 1 to 0.
		waitFor(() -> unread("1001", "private", "1002") == 0);

		// The send bar is the sibling after the message list: its first child takes the text, its
		// second sends.
		ViewGroup bar = (ViewGroup) ((ViewGroup) messages.getParent()).getChildAt(1);
		((EditText) bar.getChildAt(0)).setText("好的，几点？");
		bar.getChildAt(1).performClick();
		// A sent message counts as unread for the receiver, so 1002's count for 1001 becomes 1.
		waitFor(() -> unread("1002", "private", "1001") == 1);
		say("1002", "1001", text("下午三点"));
		// Three messages: the one already there, the one sent and the reply.
		waitFor(() -> messages.getAdapter().getCount() == 3);
		assertEquals("张测试: 好的，几点？", messages.getAdapter().getItem(1));
		assertEquals("李样例: 下午三点", messages.getAdapter().getItem(2));
	}

	@Test
	public void aDiscussionIsMadeOfTheChosenFriends() {
		ChatActivity chat = chat(home());
		chat.findViewById(R.id.groupslist_chatactivity).performClick();
		settle();
		chat.findViewById(R.id.chat_add).performClick();
		CreateNewGroup create = show(CreateNewGroup.class, shadowOf(chat).getNextStartedActivity());
		ListView friends = (ListView) create.findViewById(R.id.createGroup_listview);
		// This list counts each sort letter as its own row, so the same four names make seven rows
		// here, against four rows on the friends page.
		waitFor(() -> friends.getAdapter().getCount() == 7);
		String rows = "";
		for (int i = 0; i < 7; i++) {
			rows += texts(row(friends, i));
		}
		assertEquals("L\n李样例\nW\n王小明\nZ\nZoe\n赵晓燕\n", rows);
		create.findViewById(R.id.createGroup_sure).performClick();
		// With nothing chosen the screen only shows a toast and stays open.
		assertEquals("请先选择好友!", ShadowToast.getTextOfLatestToast());
		// Rows 3 and 6 are the second and fourth names; letter rows sit at 0, 2 and 4.
		friends.performItemClick(row(friends, 3), 3, 3);
		friends.performItemClick(row(friends, 6), 6, 6);
		create.findViewById(R.id.createGroup_sure).performClick();
		waitFor(create::isFinishing);
		JSONObject made = discussion("d2");
		// The new discussion gets the next id, d2, is named after the chosen friends followed by
		// the creator, and lists the creator 1001 among its members.
		assertEquals("王小明、赵晓燕、张测试", made.getString("name"));
		assertEquals(Arrays.asList("1001", "1003", "1004"), made.getJSONArray("members"));
		Intent open = shadowOf(create).getNextStartedActivity();
		assertEquals("d2", open.getData().getQueryParameter("targetId"));
	}

	@Test
	public void aDiscussionsMembersShowAndItIsRenamed() throws Exception {
		// Created on the server directly by 1001, so it becomes d2 beside the seeded d1, with 1001
		// as creator.
		chat("1001", "create", "name", "复习组", "members", "1003,1004");
		ConversationActivity talk = discussionTalk("复习组");
		DiscussionInfoActivity info = discussionInfo(talk);
		assertEquals(Arrays.asList("张测试", "王小明", "赵晓燕", "邀请"), members(info));
		info.findViewById(R.id.rename).performClick();
		Intent renaming = shadowOf(info).getNextStartedActivity();
		RenameDiscussionActivity rename = show(RenameDiscussionActivity.class, renaming);
		((EditText) rename.findViewById(R.id.content_rename)).setText("周末复习组");
		rename.findViewById(R.id.rename_commit).performClick();
		waitFor(rename::isFinishing);
		// The rename screen returns result code 701; the settings screen later answers its own
		// caller with 702 and the new name.
		assertEquals(701, shadowOf(rename).getResultCode());
		assertEquals("周末复习组", discussion("d2").getString("name"));
		// Robolectric does not pass results between built activities, so the rename screen's
		// result is handed to the settings screen by hand.
		shadowOf(info).receiveResult(renaming, 701, shadowOf(rename).getResultIntent());
		info.findViewById(R.id.back_groupset).performClick();
		assertEquals(702, shadowOf(info).getResultCode());
		assertEquals("周末复习组", shadowOf(info).getResultIntent().getStringExtra("name"));
	}

	@Test
	public void aDiscussionRenamedByAnotherMemberShowsItsNameInTheOpenConversation() throws Exception {
		ConversationActivity talk = discussionTalk("口语练习组");
		TextView title = (TextView) talk.findViewById(R.id.username_conversation);
		assertEquals("口语练习组", title.getText().toString());
		// Another member renames d1 on the server; the open conversation has to change its title
		// without any action here.
		chat("1002", "rename", "id", "d1", "name", "周末口语组");
		waitFor(() -> "周末口语组".equals(title.getText().toString()));
	}

	@Test
	public void aDiscussionRenamedByAnotherMemberShowsItsNameInTheGroupsList() throws Exception {
		ChatActivity chat = chat(home());
		chat.findViewById(R.id.groupslist_chatactivity).performClick();
		settle();
		ListView groups = (ListView) chat.findViewById(R.id.groups_list);
		assertEquals("口语练习组\n", texts(row(groups, 0)));
		chat("1002", "rename", "id", "d1", "name", "周末口语组");
		waitFor(() -> "周末口语组\n".equals(texts(row(groups, 0))));
	}

	@Test
	public void theCreatorTakesAMemberOut() throws Exception {
		// 1001 created this discussion, so the settings screen shows the button for taking members
		// out.
		chat("1001", "create", "name", "复习组", "members", "1003,1004");
		DiscussionInfoActivity info = discussionInfo(discussionTalk("复习组"));
		info.findViewById(R.id.delete_members).performClick();
		DeleteMemberActivity delete = show(DeleteMemberActivity.class, shadowOf(info).getNextStartedActivity());
		ListView list = (ListView) delete.findViewById(R.id.createGroup_listview);
		// The list has a header, so the members adapter is read from inside the
		// HeaderViewListAdapter.
		ListAdapter members = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> members.getCount() == 4);
		// Each member row also shows the delete button's label, removed here to compare the name
		// alone.
		assertEquals("王小明\n", texts(members.getView(1, null, list)).replace("删除\n", ""));
		members.getView(1, null, list).findViewById(R.id.delete_member).performClick();
		// Taking out 1003 leaves 1001 and 1004 on the server; the finishing result lists those
		// same ids as "memberId" with code 701.
		waitFor(() -> members.getCount() == 2);
		assertEquals(Arrays.asList("1001", "1004"), discussion("d2").getJSONArray("members"));
		delete.findViewById(R.id.createGroup_sure).performClick();
		assertEquals(701, shadowOf(delete).getResultCode());
		assertEquals(Arrays.asList("1001", "1004"), shadowOf(delete).getResultIntent().getStringArrayListExtra("memberId"));
	}

	@Test
	public void onlyTheCreatorMayTakeMembersOut() {
		// d1 was not created by 1001, so the button is hidden; the client call below shows that
		// the server refuses too.
		DiscussionInfoActivity info = discussionInfo(discussionTalk("口语练习组"));
		assertEquals(View.GONE, info.findViewById(R.id.delete_members).getVisibility());
		List<Integer> failed = new ArrayList<Integer>();
		RongClient client = new RongClient(info);
		client.setBack(new RongClient.RongClientcallBack() {
			@Override
			public void onSuccess(int what, Object object) {
			}

			@Override
			public void onFailed(int what) {
				failed.add(what);
			}
		});
		client.removeMemberFromDiscussion("d1", "1005");
		waitFor(() -> !failed.isEmpty());
		// The refusal reaches onFailed with 6, the code of this call, and d1 keeps 1005.
		assertEquals(Arrays.asList(6), failed);
		assertTrue(discussion("d1").getJSONArray("members").contains("1005"));
	}

	@Test
	public void aNameMustBeOneToTwentyCharacters() {
		DiscussionInfoActivity info = discussionInfo(discussionTalk("口语练习组"));
		info.findViewById(R.id.rename).performClick();
		RenameDiscussionActivity rename = show(RenameDiscussionActivity.class, shadowOf(info).getNextStartedActivity());
		EditText name = (EditText) rename.findViewById(R.id.content_rename);
		// An empty name disables commit; 21 characters also disable it, show the too-long notice
		// and count as 21/20.
		name.setText("");
		assertFalse(rename.findViewById(R.id.rename_commit).isEnabled());
		name.setText("一二三四五六七八九十一二三四五六七八九十一");
		assertFalse(rename.findViewById(R.id.rename_commit).isEnabled());
		assertEquals(View.VISIBLE, rename.findViewById(R.id.overlength).getVisibility());
		assertEquals("21/20", ((TextView) rename.findViewById(R.id.text_length)).getText().toString());
	}

	@Test
	public void aFriendIsAddedFromTheProjectsUsers() {
		ChatActivity chat = chat(home());
		chat.findViewById(R.id.friendslist_chatactivity).performClick();
		settle();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_add).getVisibility());
		chat.findViewById(R.id.chat_add).performClick();
		AddNewFriend add = show(AddNewFriend.class, shadowOf(chat).getNextStartedActivity());
		ListView users = (ListView) add.findViewById(R.id.friendlist);
		// Same row layout as the friends page: four rows, the second being the W name.
		waitFor(() -> users.getAdapter().getCount() == 4);
		assertEquals("W\n王小明\n", texts(row(users, 1)));
		users.performItemClick(row(users, 1), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		waitFor(add::isFinishing);
		// The server had no friends before, so the new pair, uid 1001 with fid 1003, is the first
		// entry.
		JSONObject friend = StubServer.data().getJSONArray("chat_friends").getJSONObject(0);
		assertEquals("1001", friend.getString("uid"));
		assertEquals("1003", friend.getString("fid"));
	}

	@Test
	public void noticeSwitchesKeepTheirChoices() {
		Frist_Interface home = home();
		home.findViewById(R.id.first_msgnotice).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		MessageNoticeActivity notice = show(MessageNoticeActivity.class, open);
		// Both switches default to on when nothing is stored.
		assertTrue(((Switch) notice.findViewById(R.id.switch_notice)).isChecked());
		assertTrue(((Switch) notice.findViewById(R.id.switch_screenlock)).isChecked());
		notice.findViewById(R.id.switch_msgexit).performClick();
		assertFalse(Util.getPrefarence(app, "is_show_exit", true));
		// Rebuilt from the same intent, the screen reads the stored choice back, so the exit
		// switch shows off.
		notice = show(MessageNoticeActivity.class, open);
		assertFalse(((Switch) notice.findViewById(R.id.switch_msgexit)).isChecked());
		notice.findViewById(R.id.switch_notice).performClick();
		// Turning notices off stores false and disables the two switches that depend on it.
		assertFalse(Util.getPrefarence(app, "is_open_msgnotice", true));
		assertFalse(notice.findViewById(R.id.switch_screenlock).isEnabled());
		assertFalse(notice.findViewById(R.id.switch_msgexit).isEnabled());
	}

	@Test
	public void aMessageArrivingWhileLockedShowsInTheMessageWindow() throws Exception {
		home();
		// Restricted input mode makes the keyguard report a locked screen, so an arriving message
		// starts the message window from the application.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		say("1002", "1001", text("在吗？"));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		WindowMessageActivity window = show(WindowMessageActivity.class, shadowOf(app).getNextStartedActivity());
		ListView list = (ListView) window.findViewById(R.id.windowmessage_listview);
		View row = row(list, 0);
		assertEquals("李样例", ((TextView) row.findViewById(R.id.adapter_windowmessage_username)).getText().toString());
		assertEquals("在吗？", ((TextView) row.findViewById(R.id.adapter_windowmessage_content)).getText().toString());
		// The conversation with 1002 already had 1 unread, so the new message makes 2.
		assertEquals("2", ((TextView) row.findViewById(R.id.adapter_windowmessage_cout)).getText().toString());
		// Tapping a row opens that conversation and closes the window.
		list.performItemClick(row, 0, 0);
		assertEquals("1002", shadowOf(window).getNextStartedActivity().getData().getQueryParameter("targetId"));
		assertTrue(window.isFinishing());
	}

	@Test
	public void aLocationMessageOpensTheLocationScreen() throws Exception {
		Frist_Interface home = home();
		// A location message from 1002 joins the one already there, making two rows once the
		// conversation loads.
		say("1002", "1001", "{\"type\":\"io.rong.message.LocationMessage\",\"values\":{\"lat\":39.98,\"lng\":116.31,\"poi\":\"北京市海淀区\"}}");
		RongIM.getInstance().startPrivateChat(home, "1002", "李样例");
		ConversationActivity talk = show(ConversationActivity.class, shadowOf(home).getNextStartedActivity());
		ListView messages = conversationRows(talk);
		waitFor(() -> messages.getAdapter().getCount() == 2);
		messages.performItemClick(row(messages, 1), 1, 1);
		SOSOLocationActivity location = show(SOSOLocationActivity.class, shadowOf(talk).getNextStartedActivity());
		assertEquals("北京市海淀区", ((TextView) location.findViewById(R.id.location_poi)).getText().toString());
		// The location screen shows the point of interest and the coordinates as "lat, lng".
		assertEquals("39.98, 116.31", ((TextView) location.findViewById(R.id.location_latlng)).getText().toString());
	}

	@Test
	public void pushRefreshesTheCountAndATappedNotificationOpensItsScreen() {
		Frist_Interface home = home();
		TextView info = (TextView) home.findViewById(R.id.bottomMenu_infoTitle);
		waitFor(() -> "消息(2)".equals(info.getText().toString()));
		// A received push carries the server's unread count, stored per user; the badge adds it to
		// the 2 chat messages, 2 + 5 = 7.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"unreadCount\":\"5\"}"));
		settle();
		assertEquals("5", Util.getstrPrefarence(app, "unread_count_1001", ""));
		assertEquals("消息(7)", info.getText().toString());

		// An opened push picks its screen by type: comlist opens Comment with the jid, type 1 and
		// tag true, atmelist opens FindMe with type 2.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"comlist\",\"jid\":\"25\"}"));
		settle();
		Intent comment = shadowOf(app).getNextStartedActivity();
		assertEquals(Comment.class.getName(), comment.getComponent().getClassName());
		assertEquals("25", comment.getStringExtra("jid"));
		assertEquals(1, comment.getIntExtra("type", 0));
		assertTrue(comment.getBooleanExtra("tag", false));
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"atmelist\",\"jid\":\"31\"}"));
		settle();
		Intent findMe = shadowOf(app).getNextStartedActivity();
		assertEquals(FindMe.class.getName(), findMe.getComponent().getClassName());
		assertEquals(2, findMe.getIntExtra("type", 0));
		// neither connected nor a remembered password: the login screen
		Util.savePrefarence(app, "is_connect", false);
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"comlist\",\"jid\":\"25\"}"));
		settle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}

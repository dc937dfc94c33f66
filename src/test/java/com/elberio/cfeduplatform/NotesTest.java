package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.CourseNoteActivity;
import com.elberio.cfeduplatform.Activity.ModifyNoteActivity;
import com.elberio.cfeduplatform.Activity.NoteActivity;
import com.elberio.cfeduplatform.Activity.SubmitNoteActivity;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** My notes, a video's notes, writing a note and editing one. */
public class NotesTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedIn() {
		Util.saveStrPreference(app, "Uid", "1001");
		Util.saveStrPreference(app, "jid", "25");
	}

	private static JSONArray notes() {
		return StubServer.data().getJSONArray("notes");
	}

	private static JSONObject note(int id) {
		for (int i = 0; i < notes().size(); i++) {
			if (notes().getJSONObject(i).getIntValue("id") == id) {
				return notes().getJSONObject(i);
			}
		}
		return null;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.lvNoteList_notes);
	}

	private static int rows(Activity screen) {
		return ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(Activity screen, int i) {
		return ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter().getView(i, null, list(screen));
	}

	/** The video screen's and the free course bar's extras: cid, pid, vid nested under "bundle". */
	private CourseNoteActivity videoNotes() {
		Bundle bundle = new Bundle();
		bundle.putInt("cid", 12);
		bundle.putInt("pid", 3);
		bundle.putInt("vid", 101);
		CourseNoteActivity screen = Robolectric.buildActivity(CourseNoteActivity.class,
				new Intent(app, CourseNoteActivity.class).putExtra("bundle", bundle)).setup().get();
		waitFor(() -> rows(screen) == 2);
		return screen;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void myNotesPageByPageFromTheCourseListsMenuAndDeleteOne() {
		for (int i = 0; i < 22; i++) {
			JSONObject n = (JSONObject) note(3).clone();
			n.put("id", 100 + i);
			n.put("con", "第" + i + "条");
			notes().add(n);
		}
		NoteActivity screen = CoursesTest.fromLeftMenu(R.id.note_leftmenu, NoteActivity.class);
		waitFor(() -> rows(screen) == 20);
		assertEquals("第21条\n来自   办公软件基础\n2015-03-05 14:02\n修改\n删除\n", texts(row(screen, 0)));
		ListView list = list(screen);
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(screen) == 25);
		assertTrue(texts(row(screen, 24)).startsWith("变量先声明后使用\n来自   Java 程序设计入门"));

		row(screen, 0).findViewById(R.id.delete_note_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		waitFor(() -> rows(screen) == 24);
		assertNull(note(121));
		((AutoListView) list).autoRefresh();
		waitFor(() -> rows(screen) == 20);
		assertTrue(texts(row(screen, 0)).startsWith("第20条"));

		list.performItemClick(row(screen, 0), 1, 0);
		ModifyNoteActivity detail = open(ModifyNoteActivity.class, shadowOf(screen).getNextStartedActivity());
		assertEquals("笔记详情\n第20条\n", texts(detail.getWindow().getDecorView()).replace("返回\n", ""));
		assertFalse(detail.findViewById(R.id.content_modify_note).isFocusable());
	}

	@Test
	public void videoNotesListOneVideoViewAndDeleteOne() {
		CourseNoteActivity screen = videoNotes();
		assertEquals("int 占四个字节\n2015-03-02 09:40\n修改\n删除\n", texts(row(screen, 0)));
		list(screen).performItemClick(row(screen, 1), 2, 1);
		ModifyNoteActivity detail = open(ModifyNoteActivity.class, shadowOf(screen).getNextStartedActivity());
		assertEquals("变量先声明后使用", ((EditText) detail.findViewById(R.id.content_modify_note)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.hand_textView1_action).getVisibility());

		row(screen, 1).findViewById(R.id.delete_note_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		waitFor(() -> rows(screen) == 1);
		assertNull(note(1));
		assertTrue(texts(row(screen, 0)).startsWith("int 占四个字节"));
	}

	@Test
	public void writeANoteOnAVideoAndTheListReloads() {
		CourseNoteActivity screen = videoNotes();
		screen.findViewById(R.id.tvAddnote_notes).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		SubmitNoteActivity submit = open(SubmitNoteActivity.class, request);
		((EditText) submit.findViewById(R.id.content_modify_note)).setText("记下断点调试");
		submit.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(submit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
		JSONObject added = notes().getJSONObject(notes().size() - 1);
		assertEquals("记下断点调试", added.getString("con"));
		assertEquals("1001/25/12/3/101", added.getString("uid") + "/" + added.getString("jid") + "/"
				+ added.getString("cid") + "/" + added.getString("pid") + "/" + added.getString("vid"));

		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent());
		waitFor(() -> rows(screen) == 3);
		assertTrue(texts(row(screen, 0)).startsWith("记下断点调试"));
	}

	@Test
	public void anEmptyNoteIsRefusedAndAnUnfinishedOneIsKept() {
		SubmitNoteActivity submit = Robolectric.buildActivity(SubmitNoteActivity.class).setup().get();
		View save = submit.findViewById(R.id.hand_textView1_action);
		assertFalse(save.isEnabled());
		save.performClick();
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		assertEquals(5, notes().size());

		((EditText) submit.findViewById(R.id.content_modify_note)).setText("还没写完");
		assertTrue(save.isEnabled());
		submit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(submit.isFinishing());
		SubmitNoteActivity again = Robolectric.buildActivity(SubmitNoteActivity.class).setup().get();
		assertEquals("还没写完", ((EditText) again.findViewById(R.id.content_modify_note)).getText().toString());
		assertEquals(5, notes().size());
	}

	@Test
	public void aRefusedNoteStaysOnTheScreen() {
		Util.saveStrPreference(app, "jid", "");
		SubmitNoteActivity submit = Robolectric.buildActivity(SubmitNoteActivity.class).setup().get();
		((EditText) submit.findViewById(R.id.content_modify_note)).setText("没有项目");
		submit.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(() -> "提交失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(submit.isFinishing());
		assertEquals(5, notes().size());
	}

	@Test
	public void editANoteAndTheRowChanges() {
		CourseNoteActivity screen = videoNotes();
		row(screen, 0).findViewById(R.id.edit_note_item).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		ModifyNoteActivity edit = open(ModifyNoteActivity.class, request);
		EditText content = (EditText) edit.findViewById(R.id.content_modify_note);
		assertEquals("修改笔记\n保存\nint 占四个字节\n", texts(edit.getWindow().getDecorView()).replace("返回\n", ""));
		content.setText("int 占四个字节，32 位");
		edit.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(edit::isFinishing);
		assertEquals("int 占四个字节，32 位", note(2).getString("con"));

		shadowOf(screen).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(texts(row(screen, 0)).startsWith("int 占四个字节，32 位\n"));
	}

	@Test
	public void anUnchangedOrEmptyEditIsNotSent() {
		CourseNoteActivity screen = videoNotes();
		row(screen, 0).findViewById(R.id.edit_note_item).performClick();
		ModifyNoteActivity edit = open(ModifyNoteActivity.class, shadowOf(screen).getNextStartedActivity());
		edit.findViewById(R.id.hand_textView1_action).performClick();
		assertEquals("笔记内容未更改!", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.content_modify_note)).setText("");
		edit.findViewById(R.id.hand_textView1_action).performClick();
		assertEquals("笔记不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals("int 占四个字节", note(2).getString("con"));
	}
}

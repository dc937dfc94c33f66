/*
 * Tests the notes screens against the stub server's "notes" array. My notes are tested for paging,
 * deleting, refreshing and opening one read-only. A chapter's notes, reached through a homework's
 * details page, are tested for writing, refused empty or blank notes, kept drafts and editing.
 * note finds a stored note by id, and list, rows and row read the note list through its
 * header-wrapping adapter. videoNotes navigates to chapter 5015's notes and waits for them, write
 * opens a new note from that list, and open checks that an intent targets the expected screen
 * before building it.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseHomeworkActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseHomeworkDetailsActivity;
import com.elberio.cfeduplatform.view.AutoListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** My notes, a video's notes, writing a note and editing one. */
public class NotesTest extends AppTest {
	@Before
	public void loggedIn() {
		logIn("student@example.com", "123456");
	}

	/**
	 * The stub server's live array, so notes added, removed or changed during a test show up here.
	 */
	private static JSONArray notes() {
		return StubServer.data().getJSONArray("notes");
	}

	/**
	 * Linear scan by id that returns null when absent; deletions are checked through that null.
	 */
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
		// Unwraps the header adapter so that only note rows are counted, not headers or footers.
		return ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(Activity screen, int i) {
		// Builds a fresh view for row i from the adapter, without a recycled view to fill.
		return ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter().getView(i, null, list(screen));
	}

	/** Course 50's row 第一次作业, its 作业详情, and their bottom bar's notes: the notes of chapter 5015. */
	private static CourseNoteActivity videoNotes() {
		// Reaches the notes through the homework details page's bottom bar and waits for the
		// chapter's two notes to load.
		FreeCourseActivity course = FreeCourseTest.courseHome();
		FreeCourseHomeworkActivity homework = open(FreeCourseHomeworkActivity.class, FreeCourseTest.tapRow(course, "第一次作业"));
		homework.findViewById(R.id.free_homework_describe).performClick();
		FreeCourseHomeworkDetailsActivity details = open(FreeCourseHomeworkDetailsActivity.class,
				shadowOf(homework).getNextStartedActivity());
		details.findViewById(R.id.free_course_bottombar_notes).performClick();
		CourseNoteActivity screen = open(CourseNoteActivity.class, shadowOf(details).getNextStartedActivity());
		waitFor(() -> rows(screen) == 2);
		return screen;
	}

	/** The list's 添加: a new note on the list's chapter. */
	private static SubmitNoteActivity write(CourseNoteActivity screen) {
		screen.findViewById(R.id.tvAddnote_notes).performClick();
		return open(SubmitNoteActivity.class, shadowOf(screen).getNextStartedActivity());
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails early if the intent starts a different screen than the test expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void myNotesPageByPageFromTheCourseListsMenuAndDeleteOne() {
		// Adds 22 copies of note 3 with ids 100 to 121 and contents 第0条 to 第21条; with the stored
		// ones, the list then has 25 notes in all.
		for (int i = 0; i < 22; i++) {
			JSONObject n = (JSONObject) note(3).clone();
			n.put("id", 100 + i);
			n.put("con", "第" + i + "条");
			notes().add(n);
		}
		NoteActivity screen = CoursesTest.fromLeftMenu(R.id.note_leftmenu, NoteActivity.class);
		// The first page holds 20 rows, and the last note added, 第21条, comes first.
		waitFor(() -> rows(screen) == 20);
		assertEquals("第21条\n来自   办公软件基础\n2015-03-05 14:02\n修改\n删除\n", texts(row(screen, 0)));
		ListView list = list(screen);
		// Scrolls near the end, lets the main looper settle, then reports the idle scroll state;
		// this makes the list load the next page, which brings 5 more rows to reach 25.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(screen) == 25);
		assertTrue(texts(row(screen, 24)).startsWith("作业先读题再动手\n来自   Android 开发入门"));

		// Deleting row 0, note 121, needs the dialog's confirmation before the list drops to 24
		// rows.
		row(screen, 0).findViewById(R.id.delete_note_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		waitFor(() -> rows(screen) == 24);
		assertNull(note(121));
		((AutoListView) list).autoRefresh();
		waitFor(() -> rows(screen) == 20);
		assertTrue(texts(row(screen, 0)).startsWith("第20条"));

		// Position 1 pairs with row 0 because the list's header counts as a position.
		list.performItemClick(row(screen, 0), 1, 0);
		ModifyNoteActivity detail = open(ModifyNoteActivity.class, shadowOf(screen).getNextStartedActivity());
		// The back button's label is dropped so that the check covers only the title and the note.
		assertEquals("笔记详情\n第20条\n", texts(detail.getWindow().getDecorView()).replace("返回\n", ""));
		// A note opened from the list is read-only.
		assertFalse(detail.findViewById(R.id.content_modify_note).isFocusable());
	}

	@Test
	public void videoNotesListOneVideoViewAndDeleteOne() {
		CourseNoteActivity screen = videoNotes();
		assertEquals("截图要带上模拟器\n2015-10-12 09:40\n修改\n删除\n", texts(row(screen, 0)));
		// Row 1 is clicked at position 2 for the same header offset; opening a note only shows it,
		// without a save action.
		list(screen).performItemClick(row(screen, 1), 2, 1);
		ModifyNoteActivity detail = open(ModifyNoteActivity.class, shadowOf(screen).getNextStartedActivity());
		assertEquals("作业先读题再动手", ((EditText) detail.findViewById(R.id.content_modify_note)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.hand_textView1_action).getVisibility());

		row(screen, 1).findViewById(R.id.delete_note_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		waitFor(() -> rows(screen) == 1);
		// The deleted second row was note 1.
		assertNull(note(1));
		assertTrue(texts(row(screen, 0)).startsWith("截图要带上模拟器"));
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
		// The new note is stored with the student's uid 1001, jid 25, and the course, part and
		// chapter of the list it was written from: 50, 8 and 5015.
		assertEquals("1001/25/50/8/5015", added.getString("uid") + "/" + added.getString("jid") + "/"
				+ added.getString("cid") + "/" + added.getString("pid") + "/" + added.getString("vid"));

		// Returning RESULT_OK to the list makes it reload, and the new note comes first in the
		// three rows.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent());
		waitFor(() -> rows(screen) == 3);
		assertTrue(texts(row(screen, 0)).startsWith("记下断点调试"));
	}

	@Test
	public void anEmptyNoteIsRefusedAndAnUnfinishedOneIsKept() {
		CourseNoteActivity screen = videoNotes();
		SubmitNoteActivity submit = write(screen);
		View save = submit.findViewById(R.id.hand_textView1_action);
		// Save is disabled while the note is empty, yet a click still gets the empty-content
		// toast, and no note is stored.
		assertFalse(save.isEnabled());
		save.performClick();
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		assertEquals(5, notes().size());

		((EditText) submit.findViewById(R.id.content_modify_note)).setText("还没写完");
		assertTrue(save.isEnabled());
		// Leaving with the back key keeps the unfinished text, and the next new-note screen opens
		// with it.
		submit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(submit.isFinishing());
		SubmitNoteActivity again = write(screen);
		assertEquals("还没写完", ((EditText) again.findViewById(R.id.content_modify_note)).getText().toString());
		assertEquals(5, notes().size());
	}

	@Test
	public void aNoteOfBlanksIsRefusedByTheServerAndStaysOnTheScreen() {
		SubmitNoteActivity submit = write(videoNotes());
		((EditText) submit.findViewById(R.id.content_modify_note)).setText("   ");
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
		assertEquals("修改笔记\n保存\n截图要带上模拟器\n", texts(edit.getWindow().getDecorView()).replace("返回\n", ""));
		content.setText("截图要带上模拟器和日志");
		edit.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(edit::isFinishing);
		assertEquals("截图要带上模拟器和日志", note(2).getString("con"));

		// Hands the editor's own result code and intent to the list; the row shows the new text
		// without waiting for a reload.
		shadowOf(screen).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(texts(row(screen, 0)).startsWith("截图要带上模拟器和日志\n"));
	}

	@Test
	public void anUnchangedOrEmptyEditIsNotSent() {
		CourseNoteActivity screen = videoNotes();
		row(screen, 0).findViewById(R.id.edit_note_item).performClick();
		ModifyNoteActivity edit = open(ModifyNoteActivity.class, shadowOf(screen).getNextStartedActivity());
		// Saving the unchanged text is refused before anything is sent, and so is saving empty
		// text, so the stored note keeps its old content.
		edit.findViewById(R.id.hand_textView1_action).performClick();
		assertEquals("笔记内容未更改!", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.content_modify_note)).setText("");
		edit.findViewById(R.id.hand_textView1_action).performClick();
		assertEquals("笔记不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals("截图要带上模拟器", note(2).getString("con"));
	}
}

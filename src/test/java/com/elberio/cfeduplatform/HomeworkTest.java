/*
 * Drives the free course homework screen under Robolectric and checks each outcome twice: once on
 * the screen and once in the stub server's JSON records. Every test logs in first, opens one of
 * course 50's homework rows through open, and then acts on views. text and shown read views.
 * submission and attachments read what the server stored, and pick plays the part of the file
 * browser by returning a FileEntity. The tests cover handing in a file or a text, the details page
 * and its bottom bar, a marked homework and its download, redoing a handed-back homework, refused
 * files, and a second hand-in made from a stale screen.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.CourseCommActivity;
import com.elberio.cfeduplatform.Activity.CourseNoteActivity;
import com.elberio.cfeduplatform.Activity.MyWendaActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FileBrowserActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseHomeworkActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseHomeworkDetailsActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseHomeworkMarkedActivity;
import com.elberio.cfeduplatform.entity.freeCourse.FileEntity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A free course's homework: hand in a file or a text, read it in full, see its marking. */
public class HomeworkTest extends AppTest {
	/**
	 * Supplies the cache directory for picked files, the DownloadManager service and the default
	 * shared preferences that the download test reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test, so each homework is handed in as this student; the stored
	 * submissions are then looked up under uid 1001.
	 */
	@Before
	public void loggedIn() {
		logIn("student@example.com", "123456");
	}

	/** Course 50's homework row, tapped as a user taps it; waits until the homework of that title is shown. */
	static FreeCourseHomeworkActivity open(String row, String title) {
		// setup() takes the activity through create, start and resume with the row's intent, but
		// the homework content only shows up later, so open waits until the title view holds the
		// expected title.
		FreeCourseHomeworkActivity screen = Robolectric.buildActivity(FreeCourseHomeworkActivity.class,
				FreeCourseTest.courseRow(row)).setup().get();
		waitFor(() -> title.equals(text(screen, R.id.hand_textView1_text)));
		return screen;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Scans every stored submission and returns the first whose chapterid and uid both match, or
	 * null when there is none; one test relies on that null to prove nothing was handed in.
	 */
	private static JSONObject submission(String chapterid, String uid) {
		JSONArray all = StubServer.data().getJSONArray("homework_submissions");
		for (int i = 0; i < all.size(); i++) {
			JSONObject s = all.getJSONObject(i);
			if (chapterid.equals(s.getString("chapterid")) && uid.equals(s.getString("uid"))) {
				return s;
			}
		}
		return null;
	}

	private static JSONArray attachments() {
		return StubServer.data().getJSONArray("homework_attachments");
	}

	/** Picks a file in the file browser that the add-file row opens, as its result hands it back. */
	private File pick(FreeCourseHomeworkActivity screen, String name, String content) throws Exception {
		// The add-file row must start FileBrowserActivity for a result, and the next assertion
		// checks this before a result is fed back.
		screen.findViewById(R.id.free_add_file).performClick();
		IntentForResult browse = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(FileBrowserActivity.class.getName(), browse.intent.getComponent().getClassName());
		File file = new File(app.getCacheDir(), name);
		// When content is null nothing is written, so the path points at a file that does not
		// exist and the missing-file branch is reached.
		if (content != null) {
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		}
		FileEntity entity = new FileEntity();
		entity.setFileName(name);
		entity.setFilePath(file.getAbsolutePath());
		// Hands the browser's answer back to the screen as result code 2000, with the FileEntity
		// under the extra "HW_ADD_FILE".
		shadowOf(screen).receiveResult(browse.intent, 2000, new Intent().putExtra("HW_ADD_FILE", entity));
		return file;
	}

	@Test
	public void aFileHomeworkIsUploadedAndHandedIn() throws Exception {
		FreeCourseHomeworkActivity screen = open("第一次作业", "第一章作业：第一个工程");
		assertEquals("作业提交时间 : 2015-03-01 — 2030-12-31", text(screen, R.id.free_homework_time));
		assertEquals("新建一个工程，在模拟器上运行。 把源文件或截图作为附件提交。",
				text(screen, R.id.free_homework_describe));
		// A file homework has no text input; the text homework test checks the opposite, that
		// there is no add-file row.
		assertFalse(shown(screen, R.id.free_homework_input));

		pick(screen, "MainActivity.java", "class MainActivity {}");
		// The file layout only appears once the upload has finished, so the toast and file name
		// are checked after it shows.
		waitFor(() -> shown(screen, R.id.free_hmwk_file_layout));
		assertEquals("上传完成", ShadowToast.getTextOfLatestToast());
		assertEquals("MainActivity.java", text(screen, R.id.free_hmwk_file_name));
		assertFalse(shown(screen, R.id.free_add_file));
		// The newest attachment is the last in the array; its stored bytes are Base64 text, and
		// decoding them must give back exactly what pick wrote.
		JSONObject upload = attachments().getJSONObject(attachments().size() - 1);
		assertEquals("1001/MainActivity.java", upload.getString("uid") + "/" + upload.getString("name"));
		assertArrayEquals("class MainActivity {}".getBytes(StandardCharsets.UTF_8), Base64.getDecoder().decode(upload.getString("bytes")));

		screen.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(() -> shown(screen, R.id.free_hmwk_click_layout));
		assertEquals("已提交，等待老师评分", text(screen, R.id.free_hmwk_text_info));
		assertFalse(shown(screen, R.id.hand_textView1_action));
		JSONObject sub = submission("5015", "1001");
		// The fields are joined with slashes so that one assertion covers all three: the content
		// is the file name, status is 0 and jid is 25.
		assertEquals("MainActivity.java/0/25", sub.getString("content") + "/" + sub.getString("status") + "/" + sub.getString("jid"));
	}

	@Test
	public void aTextHomeworkIsHandedIn() {
		FreeCourseHomeworkActivity screen = open("学习心得", "学习心得");
		assertFalse(shown(screen, R.id.free_add_file));
		View submit = screen.findViewById(R.id.hand_textView1_action);
		// The submit action stays disabled until the input holds text; setting text enables it at
		// once.
		assertFalse(submit.isEnabled());
		((EditText) screen.findViewById(R.id.free_homework_input)).setText("学会了线性布局。");
		assertTrue(submit.isEnabled());
		submit.performClick();
		waitFor(() -> submit.getVisibility() == View.GONE);
		assertEquals("已提交，等待老师评分", text(screen, R.id.free_hmwk_text_info));
		// Once handed in, the input is no longer focusable, so the text cannot be edited.
		assertFalse(screen.findViewById(R.id.free_homework_input).isFocusable());
		assertEquals("学会了线性布局。", submission("5023", "1001").getString("content"));
	}

	@Test
	public void theDescriptionOpensTheDetailsWithTheCourseBar() {
		FreeCourseHomeworkActivity screen = open("学习心得", "学习心得");
		screen.findViewById(R.id.free_homework_describe).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		assertEquals(FreeCourseHomeworkDetailsActivity.class.getName(), request.getComponent().getClassName());
		FreeCourseHomeworkDetailsActivity details = Robolectric.buildActivity(FreeCourseHomeworkDetailsActivity.class, request)
				.setup().get();
		// Lists the details window's texts in order: title, description, then the bottom bar's
		// three labels.
		assertEquals("学习心得\n用一两百字写下本章的学习心得。\n笔记\n评论\n提问\n", texts(details.getWindow().getDecorView()));

		details.findViewById(R.id.free_course_bottombar_notes).performClick();
		Intent notes = shadowOf(details).getNextStartedActivity();
		assertEquals(CourseNoteActivity.class.getName(), notes.getComponent().getClassName());
		Bundle bundle = notes.getBundleExtra("bundle");
		// cid 50 is the course, and vid 5023 is this homework's chapter, the same chapterid its
		// submission is stored under.
		assertEquals("50/8/5023", bundle.getInt("cid") + "/" + bundle.getInt("pid") + "/" + bundle.getInt("vid"));
		details.findViewById(R.id.free_course_bottombar_comments).performClick();
		Intent comments = shadowOf(details).getNextStartedActivity();
		assertEquals(CourseCommActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("Android 开发入门", comments.getBundleExtra("bundle").getString("title"));
		details.findViewById(R.id.free_course_bottombar_asks).performClick();
		Intent asks = shadowOf(details).getNextStartedActivity();
		assertEquals(MyWendaActivity.class.getName(), asks.getComponent().getClassName());
		assertTrue(asks.getBundleExtra("bundle").getBoolean("flag"));
	}

	@Test
	public void aMarkedHomeworkShowsItsMarkingAndDownloadsTheAnnotatedFile() throws Exception {
		FreeCourseHomeworkActivity screen = open("第二次作业", "第二章作业：登录界面");
		assertEquals("login.xml", text(screen, R.id.free_hmwk_file_name));
		// A marked homework can be neither deleted nor handed in again; the info line instead
		// invites the user to open the marking.
		assertFalse(shown(screen, R.id.delete_homework));
		assertFalse(shown(screen, R.id.hand_textView1_action));
		assertEquals("已评分，点击进行查看", text(screen, R.id.free_hmwk_text_info));

		screen.findViewById(R.id.free_hmwk_click_layout).performClick();
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(FreeCourseHomeworkMarkedActivity.class.getName(), request.intent.getComponent().getClassName());
		FreeCourseHomeworkMarkedActivity marked = Robolectric.buildActivity(FreeCourseHomeworkMarkedActivity.class, request.intent)
				.setup().get();
		assertEquals("作业", text(marked, R.id.free_course_topbar_title));
		assertEquals("成绩 : 92 分", text(marked, R.id.free_hmwk_details));
		assertEquals("王老师", text(marked, R.id.teachername));
		assertTrue(text(marked, R.id.time_homework_marked).startsWith("2015-03-19"));
		// The marking comment is shown behind six no-break spaces.
		assertEquals("\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0思路清晰，注意控件命名。", text(marked, R.id.content_homework_marked));
		assertEquals("批注文件下载", text(marked, R.id.free_hmwk_text_info));

		marked.findViewById(R.id.free_hmwk_click_layout).performClick();
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		String url = "http://" + StubServer.host() + "/data/upload/work/login_marked.doc";
		// The download id is stored in default preferences under the file's URL; -1 comes back if
		// nothing was stored, and the request under that id must fetch the same URL.
		long id = PreferenceManager.getDefaultSharedPreferences(app).getLong(url, -1);
		assertEquals(url, shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
		assertEquals("开始下载：login_marked.doc", ShadowToast.getTextOfLatestToast());
		// The annotated file the stub server serves begins with the handed-in file name and the
		// score.
		assertTrue(new String(served(url), StandardCharsets.UTF_8).startsWith("login.xml: 92 分"));
		marked.findViewById(R.id.free_course_topbar_back).performClick();
		assertTrue(marked.isFinishing());
		// Leaving through the top bar's back button gives RESULT_CANCELED, unlike the back key on
		// a handed-back homework, which returns 99.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(marked).getResultCode());
	}

	@Test
	public void aHomeworkHandedBackIsDoneAgain() {
		FreeCourseHomeworkActivity screen = open("第二章小结", "第二章小结");
		EditText input = (EditText) screen.findViewById(R.id.free_homework_input);
		// A text homework that was handed back still shows its old answer, read-only until the
		// marking screen's result reopens it.
		assertEquals("线性布局按方向排列。", input.getText().toString());
		assertFalse(input.isFocusable());
		screen.findViewById(R.id.free_hmwk_click_layout).performClick();
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		FreeCourseHomeworkMarkedActivity marked = Robolectric.buildActivity(FreeCourseHomeworkMarkedActivity.class, request.intent)
				.setup().get();
		marked.findViewById(R.id.free_hmwk_click_layout).performClick();
		assertEquals("老师没有上传批注文件", ShadowToast.getTextOfLatestToast());
		marked.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Result code 99 tells the homework screen that this answer must be done again.
		assertEquals(99, shadowOf(marked).getResultCode());

		// The two screens were built apart, so the result is delivered to the homework screen by
		// hand; on 99 it hides the marking row and makes the input editable.
		shadowOf(screen).receiveResult(request.intent, 99, null);
		assertFalse(shown(screen, R.id.free_hmwk_click_layout));
		assertTrue(input.isFocusable());
		input.setText("线性布局按方向排列，相对布局按相互位置排列。");
		screen.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(() -> shown(screen, R.id.free_hmwk_click_layout));
		JSONObject sub = submission("5025", "1001");
		// After the redo, the stored content is the new text, status is back to 0 and the score is
		// empty.
		assertEquals("线性布局按方向排列，相对布局按相互位置排列。/0/", sub.getString("content") + "/" + sub.getString("status") + "/"
				+ sub.getString("score"));
	}

	@Test
	public void aFileHomeworkRefusesNoFileAMissingFileAndAnUnsupportedOne() throws Exception {
		FreeCourseHomeworkActivity screen = open("第一次作业", "第一章作业：第一个工程");
		// With no file uploaded yet, handing in is refused with a toast.
		screen.findViewById(R.id.hand_textView1_action).performClick();
		assertEquals("请先上传文件!", ShadowToast.getTextOfLatestToast());

		pick(screen, "missing.doc", null);
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		pick(screen, "setup.exe", "MZ");
		// The unsupported type is refused only after the file is read, so the test waits for the
		// toast; the one attachment the stub data already holds remains the only one.
		waitFor(() -> "文件格式不支持".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, attachments().size());
		assertTrue(shown(screen, R.id.free_add_file));
		screen.findViewById(R.id.hand_textView1_action).performClick();
		assertEquals("请先上传文件!", ShadowToast.getTextOfLatestToast());
		// Neither refused file led to a submission for chapter 5015.
		assertEquals(null, submission("5015", "1001"));
	}

	@Test
	public void aHomeworkHandedInMeanwhileIsNotHandedInTwice() {
		FreeCourseHomeworkActivity screen = open("学习心得", "学习心得");
		// Both screens load the homework before either submits, so the first still shows it as
		// open after the second hands it in.
		FreeCourseHomeworkActivity other = open("学习心得", "学习心得");
		((EditText) other.findViewById(R.id.free_homework_input)).setText("在另一个界面提交");
		other.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(() -> shown(other, R.id.free_hmwk_click_layout));

		((EditText) screen.findViewById(R.id.free_homework_input)).setText("再交一次");
		screen.findViewById(R.id.hand_textView1_action).performClick();
		// The server refuses the stale screen's hand-in. The submit action stays visible, and the
		// stored content remains the first answer.
		waitFor(() -> "作业已提交，不能重复提交！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(screen, R.id.hand_textView1_action));
		assertEquals("在另一个界面提交", submission("5023", "1001").getString("content"));
	}
}

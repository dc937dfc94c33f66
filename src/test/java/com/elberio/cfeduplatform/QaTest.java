/*
 * Drives the question-and-answer screens under Robolectric against the stub server's "qa_faqs"
 * array, which the helpers read and change in place so that the server's next answer reflects it.
 * Before each test the student logs in and a project is chosen. A test then reaches a screen from
 * the home, the left menu or a homework bar, waits for its list to fill, and compares row text
 * built by texts(). The helpers unwrap header-wrapped adapters so that counts cover data rows
 * only. Each launched screen is built only after the intent is checked to name it. Results of
 * child screens are passed back by hand with receiveResult, so each test's order of finish, result
 * and reload is what triggers a reload.
 */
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.AskQuestionActivity;
import com.elberio.cfeduplatform.Activity.CourseWendaActivity;
import com.elberio.cfeduplatform.Activity.Frist_Interface;
import com.elberio.cfeduplatform.Activity.MyWendaActivity;
import com.elberio.cfeduplatform.Activity.QuestionActivity;
import com.elberio.cfeduplatform.Activity.QuestionAndAnswerActivity;
import com.elberio.cfeduplatform.Activity.QuestionsActivity;
import com.elberio.cfeduplatform.Activity.SubmitNewQuestionActivity;
import com.elberio.cfeduplatform.Activity.WentiPagerActivity;
import com.elberio.cfeduplatform.entity.QuestionsAnswerEntity;
import com.elberio.cfeduplatform.entity.QuestionsEntity;
import com.elberio.cfeduplatform.util.Util;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** My Q&A, the Q&A home's tabs, a course's Q&A, asking, and a question's answers. */
public class QaTest extends AppTest {
	/**
	 * Used for the latest popup window and for writing the "jid" preference directly.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedIn() {
		// Every test starts logged in as user 1001, the uid that the posted entries carry.
		logIn("student@example.com", "123456");
		// StartAreaTest pairs this project name with jid 31, the jid that questions asked from the
		// Q&A home carry.
		CoursesTest.switchProject("样例外语培训中心");
	}

	/** Course 50's questions in project 25, from its homework's bottom bar. */
	private static MyWendaActivity courseQa() {
		// The other project, whose jid 25 the course question posted from this screen carries.
		CoursesTest.switchProject("示例职业教育学院");
		return CommentsTest.fromHomeworkBar(R.id.free_course_bottombar_asks, MyWendaActivity.class);
	}

	private static JSONArray faqs() {
		// The live array the stub server answers from, so appending or removing here changes what
		// the screens load next.
		return StubServer.data().getJSONArray("qa_faqs");
	}

	private static JSONObject faq(int id) {
		// Linear search on the integer "id", re-reading the array at each step.
		for (int i = 0; i < faqs().size(); i++) {
			if (faqs().getJSONObject(i).getIntValue("id") == id) {
				return faqs().getJSONObject(i);
			}
		}
		// A missing id gives null, which the delete tests assert to prove that the server removed
		// the entry.
		return null;
	}

	private static JSONObject last() {
		// The most recently appended entry, which is where a newly posted question or answer
		// lands; the array must not be empty.
		return faqs().getJSONObject(faqs().size() - 1);
	}

	/** Adds n questions of the user to the course "title" of project 31. */
	private static void addQuestions(String uid, String title, int n) {
		// Ids run from 100 upwards, so n = 21 gives ids 100 to 120 and comments from 第0问 to 第20问.
		for (int i = 0; i < n; i++) {
			// Entry 7 must exist; every copy keeps its other fields, including its date, so all
			// added rows share one timestamp.
			JSONObject q = (JSONObject) faq(7).clone();
			q.put("id", 100 + i);
			q.put("uid", uid);
			q.put("title", title);
			q.put("comment", "第" + i + "问");
			faqs().add(q);
		}
	}

	private static ListAdapter data(ListView list) {
		// The screens add header or footer rows, so the wrapped adapter is unwrapped to count and
		// build only the data rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static int rows(ListView list) {
		// Data rows only; with one header, item positions in performItemClick are index + 1, as in
		// the (row 0, position 1) calls below.
		return data(list).getCount();
	}

	static View row(ListView list, int i) {
		// Builds a fresh view with no recycled view, so a row can be read even when it is scrolled
		// off screen.
		return data(list).getView(i, null, list);
	}

	private static ListView list(Activity screen, int id) {
		View v = screen.findViewById(id);
		// Some screens nest the list inside a SuperListView and expose it through getAutoListView;
		// others hold a plain ListView.
		return v instanceof SuperListView ? ((SuperListView) v).getAutoListView() : (ListView) v;
	}

	private static void scrollToEnd(ListView list) {
		// ListView.getCount includes header and footer rows, so count - 2 selects near the last
		// data row.
		list.setSelection(list.getCount() - 2);
		// Lets the selection lay out before the idle scroll state is reported; the list itself
		// must implement OnScrollListener for the cast to hold.
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// A wrong navigation fails here with both class names rather than later with a cast error.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so lists begin loading at once.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private <T extends Activity> T fromHome(int entry, Class<T> type) {
		// A fresh home screen for each call; the entry id picks the tile that is clicked.
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class).setup().get();
		home.findViewById(entry).performClick();
		return open(type, shadowOf(home).getNextStartedActivity());
	}

	private static String text(View view) {
		// Drops every 返回 line from the window dump, so the assertion covers only the screen's own
		// labels.
		return texts(view).replace("返回\n", "");
	}

	@Test
	public void myQuestionsPageByPageThenMyAnswersAndOneOpens() {
		// With the student's 2 existing questions this gives 23: a first page of 20, then 3 more
		// after scrolling.
		addQuestions("1001", "英语口语练习", 21);
		MyWendaActivity screen = CoursesTest.fromLeftMenu(R.id.wenda_leftmenu, MyWendaActivity.class);
		ListView list = list(screen, R.id.questionList_questions);
		waitFor(() -> rows(list) == 20);
		// Row text is name, time, question, answer count; the latest added copy, 第20问, comes
		// first.
		assertEquals("student\n2015-04-06 14:30\n第20问\n0\n", texts(row(list, 0)));
		scrollToEnd(list);
		waitFor(() -> rows(list) == 23);
		assertEquals("student\n2015-04-01 19:30\nHow are you 之后应该怎么回答？\n2\n", texts(row(list, 22)));

		// The title opens a chooser, and picking answers switches the same list to the questions
		// that the student has answered.
		screen.findViewById(R.id.title_questions).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.choise_question).getVisibility());
		screen.findViewById(R.id.answer_question).performClick();
		waitFor(() -> rows(list) == 2);
		assertEquals("我的回答", ((TextView) screen.findViewById(R.id.title_questions)).getText().toString());
		assertEquals("phoneuser\n2015-04-03 10:00\n连读有什么规律？\n1\n", texts(row(list, 0)));

		// Position 1 because of the header; the opened detail receives the question entity and
		// isshow false.
		list.performItemClick(row(list, 0), 1, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		Bundle extras = detail.getBundleExtra("bundle");
		assertFalse(extras.getBoolean("isshow"));
		assertEquals("4", ((QuestionsEntity) extras.getSerializable("entity")).getId());
		WentiPagerActivity pager = open(WentiPagerActivity.class, detail);
		ListView replies = list(pager, R.id.superlistview);
		waitFor(() -> rows(replies) == 1);
		// The student's own reply carries the edit and delete labels.
		assertEquals("student\n2015-04-03 11:20\n辅音结尾的词接元音开头的词时连读。\n修改\n删除\n", texts(row(replies, 0)));
		// The laid-out child at index 1 shows the question itself above the replies.
		assertEquals("phoneuser\n2015-04-03 10:00\n连读有什么规律？\n", texts(replies.getChildAt(1)));
	}

	@Test
	public void aCourseQaFromTheFreeCourseBarTakesAQuestionAndAnAnswer() {
		// Course 50 in project 25 has 2 questions, newest first.
		MyWendaActivity screen = courseQa();
		ListView list = list(screen, R.id.questionList_questions);
		waitFor(() -> rows(list) == 2);
		assertEquals("课程问答", ((TextView) screen.findViewById(R.id.title_questions)).getText().toString());
		assertEquals("student\n2015-05-04 09:30\nJDK 要装哪个版本？\n0\n", texts(row(list, 0)));

		screen.findViewById(R.id.tiwen_questions).performClick();
		Intent ask = shadowOf(screen).getNextStartedActivity();
		SubmitNewQuestionActivity submit = open(SubmitNewQuestionActivity.class, ask);
		assertEquals("提问\n保存\n请输入问题内容\n", text(submit.getWindow().getDecorView()));
		((EditText) submit.findViewById(R.id.content_modify_note)).setText("布局预览不显示怎么办？");
		// Saving posts the question and finishes with RESULT_OK before the course list is told to
		// reload.
		submit.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(submit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
		// fid 0 marks a question; the answer posted below carries its question's id 801 in fid
		// instead.
		assertEquals("1001/25/0/Android 开发入门/布局预览不显示怎么办？", last().getString("uid") + "/" + last().getString("jid") + "/"
				+ last().getString("fid") + "/" + last().getString("title") + "/" + last().getString("comment"));
		// The course list reloads only once the result is handed back, going from 2 rows to 3.
		shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent());
		waitFor(() -> rows(list) == 3);
		assertTrue(texts(row(list, 0)).startsWith("student\n"));

		// Row index 2 at position 3; from a course list the detail gets isshow true, unlike the My
		// answers route.
		list.performItemClick(row(list, 2), 3, 2);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertTrue(detail.getBundleExtra("bundle").getBoolean("isshow"));
		WentiPagerActivity pager = open(WentiPagerActivity.class, detail);
		ListView replies = list(pager, R.id.superlistview);
		// On the detail, the commit action opens the same submit screen in reply mode, labelled
		// 回复.
		pager.findViewById(R.id.action_commit).performClick();
		Intent answer = shadowOf(pager).getNextStartedActivity();
		SubmitNewQuestionActivity reply = open(SubmitNewQuestionActivity.class, answer);
		assertEquals("回复", ((TextView) reply.findViewById(R.id.hand_textView1_action)).getText().toString());
		((EditText) reply.findViewById(R.id.content_modify_note)).setText("换用 x86 镜像。");
		reply.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(reply::isFinishing);
		assertEquals("801/1001/换用 x86 镜像。", last().getString("fid") + "/" + last().getString("uid") + "/" + last().getString("comment"));
		// The detail reloads its replies only when it gets the result, so the new answer appears
		// as its single reply.
		shadowOf(pager).receiveResult(answer, Activity.RESULT_OK, new Intent());
		waitFor(() -> rows(replies) == 1);
		assertTrue(texts(row(replies, 0)).endsWith("换用 x86 镜像。\n修改\n删除\n"));

		// back hands the new answer count to the list, which shows it on the row
		pager.findViewById(R.id.comm_relativelayout).performClick();
		// Result code 10 and the pager's result intent are relayed to the list screen, which
		// updates that row's answer count from 0 to 1.
		assertEquals(10, shadowOf(pager).getResultCode());
		shadowOf(screen).receiveResult(detail, 10, shadowOf(pager).getResultIntent());
		// Lets the list screen apply the relayed result before the row is rebuilt.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("phoneuser\n2015-05-02 10:00\n模拟器启动很慢怎么办？\n1\n", texts(row(list, 2)));
	}

	@Test
	public void questionActivityListsMyQuestionsByTabAndOpensOnlyQuestions() {
		// Same list id as MyWendaActivity, but reached from the home tile.
		QuestionActivity screen = fromHome(R.id.first_question, QuestionActivity.class);
		ListView list = list(screen, R.id.questionList_questions);
		waitFor(() -> rows(list) == 2);
		// Row index 1 opens question 1, whose 2 replies are not the student's.
		list.performItemClick(row(list, 1), 2, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals("1", ((QuestionsEntity) detail.getBundleExtra("bundle").getSerializable("entity")).getId());
		WentiPagerActivity pager = open(WentiPagerActivity.class, detail);
		ListView replies = list(pager, R.id.superlistview);
		waitFor(() -> rows(replies) == 2);
		assertEquals("phoneuser\n2015-04-01 20:05\n可以说 Fine, thanks. And you?\n", texts(row(replies, 0)));
		// The detail's top action is hidden on this route, so no reply can be posted from here.
		assertEquals(View.GONE, pager.findViewById(R.id.hand_textView1_action).getVisibility());

		screen.findViewById(R.id.title_questions).performClick();
		screen.findViewById(R.id.answer_question).performClick();
		// Both modes hold 2 rows, so the wait also checks the content to know that the switch has
		// loaded.
		waitFor(() -> rows(list) == 2 && texts(row(list, 0)).contains("连读有什么规律？"));
		assertEquals("我的回答", ((TextView) screen.findViewById(R.id.title_questions)).getText().toString());
		list.performItemClick(row(list, 0), 1, 0);
		// In the answers mode a tap starts nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void courseWendaOpensOneQuestionAfterAnotherEditsAndDeletesMyAnswer() {
		CourseWendaActivity screen = fromHome(R.id.first_coursewenda, CourseWendaActivity.class);
		ListView list = list(screen, R.id.questionList_coursewenda);
		waitFor(() -> rows(list) == 2);
		// The first tap only checks which entity is sent; that intent is consumed here and never
		// built.
		list.performItemClick(row(list, 0), 1, 0);
		assertEquals("7", ((QuestionsEntity) shadowOf(screen).getNextStartedActivity().getBundleExtra("bundle")
				.getSerializable("entity")).getId());
		list.performItemClick(row(list, 1), 2, 1);
		WentiPagerActivity pager = open(WentiPagerActivity.class, shadowOf(screen).getNextStartedActivity());
		ListView replies = list(pager, R.id.superlistview);
		waitFor(() -> rows(replies) == 2);

		// Row index 1 is the student's reply, entry 3, the only row with edit and delete controls.
		row(replies, 1).findViewById(R.id.edit_note_item).performClick();
		Intent edit = shadowOf(pager).getNextStartedActivity();
		SubmitNewQuestionActivity editor = open(SubmitNewQuestionActivity.class, edit);
		EditText content = (EditText) editor.findViewById(R.id.content_modify_note);
		// The editor opens pre-filled with the reply's current text.
		assertEquals("明白了，谢谢！", content.getText().toString());
		content.setText("明白了，非常感谢！");
		editor.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(editor::isFinishing);
		// The server entry changes before the pager hears about it.
		assertEquals("明白了，非常感谢！", faq(3).getString("comment"));
		// The editor's own result code and intent are relayed, and the pager refreshes the row
		// from them.
		shadowOf(pager).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		waitFor(() -> texts(row(replies, 1)).contains("明白了，非常感谢！"));

		row(replies, 1).findViewById(R.id.delete_note_item).performClick();
		// Deleting goes to the server and then drops the row, leaving only the other user's reply.
		waitFor(() -> rows(replies) == 1);
		assertEquals("删除问答成功!", ShadowToast.getTextOfLatestToast());
		assertNull(faq(3));
		assertTrue(texts(row(replies, 0)).startsWith("phoneuser\n"));
	}

	@Test
	public void courseWendaAsksAQuestionAndTheListShowsIt() {
		CourseWendaActivity screen = fromHome(R.id.first_coursewenda, CourseWendaActivity.class);
		ListView list = list(screen, R.id.questionList_coursewenda);
		waitFor(() -> rows(list) == 2);
		TextView ask = (TextView) screen.findViewById(R.id.new_wenda_coursewenda);
		// The first tap turns the button into save and shows the input; the second tap, with empty
		// text, is refused.
		ask.performClick();
		assertEquals("保存", ask.getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.addCourseWenda_layout).getVisibility());
		ask.performClick();
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		// 12 is the stub's starting entry count, so nothing was posted.
		assertEquals(12, faqs().size());

		((EditText) screen.findViewById(R.id.newwenda_coursewenda)).setText("\"Unit 3\"的听力材料在哪里？");
		// The same button now posts; afterwards it switches back to 提问 and the list reloads from 2
		// rows to 3 with the new question first.
		ask.performClick();
		waitFor(() -> rows(list) == 3);
		assertEquals("\"Unit 3\"的听力材料在哪里？", last().getString("comment"));
		assertEquals("提问", ask.getText().toString());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertTrue(texts(row(list, 0)).contains("\"Unit 3\"的听力材料在哪里？"));
	}

	@Test
	public void aQuestionJustAskedShowsInMyQuestionsOnARefresh() {
		QuestionActivity mine = fromHome(R.id.first_question, QuestionActivity.class);
		AutoListView list = (AutoListView) list(mine, R.id.questionList_questions);
		// The starting count is read once loaded, so the check below needs exactly one more row.
		waitFor(() -> rows(list) > 0);
		int before = rows(list);
		QuestionsActivity home = fromHome(R.id.first_questions, QuestionsActivity.class);
		home.findViewById(R.id.hand_textView1_action).performClick();
		AskQuestionActivity ask = open(AskQuestionActivity.class, shadowOf(home).getNextStartedActivity());
		// This toggle asks a general question, which needs no course choice.
		ask.findViewById(R.id.activity_questionsame).performClick();
		((EditText) ask.findViewById(R.id.activity_question_content)).setText("客服电话是多少？");
		ask.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(ask::isFinishing);
		// My questions does not update on its own; only a refresh shows the new question.
		list.autoRefresh();
		waitFor(() -> rows(list) == before + 1);
		assertTrue(texts(row(list, 0)).contains("客服电话是多少？"));
	}

	/** The list of the Q&A home's tab (0 all, 1 course, 2 general). */
	static ListView tab(QuestionsActivity screen, int page) {
		// FragmentPagerAdapter's tag for the page's fragment
		Fragment fragment = screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.activity_questions_viewpager + ":" + page);
		// The ViewPager creates pages lazily, so the fragment or its view may not exist yet; null
		// is returned instead of throwing.
		View view = fragment == null ? null : fragment.getView();
		return view == null ? null : ((SuperListView) view.findViewById(R.id.superlistview)).getAutoListView();
	}

	static int tabRows(QuestionsActivity screen, int page) {
		ListView list = tab(screen, page);
		// -1 lets waitFor keep polling while the tab is still being created.
		return list == null ? -1 : rows(list);
	}

	@Test
	public void qaHomeShowsAllCourseAndGeneralQuestionsAndLoadsMore() {
		// 21 general questions from another user fill more than one page of 20.
		addQuestions("1002", "一般问答", 21);
		QuestionsActivity screen = fromHome(R.id.first_questions, QuestionsActivity.class);
		assertEquals("问答", ((TextView) screen.findViewById(R.id.hand_textView1_text)).getText().toString());
		waitFor(() -> tabRows(screen, 0) == 20);
		// The all tab's rows read name, state, time, answer label and count.
		assertEquals("phoneuser\n未解决\n2015-04-06 14:30\n回答：\n0\n", texts(row(tab(screen, 0), 0)));

		// Clicking the course tab header moves the pager to page 1 and shows the middle bar.
		screen.findViewById(R.id.activity_coursequestionRelativeLayout).performClick();
		waitFor(() -> tabRows(screen, 1) == 3);
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.activity_questions_viewpager)).getCurrentItem());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeLayout_midller).getVisibility());
		assertEquals("student\n已解决\n2015-04-01 19:30\n回答：\n2\n", texts(row(tab(screen, 1), 2)));

		screen.findViewById(R.id.activity_generalquestionsRelativeLayout).performClick();
		// The general tab has one question of its own, so loading more gives 20 + 2 = 22.
		waitFor(() -> tabRows(screen, 2) == 20);
		scrollToEnd(tab(screen, 2));
		waitFor(() -> tabRows(screen, 2) == 22);
		assertEquals("phoneuser\n未解决\n2015-04-05 09:00\n回答：\n0\n", texts(row(tab(screen, 2), 21)));
	}

	@Test
	public void theQaHomeKeepsItsCachedFirstPageWhenTheServerFails() {
		QuestionsActivity first = fromHome(R.id.first_questions, QuestionsActivity.class);
		// The first opening loads the 4 entries and keeps them as the cached first page.
		waitFor(() -> tabRows(first, 0) == 4);
		// Without this key the stub server can no longer answer the list request.
		StubServer.data().remove("qa_faqs");
		QuestionsActivity again = fromHome(R.id.first_questions, QuestionsActivity.class);
		waitFor(() -> tabRows(again, 0) == 4);
		// Twenty idles let any retry or failed reload run its course before the count is checked
		// again.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, tabRows(again, 0));
		// The cached page keeps its order and row content.
		assertTrue(texts(row(tab(again, 0), 3)).startsWith("student\n已解决\n2015-04-01 19:30"));
	}

	@Test
	public void askACourseQuestionFromTheQaHomeWhichThenReloads() {
		QuestionsActivity home = fromHome(R.id.first_questions, QuestionsActivity.class);
		waitFor(() -> tabRows(home, 0) == 4);
		home.findViewById(R.id.hand_textView1_action).performClick();
		Intent request = shadowOf(home).getNextStartedActivity();
		AskQuestionActivity ask = open(AskQuestionActivity.class, request);
		EditText content = (EditText) ask.findViewById(R.id.activity_question_content);
		content.setText("Best regards 后面加逗号吗？");
		ask.findViewById(R.id.hand_textView1_action).performClick();
		// A course question is refused on the screen until a course is picked.
		assertEquals("请选择课程", ShadowToast.getTextOfLatestToast());

		// the editor has the focus, as on a device (Robolectric tracks the activity's focus apart)
		content.requestFocus();
		shadowOf(ask).setCurrentFocus(content);
		// The click is repeated inside the poll until a popup window is showing.
		waitFor(() -> {
			ask.findViewById(R.id.activity_question_choosecourse).performClick();
			PopupWindow pop = shadowOf(app).getLatestPopupWindow();
			return pop != null && pop.isShowing();
		});
		ListView courses = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popwindow_listView);
		assertEquals("英语口语练习\n", texts(courses.getAdapter().getView(0, null, courses)));
		// Index 1 of the popup's course list, named in the course field after the tap.
		courses.performItemClick(courses.getAdapter().getView(1, null, courses), 1, 1);
		assertEquals("商务英语写作", ((TextView) ask.findViewById(R.id.activity_question_coursename)).getText().toString());

		ask.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(ask::isFinishing);
		assertEquals("提问成功！", ShadowToast.getTextOfLatestToast());
		// A course question from the Q&A home carries project 31, fid 0 and the picked course as
		// its title.
		assertEquals("1001/31/0/商务英语写作/Best regards 后面加逗号吗？", last().getString("uid") + "/" + last().getString("jid")
				+ "/" + last().getString("fid") + "/" + last().getString("title") + "/" + last().getString("comment"));
		// The ask screen's own result code triggers the home's reload from 4 to 5 rows.
		shadowOf(home).receiveResult(request, shadowOf(ask).getResultCode(), new Intent());
		waitFor(() -> tabRows(home, 0) == 5);
		assertTrue(texts(row(tab(home, 0), 0)).startsWith("student\n未解决\n"));
	}

	@Test
	public void aGeneralQuestionNeedsTextAndARefusedOneStaysOnTheScreen() {
		QuestionsActivity home = fromHome(R.id.first_questions, QuestionsActivity.class);
		home.findViewById(R.id.hand_textView1_action).performClick();
		AskQuestionActivity ask = open(AskQuestionActivity.class, shadowOf(home).getNextStartedActivity());
		ask.findViewById(R.id.activity_questionsame).performClick();
		// Choosing a general question hides the course list.
		assertEquals(View.GONE, ask.findViewById(R.id.activity_questioncourselist).getVisibility());
		EditText content = (EditText) ask.findViewById(R.id.activity_question_content);
		// Only spaces count as empty here, unlike the submit screen in the next test.
		content.setText("   ");
		ask.findViewById(R.id.hand_textView1_action).performClick();
		assertEquals("问题内容不能为空哦！", ShadowToast.getTextOfLatestToast());

		// the server refuses a general question only without a project, which no screen leaves
		Util.saveStrPreference(app, "jid", "");
		content.setText("客服电话是多少？");
		ask.findViewById(R.id.hand_textView1_action).performClick();
		// A refused post shows a toast and leaves the screen open with the button enabled, so the
		// user can retry.
		waitFor(() -> "提问失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ask.isFinishing());
		assertTrue(ask.findViewById(R.id.hand_textView1_action).isEnabled());
		assertEquals(12, faqs().size());

		// With the project restored, the same text posts and gets the general title.
		Util.saveStrPreference(app, "jid", "31");
		ask.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(ask::isFinishing);
		assertEquals("一般问答/客服电话是多少？", last().getString("title") + "/" + last().getString("comment"));
	}

	@Test
	public void aRefusedOrEmptyQuestionStaysOnTheSubmitScreen() {
		MyWendaActivity course = courseQa();
		course.findViewById(R.id.tiwen_questions).performClick();
		SubmitNewQuestionActivity submit = open(SubmitNewQuestionActivity.class, shadowOf(course).getNextStartedActivity());
		// Nothing typed is refused on the screen before any request.
		submit.findViewById(R.id.hand_textView1_action).performClick();
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());

		// blank text passes the screen's check; the server refuses it
		course.findViewById(R.id.tiwen_questions).performClick();
		// The refused screen stays open, so a second one is opened for the blank attempt.
		submit = open(SubmitNewQuestionActivity.class, shadowOf(course).getNextStartedActivity());
		((EditText) submit.findViewById(R.id.content_modify_note)).setText("   ");
		submit.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(() -> "提交失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(submit.isFinishing());
		// The server stored nothing.
		assertEquals(12, faqs().size());
	}

	@Test
	public void aQuestionsAnswersFromTheQaHomeDeleteMineAndReloadAfterAReply() {
		QuestionsActivity home = fromHome(R.id.first_questions, QuestionsActivity.class);
		waitFor(() -> tabRows(home, 0) == 4);
		ListView all = tab(home, 0);
		// Row index 3, position 4, is question 1, asked by the student.
		all.performItemClick(row(all, 3), 4, 3);
		Intent detail = shadowOf(home).getNextStartedActivity();
		QuestionAndAnswerActivity screen = open(QuestionAndAnswerActivity.class, detail);
		ListView answers = list(screen, R.id.activity_answerslist);
		waitFor(() -> rows(answers) == 2);
		assertEquals("student的提问", ((TextView) screen.findViewById(R.id.hand_textView1_text)).getText().toString());
		// The head counts the answers loaded from the server.
		assertEquals("2人回答", ((TextView) screen.findViewById(R.id.listhead_anwernum)).getText().toString());
		// newest first; only my own answer can be edited or deleted
		assertEquals("student\n04月02日 08:10\n修改\n删除\n", texts(row(answers, 0)));
		assertEquals("phoneuser\n04月01日 20:05\n", texts(row(answers, 1)));

		// Entry 3 is the student's answer; deleting it leaves one answer.
		row(answers, 0).findViewById(R.id.delete_note_item).performClick();
		waitFor(() -> rows(answers) == 1);
		assertEquals("删除问答成功!", ShadowToast.getTextOfLatestToast());
		assertNull(faq(3));

		screen.findViewById(R.id.hand_textView1_action).performClick();
		Intent reply = shadowOf(screen).getNextStartedActivity();
		// The reply action leaves this area for the survey reply screen and passes it the question
		// entity.
		assertEquals("com.elberio.cfeduplatform.Activity.SurveyReplyActivity", reply.getComponent().getClassName());
		assertEquals("1", ((QuestionsAnswerEntity) reply.getSerializableExtra("QuestionsAnswerEntity")).getId());
		// the reply screen (exams and surveys area) posts the answer; then it hands back 2009
		JSONObject answer = (JSONObject) faq(2).clone();
		answer.put("id", 50);
		answer.put("uid", "1001");
		answer.put("comment", "谢谢大家");
		faqs().add(answer);
		// 2009 makes the screen reload, going from 1 answer to 2.
		shadowOf(screen).receiveResult(reply, 2009, null);
		waitFor(() -> rows(answers) == 2);
		screen.findViewById(R.id.comm_relativelayout).performClick();
		// Back reports 2008 to the Q&A home.
		assertEquals(2008, shadowOf(screen).getResultCode());
	}
}

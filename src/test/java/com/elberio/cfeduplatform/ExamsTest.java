/*
 * Drives the exam centre, exam paper, survey and question-reply screens under Robolectric against
 * the stub server, with a login before every test. Screens are reached by tapping buttons on a
 * fresh home screen (Frist_Interface). Each next screen is built from the intent the last one
 * started, and waitFor polls until the stub's answer has filled a list or paper. The
 * package-visible helpers questions() and choose() collect a paper's TestPaperView children and
 * tap options by their integer tag. Outcomes are checked both on screen and in the stub's data
 * arrays, which the app's requests change.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.DoSurveyActivity;
import com.elberio.cfeduplatform.Activity.ExamActivity;
import com.elberio.cfeduplatform.Activity.ExamQuestionActivity;
import com.elberio.cfeduplatform.Activity.QuestionAndAnswerActivity;
import com.elberio.cfeduplatform.Activity.QuestionsActivity;
import com.elberio.cfeduplatform.Activity.Frist_Interface;
import com.elberio.cfeduplatform.Activity.SurveyActivity;
import com.elberio.cfeduplatform.Activity.SurveyReplyActivity;
import com.elberio.cfeduplatform.entity.ServerListEntity;
import com.elberio.cfeduplatform.entity.freeCourse.ExamTestlistEntity;
import com.elberio.cfeduplatform.view.AutoListView;
import com.elberio.cfeduplatform.view.SuperListView;
import com.elberio.cfeduplatform.view.TestPaperView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The exam centre, taking an exam, surveys, and answering a question. */
public class ExamsTest extends AppTest {
	/**
	 * The context for the intent built by hand in the finished-exam test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedIn() {
		logIn("student@example.com", "123456");
	}

	/**
	 * Looks up a stub record by string id in the named array and returns null when there is none;
	 * it reads live data, so it sees the app's writes.
	 */
	private static JSONObject row(String key, String id) {
		JSONArray rows = StubServer.data().getJSONArray(key);
		for (int i = 0; i < rows.size(); i++) {
			if (id.equals(rows.getJSONObject(i).getString("id"))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static ListView list(Activity screen) {
		// These screens hold their list inside a SuperListView, and the inner AutoListView carries
		// the adapter.
		return ((SuperListView) screen.findViewById(R.id.superlistview)).getAutoListView();
	}

	/**
	 * The wrapped adapter's count leaves out the header row.
	 */
	private static int rows(Activity screen) {
		return ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Builds row i anew with no recycled view, whether or not it is on screen.
	 */
	private static View row(Activity screen, int i) {
		return ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter().getView(i, null, list(screen));
	}

	/** Lays the list out at once (its frame does not come by itself under the SuperListView here). */
	private static void layOut(ListView list) {
		// Exact 480 by 800 specs give the list a real frame, so setSelection can place rows and
		// getChildAt returns laid-out children.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private ExamActivity examCentre() {
		// A fresh home screen each time; its exam button leads to the centre, whose first tab
		// lists two exams.
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class).setup().get();
		home.findViewById(R.id.first_exam).performClick();
		ExamActivity screen = open(ExamActivity.class, shadowOf(home).getNextStartedActivity());
		waitFor(() -> rows(screen) == 2);
		return screen;
	}

	/** The questions of a paper or survey, in order. */
	static List<TestPaperView> questions(Activity screen) {
		// Only direct children of the questions container that are TestPaperViews are kept, in
		// child order.
		List<TestPaperView> out = new ArrayList<TestPaperView>();
		ViewGroup root = (ViewGroup) screen.findViewById(R.id.fc_exam_questions_list);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof TestPaperView) {
				out.add((TestPaperView) root.getChildAt(i));
			}
		}
		return out;
	}

	/**
	 * Each option is compared as an Integer with every child's tag, so choose(q, 0, 2) taps the
	 * children tagged 0 and 2, and an option that matches no child is skipped.
	 */
	static void choose(TestPaperView question, int... options) {
		for (int option : options) {
			for (int i = 0; i < question.getChildCount(); i++) {
				if (Integer.valueOf(option).equals(question.getChildAt(i).getTag())) {
					question.getChildAt(i).performClick();
				}
			}
		}
	}

	/**
	 * The message of the most recent dialog; this fails if no dialog has been shown.
	 */
	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmcontent)).getText().toString();
	}

	/**
	 * position + 1 because one header row precedes the rows; the paper has three questions.
	 */
	private ExamQuestionActivity startExam(ExamActivity centre, int position) {
		list(centre).performItemClick(row(centre, position), position + 1, position);
		Intent intent = shadowOf(centre).getNextStartedActivity();
		ExamQuestionActivity exam = open(ExamQuestionActivity.class, intent);
		waitFor(() -> questions(exam).size() == 3);
		return exam;
	}

	@Test
	public void theExamCentreListsUnfinishedAndPassedExams() {
		ExamActivity screen = examCentre();
		assertEquals("Java 基础测验\n2015-03-01至2030-12-31\n考试时长：30分钟\n进入考试\n", texts(row(screen, 0)));
		assertTrue(texts(row(screen, 1)).startsWith("办公软件考核\n"));

		// The right tab lists finished exams, here one.
		screen.findViewById(R.id.track_right_layout).performClick();
		waitFor(() -> rows(screen) == 1);
		assertEquals("英语口语测验\n2015-03-01至2030-12-31\n考试时长：15分钟\n", texts(row(screen, 0)));
		// A finished exam starts no screen, only a dialog with its score.
		list(screen).performItemClick(row(screen, 0), 1, 0);
		assertTrue(dialogText().contains("85.00"));
		assertNull(shadowOf(screen).getNextStartedActivity());

		// the rows the list shows again on the first tab are the finished tab's, recycled
		screen.findViewById(R.id.track_left_layout).performClick();
		waitFor(() -> rows(screen) == 2);
		ListView list = list(screen);
		// Laid out so that getChildAt returns the recycled views; the enter button must be visible
		// again on them.
		layOut(list);
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.item_surveyinto).getVisibility());
	}

	@Test
	public void takeAnExamAndTheServerMarksIt() {
		ExamActivity centre = examCentre();
		list(centre).performItemClick(row(centre, 0), 1, 0);
		Intent request = shadowOf(centre).getNextStartedActivity();
		// The exam row travels as a serializable under BUNDLE; EX_STATE is 0 here, where the
		// finished-exam test builds one with 1.
		ExamTestlistEntity extra = (ExamTestlistEntity) request.getSerializableExtra("BUNDLE");
		assertEquals("301/7/0/2", extra.getId() + "/" + extra.getExamid() + "/" + request.getIntExtra("EX_STATE", -1) + "/"
				+ request.getIntExtra("course", -1));
		ExamQuestionActivity exam = open(ExamQuestionActivity.class, request);
		waitFor(() -> questions(exam).size() == 3);
		assertEquals("Java 基础测验", ((TextView) exam.findViewById(R.id.hand_textView1_name)).getText().toString());
		assertEquals("100分", ((TextView) exam.findViewById(R.id.exam_total_score)).getText().toString());
		assertTrue(texts(questions(exam).get(0)).startsWith("单选\n1.(40)Java 源文件的扩展名是？\nA\n.txt\nB\n.java\n"));
		// Idling 66 seconds takes the 30-minute countdown to 28:54, so it reads 28:5x.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
		assertTrue(((TextView) exam.findViewById(R.id.exam_new_countdown)).getText().toString().startsWith("28:5"));

		List<TestPaperView> q = questions(exam);
		choose(q.get(0), 1); // .java: right
		choose(q.get(1), 0, 2); // int and boolean: right
		choose(q.get(2), 1); // 错: wrong
		exam.findViewById(R.id.submit_exam).performClick();
		// The first question is worth 40 and the third was answered wrong, so a score of 70 puts
		// 30 on the second and the remaining 30 on the third.
		waitFor(() -> exam.findViewById(R.id.exam_score).getVisibility() == View.VISIBLE);
		assertEquals("70分", ((TextView) exam.findViewById(R.id.exam_score_get_score)).getText().toString());
		assertEquals("恭喜您通过了考试！", ((TextView) exam.findViewById(R.id.exam_arouse_words)).getText().toString());
		// The time taken reads 01:0x after the 66 seconds idled.
		assertTrue(((TextView) exam.findViewById(R.id.exam_score_pass_score)).getText().toString().startsWith("01:0"));
		JSONObject marked = row("exams", "301");
		// The stub recorded one attempt, a credit of 70.00 and passed as 1.
		assertEquals("1/70.00/1", marked.getString("exam_count") + "/" + marked.getString("credit") + "/" + marked.getString("passed"));

		// Leaving the score panel finishes the exam; handing its result back makes the centre
		// reload, and the exam leaves the first tab.
		exam.findViewById(R.id.comm_relativelayout).performClick();
		assertTrue(exam.isFinishing());
		shadowOf(centre).receiveResult(request, shadowOf(exam).getResultCode(), shadowOf(exam).getResultIntent());
		waitFor(() -> rows(centre) == 1);
	}

	@Test
	public void thePaperLoadsAndGoesInWhileTheScreenIsHidden() {
		ExamActivity centre = examCentre();
		list(centre).performItemClick(row(centre, 0), 1, 0);
		ActivityController<ExamQuestionActivity> exam = Robolectric.buildActivity(ExamQuestionActivity.class,
				shadowOf(centre).getNextStartedActivity());
		// the server answers only once the screen is hidden
		synchronized (StubServer.class) {
			exam.setup().pause().stop();
		}
		// Brought back, the screen must show the paper whose answer arrived while it was stopped.
		exam.restart().start().resume();
		waitFor(() -> questions(exam.get()).size() == 3);
		for (TestPaperView question : questions(exam.get())) {
			choose(question, 0);
		}
		// The same holds for handing in: the mark arrives while the screen is stopped, and the
		// score must show after resume.
		synchronized (StubServer.class) {
			exam.get().findViewById(R.id.submit_exam).performClick();
			exam.pause().stop();
		}
		exam.restart().start().resume();
		waitFor(() -> exam.get().findViewById(R.id.exam_score).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theHandedInScoreShowsOnItsBackgroundPicture() {
		ExamQuestionActivity exam = startExam(examCentre(), 0);
		for (TestPaperView question : questions(exam)) {
			choose(question, 0);
		}
		exam.findViewById(R.id.submit_exam).performClick();
		waitFor(() -> exam.findViewById(R.id.exam_score).getVisibility() == View.VISIBLE);
		// The score panel's background is a drawn bitmap.
		assertNotNull(((BitmapDrawable) exam.findViewById(R.id.exam_score).getBackground()).getBitmap());
	}

	@Test
	public void unansweredQuestionsAreAskedAboutUntilTheTimeIsUp() {
		ExamQuestionActivity exam = startExam(examCentre(), 0);
		choose(questions(exam).get(0), 0);
		exam.findViewById(R.id.submit_exam).performClick();
		// Only one of three questions is answered, so a confirm dialog asks first.
		assertEquals("亲，您还有试题未答，是否交卷？", dialogText());
		// Declining keeps the paper open and sends nothing, so the attempt count stays 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmres).performClick();
		assertEquals("0", row("exams", "301").getString("exam_count"));

		// 30 minutes: a warning 5 seconds before, then the paper goes in as it is
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
		// After 29 minutes the paper has still not gone in; two more minutes pass the 30-minute
		// limit.
		assertEquals("0", row("exams", "301").getString("exam_count"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertTrue(ShadowToast.showedToast("考试还剩5秒，时间到将自动交卷！"));
		waitFor(() -> exam.findViewById(R.id.exam_score).getVisibility() == View.VISIBLE);
		// Handed in automatically with one answer, the exam fails: credit 0.00, passed 0.
		assertEquals("很遗憾，没有通过考试，继续加油！", ((TextView) exam.findViewById(R.id.exam_arouse_words)).getText().toString());
		assertEquals("1/0.00/0", row("exams", "301").getString("exam_count") + "/" + row("exams", "301").getString("credit") + "/"
				+ row("exams", "301").getString("passed"));
	}

	@Test
	public void anExamWithItsAttemptsUsedUpIsRefused() {
		ExamActivity centre = examCentre();
		// Row 1 has no attempts left, so the centre shows a dialog and starts nothing.
		list(centre).performItemClick(row(centre, 1), 2, 1);
		assertEquals("亲，您的考试次数已用完！", dialogText());
		assertNull(shadowOf(centre).getNextStartedActivity());

		// the server refuses it too: the first row's attempts were used up elsewhere after the list showed it
		android.app.Dialog centreDialog = ShadowDialog.getLatestDialog();
		// The count is raised only in the stub after the list loaded, so row 0 still opens and the
		// refusal comes from the server.
		row("exams", "301").put("exam_count", 3);
		list(centre).performItemClick(row(centre, 0), 1, 0);
		ExamQuestionActivity exam = open(ExamQuestionActivity.class, shadowOf(centre).getNextStartedActivity());
		// Waits for a new dialog from the exam screen, distinct from the centre's earlier one.
		waitFor(() -> ShadowDialog.getLatestDialog() != centreDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("亲，您的考试次数已用完！", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		assertTrue(exam.isFinishing());
		// Confirming finishes the exam with no questions built, and the count stays 3.
		assertTrue(questions(exam).isEmpty());
		assertEquals("3", row("exams", "301").getString("exam_count"));
	}

	/** No screen opens a finished exam (ExamActivity opens only its first tab's rows; the finished tab's show their score in a dialog): built here. */
	@Test
	public void aFinishedExamShowsItsScore() {
		ExamTestlistEntity done = new ExamTestlistEntity();
		done.setId("303");
		// EX_STATE 1 with id 303 makes the screen load that exam's stored score instead of a
		// paper.
		ExamQuestionActivity exam = Robolectric.buildActivity(ExamQuestionActivity.class, new Intent(app, ExamQuestionActivity.class)
				.putExtra("BUNDLE", done).putExtra("EX_STATE", 1).putExtra("course", 2)).setup().get();
		waitFor(() -> ((TextView) exam.findViewById(R.id.exam_score_get_score)).getText().length() > 0);
		assertEquals("85", ((TextView) exam.findViewById(R.id.exam_score_get_score)).getText().toString());
		assertEquals("查看成绩", ((TextView) exam.findViewById(R.id.hand_textView1_name)).getText().toString());
	}

	/**
	 * Reaches the survey list from a fresh home screen and waits for the given row count on its
	 * first tab.
	 */
	private SurveyActivity surveys(int expected) {
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class).setup().get();
		home.findViewById(R.id.first_survey).performClick();
		SurveyActivity screen = open(SurveyActivity.class, shadowOf(home).getNextStartedActivity());
		waitFor(() -> rows(screen) == expected);
		return screen;
	}

	/**
	 * position + 1 for the header row; then waits for the given number of questions.
	 */
	private DoSurveyActivity openSurvey(SurveyActivity list, int position, int questions) {
		list(list).performItemClick(row(list, position), position + 1, position);
		DoSurveyActivity survey = open(DoSurveyActivity.class, shadowOf(list).getNextStartedActivity());
		waitFor(() -> questions(survey).size() == questions);
		return survey;
	}

	@Test
	public void fillInASurveyAndItMovesToTheDoneTab() {
		SurveyActivity screen = surveys(1);
		assertEquals("课程满意度调查\n2015-03-01至2030-12-31\n", texts(row(screen, 0)));
		list(screen).performItemClick(row(screen, 0), 1, 0);
		Intent request = shadowOf(screen).getNextStartedActivity();
		// The survey row travels as ServerListEntity, with type 1.
		assertEquals("11/1", ((ServerListEntity) request.getSerializableExtra("ServerListEntity")).getId() + "/" + request.getIntExtra("type", 0));
		DoSurveyActivity survey = open(DoSurveyActivity.class, request);
		waitFor(() -> questions(survey).size() == 3);
		assertEquals("课程满意度调查", ((TextView) survey.findViewById(R.id.hand_textView1_text)).getText().toString());
		assertEquals("调查时间：2015-03-01——2030-12-31", ((TextView) survey.findViewById(R.id.fc_inves_date)).getText().toString());
		List<TestPaperView> q = questions(survey);
		assertTrue(texts(q.get(0)).startsWith("单选\n1.你对课程内容满意吗？(必答题)\nA\n满意\n"));
		choose(q.get(0), 1);
		choose(q.get(1), 0, 2);
		((EditText) q.get(2).findViewById(R.id.free_exam_deciption_input)).setText("多一些练习");
		survey.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(survey::isFinishing);
		// A successful send finishes with result 2006.
		assertEquals(2006, shadowOf(survey).getResultCode());
		// The stub held two answers before, so the new one sits at index 2.
		JSONObject answers = StubServer.data().getJSONArray("survey_answers").getJSONObject(2);
		// Answers are keyed by question id: choice questions map to arrays of the chosen option
		// ids, and the text question maps to its string.
		assertEquals("{\"601\":[\"702\"],\"602\":[\"704\",\"706\"],\"603\":\"多一些练习\"}", answers.getJSONObject("xuan").toJSONString());

		shadowOf(screen).receiveResult(request, 2006, null);
		// The answered survey leaves the first tab, and the done tab then lists three.
		waitFor(() -> rows(screen) == 0);
		screen.findViewById(R.id.track_right_layout).performClick();
		waitFor(() -> rows(screen) == 3);
	}

	@Test
	public void aDoneSurveyShowsTheAnswersOnceItHasEnded() {
		SurveyActivity screen = surveys(1);
		screen.findViewById(R.id.track_right_layout).performClick();
		waitFor(() -> rows(screen) == 2);
		// Done row 1 has ended, so its answers show read-only.
		DoSurveyActivity ended = openSurvey(screen, 1, 2);
		// An ended survey leaves the action text empty.
		assertEquals("", ((TextView) ended.findViewById(R.id.hand_textView1_action)).getText().toString());
		List<TestPaperView> q = questions(ended);
		assertTrue(q.get(0).isDaTi());
		// The first question is rebuilt with its stored choices.
		assertEquals("{\"0\":731,\"2\":733}", q.get(0).getDaan().toString());
		EditText text = (EditText) q.get(1).findViewById(R.id.free_exam_deciption_input);
		assertEquals("希望增加离线下载", text.getText().toString());
		assertFalse(text.isEnabled());

		// Done row 0 is still running, so opening it shows a dialog and builds no questions.
		list(screen).performItemClick(row(screen, 0), 1, 0);
		DoSurveyActivity running = open(DoSurveyActivity.class, shadowOf(screen).getNextStartedActivity());
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("亲，调查活动结束后才能查看！", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		assertTrue(running.isFinishing());
		assertTrue(questions(running).isEmpty());
	}

	@Test
	public void aSurveyWithoutItsRequiredAnswerIsNotSent() {
		DoSurveyActivity survey = openSurvey(surveys(1), 0, 3);
		// The first question, marked as required, is left blank.
		choose(questions(survey).get(1), 0);
		survey.findViewById(R.id.hand_textView1_action).performClick();
		assertEquals("存在必答题未填写!", ShadowToast.getTextOfLatestToast());
		assertFalse(survey.isFinishing());
		// The stub still has only its two earlier answers.
		assertEquals(2, StubServer.data().getJSONArray("survey_answers").size());
	}

	@Test
	public void loadingMoreSurveysAppendsThePageEvenWhenItWasSeenBefore() {
		// 25 copies of survey 11 make 26 surveys: a page of 20, then a page of 6.
		JSONArray all = StubServer.data().getJSONArray("surveys");
		for (int i = 0; i < 25; i++) {
			JSONObject s = (JSONObject) row("surveys", "11").clone();
			s.put("id", String.valueOf(100 + i));
			s.put("names", "调查" + i);
			all.add(s);
		}
		SurveyActivity screen = surveys(20);
		AutoListView list = (AutoListView) list(screen);
		// Each round loads page 2 (26 rows) and then refreshes back to page 1 (20 rows), so the
		// second round asks again for a page it has already shown, and that page must still be
		// appended.
		for (int pass = 0; pass < 2; pass++) {
			layOut(list);
			list.setSelection(list.getCount() - 2);
			layOut(list);
			((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor(() -> rows(screen) == 26);
			list.autoRefresh();
			waitFor(() -> rows(screen) == 20);
		}
		// After both rounds the original survey is still first.
		assertTrue(texts(row(screen, 0)).startsWith("课程满意度调查"));
	}

	/** The Q&A home's oldest question of project 25, "int 和 Integer 有什么区别？", with its answers. */
	private QuestionAndAnswerActivity question() {
		Frist_Interface home = Robolectric.buildActivity(Frist_Interface.class).setup().get();
		home.findViewById(R.id.first_questions).performClick();
		QuestionsActivity questions = open(QuestionsActivity.class, shadowOf(home).getNextStartedActivity());
		// Tab 0 of the questions screen holds five questions; row 4 is clicked at position 5,
		// after one header row.
		waitFor(() -> QaTest.tabRows(questions, 0) == 5);
		ListView all = QaTest.tab(questions, 0);
		all.performItemClick(QaTest.row(all, 4), 5, 4);
		return open(QuestionAndAnswerActivity.class, shadowOf(questions).getNextStartedActivity());
	}

	/** The question screen's reply button tapped: the intent it starts. */
	private static Intent reply(QuestionAndAnswerActivity question) {
		question.findViewById(R.id.hand_textView1_action).performClick();
		return shadowOf(question).getNextStartedActivity();
	}

	private static JSONArray faqs() {
		return StubServer.data().getJSONArray("qa_faqs");
	}

	@Test
	public void answerAQuestion() {
		QuestionAndAnswerActivity question = question();
		ListView answers = ((SuperListView) question.findViewById(R.id.activity_answerslist)).getAutoListView();
		Intent request = reply(question);
		SurveyReplyActivity screen = open(SurveyReplyActivity.class, request);
		View send = screen.findViewById(R.id.hand_textView1_action);
		// Send is enabled only once text is typed.
		assertFalse(send.isEnabled());
		((EditText) screen.findViewById(R.id.discussreply_et_content)).setText("int 是基本类型，Integer 是它的包装类");
		assertTrue(send.isEnabled());
		send.performClick();
		waitFor(screen::isFinishing);
		// A successful reply finishes with result 2009.
		assertEquals(2009, shadowOf(screen).getResultCode());
		assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());
		JSONObject added = faqs().getJSONObject(faqs().size() - 1);
		// The stub stores the question id 8 as fid, then the user, project 25, a title and the
		// answer text.
		assertEquals("8/1001/25/Java 程序设计入门/int 是基本类型，Integer 是它的包装类", added.getString("fid") + "/"
				+ added.getString("uid") + "/" + added.getString("jid") + "/" + added.getString("title") + "/"
				+ added.getString("comment"));
		// the question's answers now hold it
		shadowOf(question).receiveResult(request, 2009, null);
		waitFor(() -> QaTest.rows(answers) == 1);
		assertTrue(texts(QaTest.row(answers, 0)).startsWith("student\n"));
	}

	@Test
	public void aDraftIsKeptAndEmptyOrRefusedAnswersStay() {
		QuestionAndAnswerActivity question = question();
		SurveyReplyActivity screen = open(SurveyReplyActivity.class, reply(question));
		// An empty send only shows a toast.
		screen.findViewById(R.id.hand_textView1_action).performClick();
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.discussreply_et_content)).setText("还没想好");
		// Back with text typed finishes the screen; the next open finds the same text, so the
		// draft was kept.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());

		// the asker has deleted the question meanwhile: the kept draft is refused
		SurveyReplyActivity again = open(SurveyReplyActivity.class, reply(question));
		assertEquals("还没想好", ((EditText) again.findViewById(R.id.discussreply_et_content)).getText().toString());
		int before = faqs().size();
		// Question 8 is removed from the stub before the send.
		faqs().removeIf(q -> "8".equals(((JSONObject) q).getString("id")));
		again.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(() -> "回复失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		// Only the removal shrank the array, so no answer was stored.
		assertEquals(before - 1, faqs().size());
	}
}

/*
 * Drives the free course exam and survey screens of course 50 end to end against the stub server.
 * Each test opens a course row through FreeCourseTest.courseRow, waits for the question list to
 * fill, and taps options by matching the tags of each TestPaperView's children. It then checks
 * both the screen and the records the stub server stored: answers, survey counts and study logs.
 * The helpers keep no state and look views up afresh from the activity, so they still work after
 * the list is rebuilt into marked questions or charts. Leaving a screen is checked through result
 * code 2006 and the TIME_LOG_ID extra, which must match a study_logs row.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseExamManagerActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseInvestigateActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.fragment.FreeBaseFragment;
import com.elberio.cfeduplatform.view.TestPaperView;
import com.elberio.cfeduplatform.view.customFreeView.CustomFreeChart;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A free course chapter's exam (answer, hand in, score) and survey (fill in, result). */
public class FreeexamTest extends AppTest {
	@Before
	public void loggedIn() {
		// Runs before each test so every screen is opened as this student; the uid 1001 expected
		// in the stored rows below comes from this session.
		logIn("student@example.com", "123456");
	}

	/** Opens the row of course 50 that opens screen type. */
	private static <T extends Activity> T open(Class<T> type, String row) {
		Intent intent = FreeCourseTest.courseRow(row);
		// Fails at once if the row would start some other screen, so a test never drives an
		// activity with an intent meant for another.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its layout exists and
		// its first requests are issued before the test looks for views.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ViewGroup questions(Activity screen) {
		// This container holds the TestPaperView questions and, after a survey is sent, its
		// CustomFreeChart results, so callers filter by type.
		return (ViewGroup) screen.findViewById(R.id.fc_exam_questions_list);
	}

	/** The n-th question view (TestPaperView or CustomFreeChart) of the list, from 0. */
	private static ViewGroup question(Activity screen, Class<?> type, int n) {
		ViewGroup list = questions(screen);
		// A missing list yields null instead of throwing, which lets waitFor conditions poll
		// before the layout exists.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			// n is decremented only for views of the requested type, because isInstance is checked
			// first; for n = 1 and children [other, paper, paper], the first paper turns n from 1
			// to 0 without matching and the second paper matches.
			if (type.isInstance(list.getChildAt(i)) && n-- == 0) {
				return (ViewGroup) list.getChildAt(i);
			}
		}
		// Null when the list has fewer than n + 1 views of that type, which is what ends the loop
		// in count.
		return null;
	}

	private static int count(Activity screen, Class<?> type) {
		int n = 0;
		// Probes n = 0, 1, 2 and so on until question returns null; each probe rescans the list
		// from its first child.
		while (question(screen, type, n) != null) {
			n++;
		}
		return n;
	}

	/** Taps option i (from 0) of a question. */
	private static void choose(Activity screen, int question, int... options) {
		// The question must already exist, since view is used without a null check.
		ViewGroup view = question(screen, TestPaperView.class, question);
		for (int option : options) {
			for (int c = 0; c < view.getChildCount(); c++) {
				// An option is found by its view tag, which must be an Integer equal to the option
				// index; a child with no tag or a tag of another type never matches.
				if (Integer.valueOf(option).equals(view.getChildAt(c).getTag())) {
					view.getChildAt(c).performClick();
				}
			}
		}
	}

	/** Waits until the page shown has its study log id. */
	private static void waitForStudyLog(FragmentActivity screen) {
		// The page is whatever fragment sits in R.id.fragment_course_exam, cast to
		// FreeBaseFragment; tests call this before leaving so that the TIME_LOG_ID extra they
		// compare is set.
		waitFor(() -> ((FreeBaseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_course_exam)).getStudyLogId() != null);
	}

	/** The first line of the latest dialog, or "". */
	private static String dialog() {
		// The null check lets waitFor poll this before any dialog exists; only the first line is
		// kept, so any text below the message does not affect comparisons.
		return ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split("\n")[0];
	}

	private static String title(Activity screen) {
		return texts(screen.findViewById(R.id.hand_textView1_name)).trim();
	}

	private static JSONArray list(String key) {
		// Reads the stub server's live data, so rows appended by the screen's requests are visible
		// as soon as they are stored.
		return StubServer.data().getJSONArray(key);
	}

	/** An option of survey 701 (chapter 5017). */
	private static JSONObject item(int group, int question, int item) {
		// Walks survey 0 of freeexam_surveys, then allques[group], ques[question] and
		// allitem[item]; the tests read its num field, which the survey test expects to rise after
		// a submission.
		return list("freeexam_surveys").getJSONObject(0).getJSONArray("allques").getJSONObject(group)
				.getJSONArray("ques").getJSONObject(question).getJSONArray("allitem").getJSONObject(item);
	}

	@Test
	public void answerAnExamHandItInAndSeeTheMarkedPaper() {
		// Chapter one's quiz row must open the exam manager, and its paper has four questions.
		FreeCourseExamManagerActivity screen = open(FreeCourseExamManagerActivity.class, "第一章测验");
		waitFor(() -> count(screen, TestPaperView.class) == 4);
		assertEquals("第一章 小测验", title(screen));
		assertEquals("交卷", texts(screen.findViewById(R.id.hand_textView1_action)).trim());
		assertTrue(texts(question(screen, TestPaperView.class, 0)).startsWith("单选\n1.(2)Java 源文件的扩展名是？\nA\n.class\nB\n.java"));
		// Picks option 1 (B) on question 0, options 0 and 1 on the multiple-choice question 1 and
		// option 0 on question 2; question 3 takes free text.
		choose(screen, 0, 1);
		choose(screen, 1, 0, 1);
		choose(screen, 2, 0);
		((EditText) question(screen, TestPaperView.class, 3).findViewById(R.id.free_exam_deciption_input)).setText("存放数据");

		// With every question answered, handing in goes straight to the server without the
		// unanswered-question prompt seen in a later test.
		screen.findViewById(R.id.hand_textView1_action).performClick();
		waitFor(() -> texts(screen.findViewById(R.id.fc_exam_getscore)).length() > 0);
		// Row 1 is the one this hand-in added; the unanswered test expects the list to still have
		// size 1 when nothing is sent.
		JSONObject paper = list("freeexam_answers").getJSONObject(1);
		assertEquals("501/1001/25/4", paper.getString("tid") + "/" + paper.getString("uid") + "/" + paper.getString("jid") + "/"
				+ paper.getString("score"));
		// Answers are keyed by question id. Single choices store the 1-based option number, so
		// index 1 became "2". The multiple choice stores an embedded JSON string that maps each
		// chosen number to 1.
		assertEquals("{\"9001\":\"2\",\"9002\":\"{\\\"1\\\":1,\\\"2\\\":1}\",\"9003\":\"1\",\"9004\":\"存放数据\"}",
				paper.getJSONObject("answers").toJSONString());
		assertEquals("您的得分：4分", texts(screen.findViewById(R.id.fc_exam_getscore)).trim());
		assertEquals(View.GONE, screen.findViewById(R.id.hand_textView1_action).getVisibility());
		// The list is rebuilt for marking, so waiting for four papers again makes sure the marked
		// views are in place before they are read.
		waitFor(() -> count(screen, TestPaperView.class) == 4);
		// the wrong multiple choice shows the key
		assertTrue(texts(question(screen, TestPaperView.class, 1)).endsWith("正确答案：\nA|C\n"));
		assertFalse(texts(question(screen, TestPaperView.class, 0)).contains("正确答案"));

		waitForStudyLog(screen);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		// 2006 is the code the screen returns when it hands a study log back; leaving through the
		// header's back area returns RESULT_CANCELED instead.
		assertEquals(2006, shadowOf(screen).getResultCode());
		String log = shadowOf(screen).getResultIntent().getStringExtra("TIME_LOG_ID");
		// The study log added for this visit ties the user to chapter 5016, pid 8 and course 50.
		JSONObject study = list("study_logs").getJSONObject(6);
		assertEquals(study.getString("id"), log);
		assertEquals("1001/25/5016/8/50", study.getString("uid") + "/" + study.getString("jid") + "/" + study.getString("chapterid")
				+ "/" + study.getString("pid") + "/" + study.getString("cid"));
	}

	@Test
	public void aHandedInExamOpensOnItsScores() {
		FreeCourseExamManagerActivity screen = open(FreeCourseExamManagerActivity.class, "第二章测验");
		// Chapter two's quiz is already handed in in the seed, so it opens on the marked paper
		// with its score, its total and no timer.
		waitFor(() -> count(screen, TestPaperView.class) == 2);
		assertEquals("第二章 小测验", title(screen));
		assertEquals("您的得分：2分", texts(screen.findViewById(R.id.fc_exam_getscore)).trim());
		assertEquals("5分", texts(screen.findViewById(R.id.fc_exam_total_score)).trim());
		assertEquals(View.GONE, screen.findViewById(R.id.fc_exam_basetimer).getVisibility());
		assertTrue(texts(question(screen, TestPaperView.class, 0)).endsWith("正确答案：\nC\n"));
		assertFalse(texts(question(screen, TestPaperView.class, 1)).contains("正确答案"));
		// The header's back area finishes without a study log result, unlike onBackPressed in the
		// first test.
		screen.findViewById(R.id.hand_beck_LinearLayout).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void anUnansweredQuestionIsAskedAboutAndGivingUpSendsNothing() {
		FreeCourseExamManagerActivity screen = open(FreeCourseExamManagerActivity.class, "第一章测验");
		waitFor(() -> count(screen, TestPaperView.class) == 4);
		choose(screen, 0, 1);
		screen.findViewById(R.id.hand_textView1_action).performClick();
		// Only question 0 is answered, so handing in first asks for confirmation.
		assertEquals("亲，您还有试题未答，是否交卷？", dialog());
		// Pressing this button of the prompt sends nothing: freeexam_answers keeps only its seeded
		// row.
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmres).performClick();
		assertEquals(1, list("freeexam_answers").size());

		screen.onBackPressed();
		// Going back before time is up asks whether to give up; confirming finishes the screen,
		// still without sending answers.
		assertEquals("亲，时间还未到，你要放弃考试吗？", dialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(1, list("freeexam_answers").size());
	}

	@Test
	public void aClosedExamSaysSoAndLeavingHandsTheStudyLogBack() {
		FreeCourseExamManagerActivity screen = open(FreeCourseExamManagerActivity.class, "期中测验");
		// The mid-term exam has ended, so the screen only shows the ended dialog instead of a
		// paper.
		waitFor(() -> dialog().equals("考试已经结束！"));
		// The study log must exist before the cancel finishes the screen, so that the result
		// carries its id.
		waitForStudyLog(screen);
		ShadowDialog.getLatestDialog().cancel();
		waitFor(screen::isFinishing);
		assertEquals(2006, shadowOf(screen).getResultCode());
		assertEquals(list("study_logs").getJSONObject(5).getString("id"),
				shadowOf(screen).getResultIntent().getStringExtra("TIME_LOG_ID"));
	}

	@Test
	public void fillInASurveySubmitItAndSeeTheCounts() {
		FreeCourseInvestigateActivity screen = open(FreeCourseInvestigateActivity.class, "学习情况调查");
		waitFor(() -> count(screen, TestPaperView.class) == 3);
		assertEquals("课程满意度调查", title(screen));
		assertTrue(texts(screen.findViewById(R.id.fc_inves_date)).startsWith("调查时间："));
		assertTrue(texts(question(screen, TestPaperView.class, 0)).startsWith("单选\n1.你对本章内容满意吗？(必答题)\nA\n满意"));
		choose(screen, 0, 0);
		// Two options on the second question; the third question takes text.
		choose(screen, 1, 0, 2);
		((EditText) question(screen, TestPaperView.class, 2).findViewById(R.id.free_exam_deciption_input)).setText("多一些练习");

		screen.findViewById(R.id.hand_textView1_action).performClick();
		// After sending, the three questions are replaced by two result charts.
		waitFor(() -> count(screen, CustomFreeChart.class) == 2);
		assertEquals("数据提交成功！", ShadowToast.getTextOfLatestToast());
		// Counts after this submission: option A of group 0 at 4, and options A and C of group 1
		// at 3.
		assertEquals("4/3/3", item(0, 0, 0).getString("num") + "/" + item(1, 0, 0).getString("num") + "/"
				+ item(1, 0, 2).getString("num"));
		// Survey answers are keyed by question id and hold option ids in arrays, even for the
		// single choice, while the text answer is a plain string.
		assertEquals("{\"81\":[\"811\"],\"82\":[\"821\",\"823\"],\"83\":\"多一些练习\"}",
				list("freeexam_survey_answers").getJSONObject(1).getJSONObject("answers").toJSONString());
		assertTrue(texts(question(screen, CustomFreeChart.class, 0)).startsWith("单选题\n1.你对本章内容满意吗？"));
		assertEquals(View.GONE, screen.findViewById(R.id.hand_textView1_action).getVisibility());

		waitForStudyLog(screen);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertEquals(2006, shadowOf(screen).getResultCode());
		assertEquals(list("study_logs").getJSONObject(6).getString("id"),
				shadowOf(screen).getResultIntent().getStringExtra("TIME_LOG_ID"));
	}

	@Test
	public void aRequiredSurveyQuestionLeftOpenIsNotSent() {
		FreeCourseInvestigateActivity screen = open(FreeCourseInvestigateActivity.class, "学习情况调查");
		waitFor(() -> count(screen, TestPaperView.class) == 3);
		// Only the second question is answered, leaving the first question, marked as required,
		// empty.
		choose(screen, 1, 1);
		screen.findViewById(R.id.hand_textView1_action).performClick();
		assertEquals("您有必答题没有作答！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list("freeexam_survey_answers").size());
		// The option's count stays at 1, so nothing was counted, and the screen stays open.
		assertEquals("1", item(1, 0, 1).getString("num"));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aSurveyChapterWithoutASurveyOpensNothingAndBackLeaves() {
		// Emptying the surveys before opening leaves the chapter without one; the screen then only
		// hides its loading view and adds no page fragment.
		list("freeexam_surveys").clear();
		FreeCourseInvestigateActivity screen = open(FreeCourseInvestigateActivity.class, "学习情况调查");
		waitFor(() -> screen.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals(null, screen.getSupportFragmentManager().findFragmentById(R.id.fragment_course_exam));
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aDoneSurveyWhoseResultsAreHeldBackUntilItEndsSaysSo() {
		FreeCourseInvestigateActivity screen = open(FreeCourseInvestigateActivity.class, "学习习惯调查");
		// This survey is done, but its results show only after it ends, so only a dialog appears
		// and no chart is built; confirming leaves with code 2006.
		waitFor(() -> dialog().equals("亲，调查活动结束后才能查看！"));
		assertEquals(0, count(screen, CustomFreeChart.class));
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(2006, shadowOf(screen).getResultCode());
	}
}

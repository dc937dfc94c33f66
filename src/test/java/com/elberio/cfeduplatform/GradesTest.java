/*
 * Exercises the grading screens of the training chapter in course 50 against the stub server, both
 * as long-pressed tabs that open their own activity and as tabs shown inside
 * FreeCourseOperateActivity. operate() reaches the chapter through the course home, and longPress
 * or tab open a function. list, rows and scores read back the shown rows, the student picker's
 * states and the grade_scores rows the server stored. scores keeps only ids above 10 and one types
 * value; the tests use 3 for self scoring and 2 for group scoring. Submissions are confirmed
 * through confirm(), which presses OK on the latest dialog.
 */
package com.elberio.cfeduplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseChooseStudentActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseMyGradeActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseMyScoreActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseTeamScoreActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.operate.FreeCourseOperateActivity;
import com.elberio.cfeduplatform.view.OperatorView;

import java.net.URLDecoder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A training chapter's grades and scoring: my grade, self and group scoring, choosing students. */
public class GradesTest extends AppTest {
	/**
	 * Lets the test find the group popup window, which is tracked on the application's shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedIn() {
		// Every test acts as this student; the uid 1001 in the scored rows comes from this
		// session.
		logIn("student@example.com", "123456");
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Makes sure the intent targets the expected screen before it is built and set up.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The training chapter of the course list's free course 50, tapped on its section's page (its description takes the tap). */
	private static FreeCourseOperateActivity operate() {
		FreeCourseActivity course = FreeCourseTest.courseHome();
		// The row can only be tapped once the course home has loaded its sections, so the wait
		// looks for the section's text first.
		waitFor(() -> FreeCourseTest.find(course.getWindow().getDecorView(), "按步骤安装开发工具") != null);
		return open(FreeCourseOperateActivity.class, FreeCourseTest.tapRow(course, "按步骤安装开发工具"));
	}

	/** A bottom tab of the training chapter long-pressed: its function on a screen of its own. */
	private static <T extends Activity> T longPress(FreeCourseOperateActivity chapter, int tab, Class<T> type) {
		chapter.findViewById(tab).performLongClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each long press must
		// start exactly one activity for this to open the right screen.
		return open(type, shadowOf(chapter).getNextStartedActivity());
	}

	/** The scores of one kind given in the test (after the seed's ten), as "rid:uid>uid2=score" in order. */
	static String scores(String types) {
		StringBuilder out = new StringBuilder();
		JSONArray all = StubServer.data().getJSONArray("grade_scores");
		for (int i = 0; i < all.size(); i++) {
			JSONObject s = all.getJSONObject(i);
			// Ids are strings and are parsed to compare numerically with the seed's ten; rows keep
			// the stub server's insertion order.
			if (types.equals(s.getString("types")) && Integer.parseInt(s.getString("id")) > 10) {
				// A self score of 6.0 by user 1001 on item 9003 reads "9003:1001>1001=6.0"; each
				// entry adds a trailing space that trim() removes.
				out.append(s.getString("rid")).append(':').append(s.getString("uid")).append('>')
						.append(s.getString("uid2")).append('=').append(s.getString("score")).append(' ');
			}
		}
		return out.toString().trim();
	}

	static ListView list(Activity screen, int id, int rows) {
		ListView list = (ListView) screen.findViewById(id);
		// Waits until the adapter has the expected number of rows and the ListView has laid out as
		// many child views, so that getChildAt is valid for every row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows);
		return list;
	}

	static void confirm() {
		// Presses OK on the most recent dialog, which must already be showing.
		ShadowDialog.getLatestDialog().findViewById(R.id.publicdialog_confirmok).performClick();
	}

	@Test
	public void myGradeListsEachItemsGradeFromTheTeachersGroupsAndOwnScores() {
		// Long-pressing the my-grade tab opens the grade list as a screen of its own.
		FreeCourseMyGradeActivity screen = longPress(operate(), R.id.freecourse_bottommy_gradelayout, FreeCourseMyGradeActivity.class);
		ListView list = list(screen, R.id.free_courseoperate_mygradelistView, 5);
		assertEquals("我的成绩\n", texts(screen.findViewById(R.id.hand_textView1_text)));
		// Each row reads item, grade, then teacher/student/self scores; this screen shows 12.75
		// where the tab view in a later test shows 12.7.
		assertEquals("操作规范\n12.75\n17.0/17.0/0.0\n", texts(list.getChildAt(0)));
		assertEquals("工具准备\n6.0\n8.0/8.0/0.0\n", texts(list.getChildAt(1)));
		assertEquals("完成度\n5.25\n7.0/7.0/0.0\n", texts(list.getChildAt(4)));
	}

	@Test
	public void myScoringStepsAnItemSubmitsAndReopensAsScored() {
		FreeCourseOperateActivity chapter = operate();
		FreeCourseMyScoreActivity screen = longPress(chapter, R.id.freecourse_bottom_myscorelayout, FreeCourseMyScoreActivity.class);
		ListView list = list(screen, R.id.free_courseoperate_scorelistView, 5);
		assertEquals("操作规范\n20\n20.0\n", texts(list.getChildAt(0)));
		// Selects item 2, whose weight label shows a step of 2.0.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("扣分  : 2.0*", texts(screen.findViewById(R.id.freecourse_myscore_weight)).trim());
		// Two presses take 2.0 each off item 2, from 10 to 6.0, and the parent item 0 drops by the
		// same 4, from 20.0 to 16.0.
		screen.findViewById(R.id.freecourse_myscore_subtract).performClick();
		screen.findViewById(R.id.freecourse_myscore_subtract).performClick();
		assertEquals("安全操作\n10\n6.0\n", texts(list.getChildAt(2)));
		assertEquals("操作规范\n20\n16.0\n", texts(list.getChildAt(0)));
		screen.findViewById(R.id.hand_textView1_action).performClick();
		confirm();
		waitFor(screen::isFinishing);
		assertEquals("数据提交成功！", ShadowToast.getTextOfLatestToast());
		// Five rows are shown but three scores are stored, for items 9002, 9003 and 9005, with
		// 9003 at the lowered 6.0.
		assertEquals("9002:1001>1001=10.0 9003:1001>1001=6.0 9005:1001>1001=10.0", scores("3"));

		// Reopening from the same chapter finds the scores stored: the values come back, the
		// second-level panel replaces the first, and the action button is hidden.
		FreeCourseMyScoreActivity again = longPress(chapter, R.id.freecourse_bottom_myscorelayout, FreeCourseMyScoreActivity.class);
		ListView scored = list(again, R.id.free_courseoperate_scorelistView, 5);
		assertEquals("操作规范\n20\n16.0\n", texts(scored.getChildAt(0)));
		assertEquals(View.VISIBLE, again.findViewById(R.id.freecourse_myscore_twolevel).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.freecourse_myscore_firstlevel).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.hand_textView1_action).getVisibility());
	}

	@Test
	public void aLoneDotInMyScoreBecomesZeroAndSteps() {
		FreeCourseMyScoreActivity screen = longPress(operate(), R.id.freecourse_bottom_myscorelayout, FreeCourseMyScoreActivity.class);
		ListView list = list(screen, R.id.free_courseoperate_scorelistView, 5);
		list.performItemClick(list.getChildAt(2), 2, 2);
		EditText score = (EditText) screen.findViewById(R.id.freecourse_myscore_realscore);
		// A lone dot is replaced by 0 as soon as it is typed, and adding then starts from 0, which
		// gives 2.0 with this item's step.
		score.setText(".");
		assertEquals("0", score.getText().toString());
		screen.findViewById(R.id.freecourse_myscore_add).performClick();
		assertEquals("2.0", score.getText().toString());
		assertEquals("安全操作\n10\n2.0\n", texts(list.getChildAt(2)));
	}

	/** The students' rows as "name group state", state 0 selected, 1 not, 2 locked. */
	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.item_choosestudent_checkBox);
			// A disabled box is tested first, so it reads as locked (2) whether or not it is
			// checked; a row then reads like "李样例 全部分组 0".
			out.append(texts(list.getChildAt(i)).replace('\n', ' ')).append(!box.isEnabled() ? 2 : box.isChecked() ? 0 : 1)
					.append(i + 1 < list.getChildCount() ? ", " : "");
		}
		return out.toString();
	}

	@Test
	public void groupScoringPicksStudentsAndScoresThemOnOneItem() {
		FreeCourseTeamScoreActivity screen = longPress(operate(), R.id.freecourse_bottom_teamscorelayout, FreeCourseTeamScoreActivity.class);
		ListView list = list(screen, R.id.freecourse_teamscore_listView, 5);
		// The picker is started with the chapter 801 and pid 8 extras.
		screen.findViewById(R.id.freecourse_teamscore_choosestudent).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		assertEquals("801/8", request.getStringExtra("chapterid") + "/" + request.getStringExtra("pid"));
		// The started intent is only queued by Robolectric, so the picker is built from it here.
		FreeCourseChooseStudentActivity choose = open(FreeCourseChooseStudentActivity.class, request);
		ListView students = list(choose, R.id.freecourse_choosestudent_listView, 4);
		// the other members of the user's group come chosen; the user and 赵晓燕 have been scored by all their group
		assertEquals("张测试 全部分组 2, 李样例 全部分组 0, 王小明 全部分组 0, 赵晓燕 全部分组 2", rows(students));
		assertEquals("李样例、王小明", texts(choose.findViewById(R.id.select_name)).trim());
		choose.findViewById(R.id.hand_textView1_action).performClick();
		// 8 is the code the picker returns on confirming; the result is then fed back into the
		// scoring screen through receiveResult.
		assertEquals(8, shadowOf(choose).getResultCode());
		shadowOf(screen).receiveResult(request, 8, shadowOf(choose).getResultIntent());
		// Chosen names come back as the text "李样例 ,王小明 ".
		assertEquals("李样例 ,王小明 ", ((TextView) screen.findViewById(R.id.freecourse_teamscore_choosename)).getText().toString());

		// Item 4 is picked and lowered once, to 9.0, then sent for each chosen student.
		list.performItemClick(list.getChildAt(4), 4, 4);
		screen.findViewById(R.id.freecourse_teamscore_subtract).performClick();
		screen.findViewById(R.id.hand_textView1_action).performClick();
		confirm();
		waitFor(screen::isFinishing);
		assertEquals("数据提交成功！", ShadowToast.getTextOfLatestToast());
		// One row per chosen student, 1002 and 1003, with uid as the student scored and uid2 as
		// the scorer, 1001.
		assertEquals("9005:1002>1001=9.0 9005:1003>1001=9.0", scores("2"));
	}

	/** Opens a tab and waits for its scores. */
	static OperatorView tab(FreeCourseOperateActivity screen, int tab) {
		View before = screen.findViewById(R.id.root);
		// The switch replaces R.id.root, so the wait needs a different view than before with
		// exactly one child, the tab's OperatorView; comparing identity stops the old root from
		// satisfying the check.
		screen.findViewById(tab).performClick();
		waitFor(() -> {
			ViewGroup root = (ViewGroup) screen.findViewById(R.id.root);
			return root != null && root != before && root.getChildCount() == 1;
		});
		return (OperatorView) ((ViewGroup) screen.findViewById(R.id.root)).getChildAt(0);
	}

	@Test
	public void aTrainingChapterShowsItsIntroductionTheGradeAndTakesTheSelfScores() throws Exception {
		FreeCourseOperateActivity screen = operate();
		assertEquals("实训：搭建开发环境\n", texts(screen.findViewById(R.id.hand_textView1_text)));
		waitFor(() -> screen.findViewById(R.id.freecourseoperate_body) != null);
		// The introduction is loaded into the WebView as HTML data, and it is URL-decoded before
		// the text search.
		assertTrue(URLDecoder.decode(shadowOf((WebView) screen.findViewById(R.id.freecourseoperate_body))
				.getLastLoadDataWithBaseURL().data, "utf-8").contains("按步骤安装开发工具"));

		OperatorView mine = tab(screen, R.id.freecourse_bottommy_gradelayout);
		assertEquals("我的成绩\n", texts(screen.findViewById(R.id.hand_textView1_text)));
		assertEquals("评分项目\n分值\n老师/学生/自评\n", texts(mine.getChildAt(0)));
		// The tab view shows this grade as 12.7, against 12.75 on the my-grade screen.
		assertEquals("操作规范\n12.7\n17.0/17.0/0.0\n", texts(mine.getChildAt(1)));
		assertEquals("工具准备\n6.0\n8.0/8.0/0.0\n", texts(mine.getChildAt(2)));

		OperatorView self = tab(screen, R.id.freecourse_bottom_myscorelayout);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.action_commit).getVisibility());
		View item = self.getChildAt(2);
		// Item 2 is already at its 10.0 maximum, so adding only raises a toast and leaves the
		// value.
		item.findViewById(R.id.freecourse_myscore_add).performClick();
		assertEquals("评分不能超过10.0哦", ShadowToast.getTextOfLatestToast());
		// Subtracting lowers it to 9.0 with a step of 1, and the parent row 1 follows, from 20.0
		// to 19.0.
		item.findViewById(R.id.freecourse_myscore_subtract).performClick();
		assertEquals("工具准备\n10.0\n9.0\n", texts(item));
		assertEquals("操作规范\n20.0\n19.0\n", texts(self.getChildAt(1)));
		screen.findViewById(R.id.action_commit).performClick();
		confirm();
		waitFor(screen::isFinishing);
		assertEquals("数据提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("9002:1001>1001=9.0 9003:1001>1001=10.0 9005:1001>1001=10.0", scores("3"));
	}

	@Test
	public void theGroupTabsStudentsAreChosenByGroupAndEachScoredOnEveryItem() {
		FreeCourseOperateActivity screen = operate();
		tab(screen, R.id.freecourse_bottom_teamscorelayout);
		screen.findViewById(R.id.select_stude).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		assertEquals("801/8", request.getStringExtra("chapterid") + "/" + request.getStringExtra("pid"));
		FreeCourseChooseStudentActivity choose = open(FreeCourseChooseStudentActivity.class, request);
		ListView students = list(choose, R.id.freecourse_choosestudent_listView, 4);
		assertEquals("张测试 全部分组 2, 李样例 全部分组 0, 王小明 全部分组 0, 赵晓燕 全部分组 2", rows(students));

		// The group button opens a popup list of groups: position 2 filters to 第二组 and position 1
		// to 第一组, and the earlier choice of 李样例 and 王小明 survives the filtering.
		choose.findViewById(R.id.freecourse_choosestudent_allgroup).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		ListView groups = (ListView) pop.getContentView().findViewById(R.id.popwindow_listView);
		groups.performItemClick(null, 2, 2);
		waitFor(() -> students.getChildCount() == 2);
		assertEquals("王小明 第二组 0, 赵晓燕 第二组 2", rows(students));
		choose.findViewById(R.id.freecourse_choosestudent_allgroup).performClick();
		groups.performItemClick(null, 1, 1);
		waitFor(() -> students.getChildCount() == 3);
		assertEquals("张测试 第一组 2, 李样例 第一组 0, 王小明 第一组 0", rows(students));
		assertEquals("李样例、王小明", texts(choose.findViewById(R.id.select_name)).trim());
		choose.findViewById(R.id.hand_textView1_action).performClick();
		// The picker's own result code and intent are handed back unchanged.
		shadowOf(screen).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

		// With two students chosen and no item picked, committing scores both on each of the three
		// items at 10.0, six rows in all.
		screen.findViewById(R.id.action_commit).performClick();
		confirm();
		waitFor(screen::isFinishing);
		assertEquals("数据提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("9002:1002>1001=10.0 9002:1003>1001=10.0 9003:1002>1001=10.0 9003:1003>1001=10.0 "
				+ "9005:1002>1001=10.0 9005:1003>1001=10.0", scores("2"));
	}

	@Test
	public void scoresAreRefusedWithoutAnItemWithoutStudentsAndASecondTime() {
		FreeCourseOperateActivity screen = operate();
		FreeCourseMyScoreActivity myScore = longPress(screen, R.id.freecourse_bottom_myscorelayout, FreeCourseMyScoreActivity.class);
		list(myScore, R.id.free_courseoperate_scorelistView, 5);
		// Adding before any row is selected is refused with a toast.
		myScore.findViewById(R.id.freecourse_myscore_add).performClick();
		assertEquals("请先选择打分项目", ShadowToast.getTextOfLatestToast());

		tab(screen, R.id.freecourse_bottom_teamscorelayout);
		Dialog before = ShadowDialog.getLatestDialog();
		// Committing with no students chosen is refused before any confirmation; assertSame checks
		// that no new dialog appeared.
		screen.findViewById(R.id.action_commit).performClick();
		assertEquals("请选择学生", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog()); // no confirmation

		// A self score for item 9003 is planted in the stub data with id 11, so the server already
		// holds one for this user when the tab commits.
		JSONObject given = new JSONObject();
		given.put("id", "11");
		for (String[] kv : new String[][] { { "rid", "9003" }, { "uid", "1001" }, { "uid2", "1001" }, { "types", "3" }, { "score", "7" }, { "pid", "8" } }) {
			given.put(kv[0], kv[1]);
		}
		StubServer.data().getJSONArray("grade_scores").add(given);
		tab(screen, R.id.freecourse_bottom_myscorelayout);
		screen.findViewById(R.id.action_commit).performClick();
		confirm();
		// The server refuses the repeat with an already-scored toast, the screen stays open, and
		// only the planted row is stored.
		waitFor(() -> "已打分过，请勿重复打分！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertEquals("9003:1001>1001=7", scores("3"));
	}
}

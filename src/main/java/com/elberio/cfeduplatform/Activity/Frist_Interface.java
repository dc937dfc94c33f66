package com.elberio.cfeduplatform.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elberio.cfeduplatform.CourseListActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseMyGradeActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseMyScoreActivity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseTeamScoreActivity;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.CourseEntity_New;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.Activity.freeCourse.FreeCourseActivity;
import com.elberio.cfeduplatform.entity.QuestionsAnswerEntity;
import com.elberio.cfeduplatform.function.weibo.activity.WeiboActivity;
import com.elberio.cfeduplatform.util.Util;

/**
 * 登录后的首页：显示当前项目、未读消息数，并打开各功能界面
 */
public class Frist_Interface extends BaseActivity implements View.OnClickListener {
	private TextView title, infoTitle;

	/**
	 * RongCloudEvent posts the unread chat count here as what 200, obj an Integer.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				int count = (Integer) msg.obj;
				infoTitle.setText(count > 0 ? getString(R.string.bottom_menu_info) + "(" + count + ")"
						: getString(R.string.bottom_menu_info));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_first_interface);
		title = (TextView) findViewById(R.id.study_interface);
		infoTitle = (TextView) findViewById(R.id.bottomMenu_infoTitle);
		findViewById(R.id.first_changejid).setOnClickListener(this);
		findViewById(R.id.first_about).setOnClickListener(this);
		findViewById(R.id.first_notes).setOnClickListener(this);
		findViewById(R.id.first_mycomments).setOnClickListener(this);
		findViewById(R.id.first_courses).setOnClickListener(this);
		findViewById(R.id.first_fieldpractice).setOnClickListener(this);
		findViewById(R.id.first_resources).setOnClickListener(this);
		findViewById(R.id.first_track).setOnClickListener(this);
		findViewById(R.id.first_mygrade).setOnClickListener(this);
		findViewById(R.id.first_myscore).setOnClickListener(this);
		findViewById(R.id.first_teamscore).setOnClickListener(this);
		findViewById(R.id.first_freecourse).setOnClickListener(this);
		findViewById(R.id.first_videocourse).setOnClickListener(this);
		findViewById(R.id.first_mooccourse).setOnClickListener(this);
		findViewById(R.id.first_exam).setOnClickListener(this);
		findViewById(R.id.first_survey).setOnClickListener(this);
		findViewById(R.id.first_reply).setOnClickListener(this);
		// 圈子：微博首页
		findViewById(R.id.bottomMenu_teamTitle).setOnClickListener(this);
		findViewById(R.id.first_mywenda).setOnClickListener(this);
		findViewById(R.id.first_question).setOnClickListener(this);
		findViewById(R.id.first_questions).setOnClickListener(this);
		findViewById(R.id.first_coursewenda).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_changejid:
			// 登录时带来的项目列表；记住密码直接进入时没有，Chagejid 就用保存的 "jall"
			Intent intent = new Intent(this, Chagejid.class);
			intent.putExtra("array", getIntent().getSerializableExtra("array"));
			startActivity(intent);
			break;
		case R.id.first_about:
			startActivity(new Intent(this, Correlation.class));
			break;
		case R.id.first_notes:
			startActivity(new Intent(this, NoteActivity.class));
			break;
		case R.id.first_mycomments:
			startActivity(new Intent(this, CommentActivity.class));
			break;
		case R.id.first_courses:
			startActivity(new Intent(this, CourseListActivity.class));
			break;
		case R.id.first_fieldpractice:
			startActivity(new Intent(this, FieldPracticeCourseListActivity.class));
			break;
		case R.id.first_resources:
			startActivity(new Intent(this, ResourcesActivity.class));
			break;
		case R.id.first_track:
			startActivity(new Intent(this, TrackActivity.class));
			break;
		case R.id.first_mygrade:
			openGrades(FreeCourseMyGradeActivity.class);
			break;
		case R.id.first_myscore:
			openGrades(FreeCourseMyScoreActivity.class);
			break;
		case R.id.first_teamscore:
			openGrades(FreeCourseTeamScoreActivity.class);
			break;
		case R.id.first_freecourse:
			openCourse(50, 8, "Android 开发入门", 2108);
			break;
		case R.id.first_videocourse:
			openCourse(60, 8, "摄影基础", 2103);
			break;
		case R.id.first_mooccourse:
			openCourse(70, 8, "数据结构", 2109);
			break;
		case R.id.first_exam:
			startActivity(new Intent(this, ExamActivity.class));
			break;
		case R.id.first_survey:
			startActivity(new Intent(this, SurveyActivity.class));
			break;
		case R.id.first_reply:
			// 问题详情（QuestionAndAnswerActivity）打开回答时带上所看的问题；在它接入之前这里带编号 1 的问题
			QuestionsAnswerEntity question = new QuestionsAnswerEntity();
			question.setId("1");
			question.setType("1");
			startActivity(new Intent(this, SurveyReplyActivity.class).putExtra("QuestionsAnswerEntity", question));
			break;
		case R.id.bottomMenu_teamTitle:
			startActivity(new Intent(this, WeiboActivity.class));
			break;
		case R.id.first_mywenda:
			startActivity(new Intent(this, MyWendaActivity.class));
			break;
		case R.id.first_question:
			startActivity(new Intent(this, QuestionActivity.class));
			break;
		case R.id.first_questions:
			startActivity(new Intent(this, QuestionsActivity.class));
			break;
		case R.id.first_coursewenda:
			startActivity(new Intent(this, CourseWendaActivity.class));
			break;
		}
	}

	/**
	 * 打开实训章节 801(课程 50、计划 8，见桩服务器的 seed-grades.json)的成绩、评分界面
	 */
	private void openGrades(Class<?> cls) {
		CourseEntity_New course = new CourseEntity_New();
		course.setCourseid(50);
		course.setPlanid(8);
		FreeCourseEntity chapter = new FreeCourseEntity();
		chapter.setId("801");
		chapter.setContent_type("sitenow");
		chapter.setCdetailtitle("实训：搭建开发环境");
		startActivity(new Intent(this, cls).putExtra("FC_DATA", chapter).putExtra("CC_DATA", course));
	}

	/**
	 * 打开一门免费课程(课程数据见桩服务器的 seed-freecourse.json)，参数与课程列表点开课程时相同
	 */
	private void openCourse(int cid, int pid, String name, int type) {
		CourseEntity_New entity = new CourseEntity_New();
		entity.setCourseid(cid);
		entity.setPlanid(pid);
		entity.setCoursename(name);
		entity.setCoursetype(String.valueOf(type));
		Bundle bundle = new Bundle();
		bundle.putSerializable("entity", entity);
		bundle.putInt("type", type);
		if (type == 2108) {
			bundle.putString("courseName", name);
		}
		startActivity(new Intent(this, FreeCourseActivity.class).putExtra("bundle", bundle));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 当前项目：登录时保存，切换项目后回到这里时已是新的
		title.setText(Util.getstrPrefarence(this, "jname", ""));
	}
}
